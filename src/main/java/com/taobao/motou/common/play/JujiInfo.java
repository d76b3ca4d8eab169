/*
 * Plain holder for the playing video, the following one, and the episode number.
 */
package com.taobao.motou.common.play;

import com.taobao.motou.common.mtop.model.SRVideo;

public class JujiInfo {
    // 当前播放对象
    public SRVideo video;

    // 下一个的对象
    public SRVideo nextVideo;

    // 当前播放第几集
    public int index;
}
