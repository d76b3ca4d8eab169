// Stand-in for the player-service SDK (not served): one playable stream: quality, audio language, URL.
package com.youku.playerservice.data;

public class BitStream {
    private final int mQualityType;
    private final String mAudioLang;
    private final String mStreamType;
    private final String mM3u8Url;
    private final String mDrmType;

    public BitStream(int qualityType, String audioLang, String streamType, String m3u8Url, String drmType) {
        mQualityType = qualityType;
        mAudioLang = audioLang;
        mStreamType = streamType;
        mM3u8Url = m3u8Url;
        mDrmType = drmType;
    }

    public int getQualityType() {
        return mQualityType;
    }

    public String getAudioLang() {
        return mAudioLang;
    }

    public String getStreamType() {
        return mStreamType;
    }

    public String getM3u8Url() {
        return mM3u8Url;
    }

    public String getDrmType() {
        return mDrmType;
    }
}
