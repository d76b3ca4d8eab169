// Stand-in for the video-info (UPS) SDK (not served): the VIP pay info of a video.
package com.youku.upsplayer.module;

public class VipPayInfo {
    public VipPayInfoResult result;
}
