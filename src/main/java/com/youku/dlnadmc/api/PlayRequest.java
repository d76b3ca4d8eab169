/*
 * Carries one cast request as a mutable bean. The caller fills the target udn, URI, start position
 * and the descriptive, H5 cast, DRM and caller fields through setters before handing it on, and
 * three statistics fields are written back onto the same object later. Setters store values as
 * given with no checks, so ranges and units hold only by convention. Defaults are a video media
 * type, a DRM type of -1, and zero, false or null everywhere else.
 */
package com.youku.dlnadmc.api;

/**
 * What to cast: the URI, where to start, and the fields the device echoes back in its MediaInfo
 * (carried in the DIDL-Lite metadata built by generateVideoMetadata). Times are in ms.
 */
public class PlayRequest {
    /**
     * Media type codes for mMediaType. 1 is the default, and setMediaType accepts any int,
     * including values outside 1..3.
     */
    public static final int DLNA_MEDIA_TYPE_VIDEO = 1;
    public static final int DLNA_MEDIA_TYPE_AUDIO = 2;
    public static final int DLNA_MEDIA_TYPE_IMAGE = 3;

    /** udn of the target device */
    private String mUdn;
    /** URI the device plays (AVTransportURI) */
    private String mVideoUrl;
    /** start position in ms */
    private long mStartPosition;
    /** one of the DLNA_MEDIA_TYPE_* values */
    private int mMediaType = DLNA_MEDIA_TYPE_VIDEO;
    /**
     * Title and description of the media; only the title appears in toString.
     */
    private String mTitle;
    private String mDesc;
    /** video id; echoed by the device as MediaInfo private vid */
    private String mVid;
    private String mShowId;
    private String mShowTitle;
    /** app or site the cast comes from */
    private String mFrom;
    /** media duration in ms, 0 when unknown or live */
    private long mDuration;
    /** where the device stops to play the next one (tail start) in ms, 0 = at the end */
    private long mEndPosition;
    /**
     * The numeric definition and its display name are two independent fields; nothing here keeps
     * them in step.
     */
    private int mDefinition;
    private String mDefinitionName;
    /** projection mode name, e.g. NORMAL_2 or LIVE_WEEX */
    private String mProjMode;
    /**
     * Independent of mDuration and mProjMode; setting one does not change the others.
     */
    private boolean mLive;
    /** cast from a web page */
    private boolean mH5Cast;
    /**
     * The three *WhenH5Cast fields are stored whatever mH5Cast holds; nothing here clears them
     * when the flag is false.
     */
    private String mPageUrlWhenH5Cast;
    private String mHttpHeadersWhenH5Cast;
    private long mRequestSeqWhenH5Cast;
    /** -1 when not DRM protected */
    private int mDrmType = -1;
    /**
     * The DRM sign and server values stay null unless set, and they are stored even while mDrmType
     * is -1.
     */
    private String mDrmSignR1;
    private String mEncryptRServer;
    private String mCopyrightKey;
    /**
     * Four caller strings, each stored as given with no format check.
     */
    private String mCallerName;
    private String mCallerOS;
    private String mCallerVersion;
    private String mCallerPkg;
    /** ms spent building the metadata (set by startPlay) */
    private long mCfgCreatePlayMetaDataTime;
    /** wall-clock time SetAVTransportURI was sent (set by startPlay) */
    private long mCfgSetAVTransportURITime;
    /** SetAVTransportURI retries the stack needed (set through DlnaSetAVTransportURIStat) */
    private int mRetryTime;

    public PlayRequest() {
    }

    public String getUdn() {
        return mUdn;
    }

