// Stand-in for the video-info (UPS) SDK (not served): the result part of a VIP pay info.
package com.youku.upsplayer.module;

public class VipPayInfoResult {
    public String buy_link;
    public PayScenes pay_scenes;
}
