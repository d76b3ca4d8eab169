/*
 * A plain holder for an index, a video and a next video.
 */
package com.taobao.motou.control;

import com.taobao.motou.search.result.SRVideo;

public class JujiInfo {

    int index;
    SRVideo video;
    SRVideo nextVideo;
}
