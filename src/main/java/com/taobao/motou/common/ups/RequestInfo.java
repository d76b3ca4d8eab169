/*
 * Describes one play request: the show, vid, episode, quality and language, plus an optional
 * programme used to look up the vids of other episodes. UpsManager keeps one of these as its
 * current request and compares new requests against it to decide whether preloaded play URLs can
 * be reused.
 */
package com.taobao.motou.common.ups;

import android.text.TextUtils;

import com.taobao.motou.common.mtop.model.SRProgramme;

public class RequestInfo {
    private String mShowId;
    private String mVid;
    private int mEpisode;
    private int mQuality;
    private String mLanguageCode;
    private SRProgramme mProgramme;

    public RequestInfo() {
    }

    public void setShowId(String id) {
        mShowId = id;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public void setEpisode(int episode) {
        mEpisode = episode;
    }

    public void setLanguageCode(String language) {
        mLanguageCode = language;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public void setProgramme(SRProgramme programme) {
        mProgramme = programme;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getVid() {
        return mVid;
    }

    public int getEpisode() {
        return mEpisode;
    }

    public int getQuality() {
        return mQuality;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * Asks the programme for the vid at position episode + 1, so episode 0 maps to position 1;
     * returns "" when no programme has been set.
     */
    public String getVid(int episode) {
        return mProgramme != null ? mProgramme.getVid("", episode + 1) : "";
    }

    /**
     * Only show id, language code and quality are compared, so requests for different episodes or
     * vids of the same show are equal; UpsManager relies on this to reuse a list and checks the
     * episode separately.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof RequestInfo) {
            RequestInfo info = (RequestInfo) obj;
            if (TextUtils.equals(mShowId, info.mShowId) && TextUtils.equals(mLanguageCode, info.mLanguageCode)
                    && (mQuality == info.mQuality)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public String toString() {
        return "showId=" + mShowId + ",vid=" + mVid + ",language=" + mLanguageCode + ",quality=" + mQuality
                + ",episode=" + mEpisode;
    }
}
