// Stand-in for the video-info (UPS) SDK (not served): the parsed UPS answer for one video.
package com.youku.upsplayer.module;

public class VideoInfo {
    private Video mVideo;
    private Show mShow;
    private Stream[] mStream;
    private Dvd mDvd;
    private Trial mTrial;
    private VipPayInfo mVipPayInfo;

    public VideoInfo(Video video, Show show, Stream[] stream, Dvd dvd, Trial trial, VipPayInfo vipPayInfo) {
        mVideo = video;
        mShow = show;
        mStream = stream;
        mDvd = dvd;
        mTrial = trial;
        mVipPayInfo = vipPayInfo;
    }

    public Video getVideo() {
        return mVideo;
    }

    public Show getShow() {
        return mShow;
    }

    public Stream[] getStream() {
        return mStream;
    }

    public Dvd getDvd() {
        return mDvd;
    }

    public Trial getTrial() {
        return mTrial;
    }

    public VipPayInfo getVipPayInfo() {
        return mVipPayInfo;
    }
}
