// Stand-in for the player-service SDK (not served): what to request: the video id and options.
package com.youku.playerservice;

public class PlayVideoInfo {
    private final String mVid;
    private boolean mNoAdv;

    public PlayVideoInfo(String vid) {
        mVid = vid;
    }

    public PlayVideoInfo setNoAdv(boolean noAdv) {
        mNoAdv = noAdv;
        return this;
    }

    public String getVid() {
        return mVid;
    }
}