    public void setUdn(String udn) {
        mUdn = udn;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    /**
     * In ms, for example 90000 to start at 1 min 30 s.
     */
    public void setStartPosition(long startPosition) {
        mStartPosition = startPosition;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * Any int is stored; pass one of the DLNA_MEDIA_TYPE_* constants to keep the field within
     * 1..3.
     */
    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getVid() {
        return mVid;
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public String getShowId() {
        return mShowId;
    }

    public void setShowId(String showId) {
        mShowId = showId;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public void setShowTitle(String showTitle) {
        mShowTitle = showTitle;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        // A negative value is stored unchanged.
        mDuration = duration;
    }

    public long getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(long endPosition) {
        // Example: for a 600000 ms video whose tail starts at 570000 ms, pass 570000.
        mEndPosition = endPosition;
    }

    public int getDefinition() {
        return mDefinition;
    }

    public void setDefinition(int definition) {
        mDefinition = definition;
    }

    public String getDefinitionName() {
        return mDefinitionName;
    }

    public void setDefinitionName(String definitionName) {
        mDefinitionName = definitionName;
    }

    public String getProjMode() {
        return mProjMode;
    }

    public void setProjMode(String projMode) {
        mProjMode = projMode;
    }

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        mLive = live;
    }

    public boolean isH5Cast() {
        return mH5Cast;
    }

    public void setH5Cast(boolean h5Cast) {
        mH5Cast = h5Cast;
    }

    public String getPageUrlWhenH5Cast() {
        return mPageUrlWhenH5Cast;
    }

    public void setPageUrlWhenH5Cast(String pageUrlWhenH5Cast) {
        mPageUrlWhenH5Cast = pageUrlWhenH5Cast;
    }

    public String getHttpHeadersWhenH5Cast() {
        return mHttpHeadersWhenH5Cast;
    }

    public void setHttpHeadersWhenH5Cast(String httpHeadersWhenH5Cast) {
        mHttpHeadersWhenH5Cast = httpHeadersWhenH5Cast;
    }

    public long getRequestSeqWhenH5Cast() {
        return mRequestSeqWhenH5Cast;
    }

    public void setRequestSeqWhenH5Cast(long requestSeqWhenH5Cast) {
        // Any long is stored; the sequence is not incremented here.
        mRequestSeqWhenH5Cast = requestSeqWhenH5Cast;
    }

    public int getDrmType() {
        return mDrmType;
    }

    public void setDrmType(int drmType) {
        // Setting -1 again puts the request back into its initial unprotected state after a DRM
        // type was set.
        mDrmType = drmType;
    }

    public String getDrmSignR1() {
        return mDrmSignR1;
    }

    public void setDrmSignR1(String drmSignR1) {
        mDrmSignR1 = drmSignR1;
    }

    public String getEncryptRServer() {
        return mEncryptRServer;
    }

    public void setEncryptRServer(String encryptRServer) {
        mEncryptRServer = encryptRServer;
    }

    public String getCopyrightKey() {
        return mCopyrightKey;
    }

    public void setCopyrightKey(String copyrightKey) {
        mCopyrightKey = copyrightKey;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public void setCallerName(String callerName) {
        mCallerName = callerName;
    }

    public String getCallerOS() {
        return mCallerOS;
    }

    public void setCallerOS(String callerOS) {
        mCallerOS = callerOS;
    }

    public String getCallerVersion() {
        return mCallerVersion;
    }

    public void setCallerVersion(String callerVersion) {
        mCallerVersion = callerVersion;
    }

    public String getCallerPkg() {
        return mCallerPkg;
    }

    public void setCallerPkg(String callerPkg) {
        mCallerPkg = callerPkg;
    }

    public long getCfgCreatePlayMetaDataTime() {
        return mCfgCreatePlayMetaDataTime;
    }

    public void setCfgCreatePlayMetaDataTime(long cfgCreatePlayMetaDataTime) {
        mCfgCreatePlayMetaDataTime = cfgCreatePlayMetaDataTime;
    }

    public long getCfgSetAVTransportURITime() {
        return mCfgSetAVTransportURITime;
    }

    public void setCfgSetAVTransportURITime(long cfgSetAVTransportURITime) {
        mCfgSetAVTransportURITime = cfgSetAVTransportURITime;
    }

    public int getRetryTime() {
        return mRetryTime;
    }

    public void setRetryTime(int retryTime) {
        // Overwrites rather than adds, so the stored count is the last value reported.
        mRetryTime = retryTime;
    }

    @Override
    public String toString() {
        // Prints eight fields; description, show data, definition, DRM, caller, H5 page and header
        // values and the statistics fields are left out.
        return "PlayRequest{udn=" + mUdn + ", url=" + mVideoUrl + ", start=" + mStartPosition + ", type=" + mMediaType
                + ", title=" + mTitle + ", vid=" + mVid + ", duration=" + mDuration + ", h5Cast=" + mH5Cast + "}";
    }
}
