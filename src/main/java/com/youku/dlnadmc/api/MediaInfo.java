/*
 * Holds the playback details a device reports back as plain values, written through setters and
 * read through getters. equals compares every field, using TextUtils.equals for the strings, so
 * two nulls match but null and an empty string do not. hashCode mixes only the URI and the
 * duration, which equal objects always share, so it stays consistent with equals.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;

/**
 * What a device reports it is playing: the URI it was given and the private fields of the
 * metadata sent with it. Equal when every field is.
 */
public class MediaInfo {
    /** URI the device was given (AVTransportURI), empty when nothing was cast */
    private String mCurrentUri;
    /** ms */
    private long mMediaDuration;
    /** tail start in ms, 0 = none */
    private long mEndPosition;
    private boolean mLive;
    /** DIDL dc:title */
    private String mTitle;
    private String mPrivateVId;
    private String mPrivateShowId;
    private String mPrivateTitle;
    private String mPrivateFrom;
    private String mPrivateProjMode;
    /** 1 when cast from a web page */
    private int mPrivateH5Cast;
    /**
     * Both H5 cast strings take part in equals but are left out of toString.
     */
    private String mPrivatePageUrlWhenH5Cast;
    private String mPrivateHttpHeadersWhenH5Cast;

    /**
     * Every field starts at null, 0 or false until a setter writes it.
     */
    public MediaInfo() {
    }

    public String getCurrentUri() {
        return mCurrentUri;
    }

    public void setCurrentUri(String currentUri) {
        // Stored as given; null and an empty string are kept apart, and equals treats them as
        // different.
        mCurrentUri = currentUri;
    }

    public long getMediaDuration() {
        return mMediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        mMediaDuration = mediaDuration;
    }

    public long getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(long endPosition) {
        mEndPosition = endPosition;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPrivateVId() {
        return mPrivateVId;
    }

    public void setPrivateVId(String privateVId) {
        mPrivateVId = privateVId;
    }

    public String getPrivateShowId() {
        return mPrivateShowId;
    }

    public void setPrivateShowId(String privateShowId) {
        mPrivateShowId = privateShowId;
    }

    public String getPrivateTitle() {
        return mPrivateTitle;
    }

    public void setPrivateTitle(String privateTitle) {
        mPrivateTitle = privateTitle;
    }

    public String getPrivateFrom() {
        return mPrivateFrom;
    }

    public void setPrivateFrom(String privateFrom) {
        mPrivateFrom = privateFrom;
    }

    public String getPrivateProjMode() {
        return mPrivateProjMode;
    }

    public void setPrivateProjMode(String privateProjMode) {
        mPrivateProjMode = privateProjMode;
    }

    public int getPrivateH5Cast() {
        return mPrivateH5Cast;
    }

    public void setPrivateH5Cast(int privateH5Cast) {
        mPrivateH5Cast = privateH5Cast;
    }

    public String getPrivatePageUrlWhenH5Cast() {
        return mPrivatePageUrlWhenH5Cast;
    }

    public void setPrivatePageUrlWhenH5Cast(String privatePageUrlWhenH5Cast) {
        mPrivatePageUrlWhenH5Cast = privatePageUrlWhenH5Cast;
    }

    public String getPrivateHttpHeadersWhenH5Cast() {
        return mPrivateHttpHeadersWhenH5Cast;
    }

    public void setPrivateHttpHeadersWhenH5Cast(String privateHttpHeadersWhenH5Cast) {
        mPrivateHttpHeadersWhenH5Cast = privateHttpHeadersWhenH5Cast;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaInfo)) {
            return false;
        }
        MediaInfo o = (MediaInfo) obj;
        // Checks the fields in declaration order and stops at the first mismatch; long, boolean
        // and int fields use ==, strings use TextUtils.equals.
        return TextUtils.equals(mCurrentUri, o.mCurrentUri)
                && mMediaDuration == o.mMediaDuration
                && mEndPosition == o.mEndPosition
                && mLive == o.mLive
                && TextUtils.equals(mTitle, o.mTitle)
                && TextUtils.equals(mPrivateVId, o.mPrivateVId)
                && TextUtils.equals(mPrivateShowId, o.mPrivateShowId)
                && TextUtils.equals(mPrivateTitle, o.mPrivateTitle)
                && TextUtils.equals(mPrivateFrom, o.mPrivateFrom)
                && TextUtils.equals(mPrivateProjMode, o.mPrivateProjMode)
                && mPrivateH5Cast == o.mPrivateH5Cast
                && TextUtils.equals(mPrivatePageUrlWhenH5Cast, o.mPrivatePageUrlWhenH5Cast)
                && TextUtils.equals(mPrivateHttpHeadersWhenH5Cast, o.mPrivateHttpHeadersWhenH5Cast);
    }

    @Override
    public int hashCode() {
        // Example: a null uri and a duration of 5000 ms give 0 * 31 + 5000 = 5000. The cast keeps
        // only the low 32 bits of the duration, so durations past Integer.MAX_VALUE ms wrap, which
        // changes the hash spread but not equality.
        return (null != mCurrentUri ? mCurrentUri.hashCode() : 0) * 31 + (int) mMediaDuration;
    }

    @Override
    public String toString() {
        // Lists six of the thirteen fields; end position, live flag, DIDL title, show id,
        // projection mode, page URL and headers are left out.
        return "MediaInfo{uri=" + mCurrentUri + ", duration=" + mMediaDuration + ", vid=" + mPrivateVId
                + ", title=" + mPrivateTitle + ", from=" + mPrivateFrom + ", h5Cast=" + mPrivateH5Cast + "}";
    }
}
