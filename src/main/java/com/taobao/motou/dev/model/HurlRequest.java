/*
 * A mutable record of one cast that moves through three stages. The caller fills it by chaining
 * setters. The sending code reads it back through the getters. After the cast is sent,
 * setUtSendStat stores what the DLNA stack reported. Extra values that have no field of their own
 * go into a string map through addCustomProp and getCustomProp. toString gives a one-line summary
 * for logs. Nothing here checks a value against another: progress, tail time and duration are
 * stored as given.
 */
package com.taobao.motou.dev.model;

import com.youku.playerservice.data.SdkVideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * A cast ("hurl to the screen"): what to play on which device, and the details the device echoes
 * back. Setters return the request, so calls chain. Times are in ms.
 */
public class HurlRequest {
    /**
     * Keys are unique, so a second addCustomProp with the same key replaces the earlier value.
     * Values are never null, because addCustomProp stores an empty string in place of null.
     */
    private final Map<String, String> mCustomProps = new HashMap<String, String>();
    private DeviceClient mClient;
    private DevProject.DevProjMode mProjMode;
    /**
     * Defaults to LASTUSEDEV, so a request built without setScene counts as a cast the phone
     * sends. Only setScene changes it.
     */
    private DevProject.DevProjScene mScene = DevProject.DevProjScene.LASTUSEDEV;
    private String mVid;
    private String mShowId;
    private String mShowTitle;
    private String mTitle;
    private String mDesc;
    private String mFrom;
    /**
     * Left at the int default 0 when setDefinition is never called. No range is checked.
     */
    private int mDefinition;
    private String mDefinitionName;
    private int mQuality;
    private long mDuration;
    private long mProgress;
    private long mTailTime;
    private String mPlayUrl;
    private SdkVideoInfo mSdkVideoInfo;
    /**
     * Starts at -1, not 0, so getDrmType returns -1 until setDrmType is called. A check for "no
     * DRM type given" must compare against -1.
     */
    private int mDrmType = -1;
    private String mDrmSignR1;
    private String mEncryptRServer;
    private String mCopyrightKey;
    /**
     * Defaults to false. The three WhenH5Cast fields below are stored on their own, and setting
     * them does not turn this flag on.
     */
    private boolean mH5Cast;
    private String mPageUrlWhenH5Cast;
    private String mHttpHeadersWhenH5Cast;
    /**
     * The Ut fields stay 0 until set. The retry count and metadata time are written only together,
     * by setUtSendStat.
     */
    private long mRequestSeqWhenH5Cast;
    private long mUtStartTime;
    private long mUtGetExtraMediaInfoTime;
    private int mUtRetryTime;
    private long mUtCreatePlayMetaDataTime;

    /**
     * Extra values kept with the request (realVid, langCode, category ...). A null value is kept
     * as an empty string.
     */
    public HurlRequest addCustomProp(String key, String value) {
        // A null value becomes "". Example: after addCustomProp("langCode", null),
        // getCustomProp("langCode", "zh") returns "", not "zh".
        mCustomProps.put(key, null == value ? "" : value);
        return this;
    }

    public String getCustomProp(String key, String defValue) {
        String value = mCustomProps.get(key);
        // The default comes back only for a key that was never added, since stored values are
        // never null.
        return null == value ? defValue : value;
    }

    public HurlRequest setClient(DeviceClient client) {
        // No null check: setClient(null) is stored, and toString then prints client=null.
        mClient = client;
        return this;
    }

    public DeviceClient getClient() {
        return mClient;
    }

    public HurlRequest setProjMode(DevProject.DevProjMode projMode) {
        mProjMode = projMode;
        return this;
    }

    public DevProject.DevProjMode getProjMode() {
        return mProjMode;
    }

    public HurlRequest setScene(DevProject.DevProjScene scene) {
        mScene = scene;
        return this;
    }

    public HurlRequest setVid(String vid) {
        mVid = vid;
        return this;
    }

    public String getVid() {
        return mVid;
    }

    public HurlRequest setShowId(String showId) {
        mShowId = showId;
        return this;
    }

    public String getShowId() {
        return mShowId;
    }

    public HurlRequest setShowTitle(String showTitle) {
        mShowTitle = showTitle;
        return this;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    public HurlRequest setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public HurlRequest setDesc(String desc) {
        mDesc = desc;
        return this;
    }

    public String getDesc() {
        return mDesc;
    }

    public HurlRequest setFrom(String from) {
        mFrom = from;
        return this;
    }

    public String getFrom() {
        return mFrom;
    }

    public HurlRequest setDefinition(int definition) {
        mDefinition = definition;
        return this;
    }

    public int getDefinition() {
        return mDefinition;
    }

    public HurlRequest setDefinitionName(String definitionName) {
        mDefinitionName = definitionName;
        return this;
    }

    public String getDefinitionName() {
        return mDefinitionName;
    }

    public HurlRequest setQuality(int quality) {
        mQuality = quality;
        return this;
    }

    public HurlRequest setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * @param progress where the device starts playing
     */
    public HurlRequest setProgress(long progress) {
        // Stored as given, with no check against mDuration or mTailTime. A negative value is kept
        // as is.
        mProgress = progress;
        return this;
    }

    public long getProgress() {
        return mProgress;
    }

    /**
     * @param tailTime where the tail (end credits) starts; 0 when unknown
     */
    public HurlRequest setTailTime(long tailTime) {
        mTailTime = tailTime;
        return this;
    }

    public long getTailTime() {
        return mTailTime;
    }

    public HurlRequest setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
        return this;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public HurlRequest setSdkVideoInfo(SdkVideoInfo sdkVideoInfo) {
        mSdkVideoInfo = sdkVideoInfo;
        return this;
    }

    public HurlRequest setDrmType(int drmType) {
        mDrmType = drmType;
        return this;
    }

    public int getDrmType() {
        return mDrmType;
    }

    public HurlRequest setDrmSignR1(String drmSignR1) {
        mDrmSignR1 = drmSignR1;
        return this;
    }

    public String getDrmSignR1() {
        return mDrmSignR1;
    }

    public HurlRequest setEncryptRServer(String encryptRServer) {
        mEncryptRServer = encryptRServer;
        return this;
    }

    public String getEncryptRServer() {
        return mEncryptRServer;
    }

    public HurlRequest setCopyrightKey(String copyrightKey) {
        mCopyrightKey = copyrightKey;
        return this;
    }

    public String getCopyrightKey() {
        return mCopyrightKey;
    }

    public HurlRequest setH5Cast(boolean h5Cast) {
        mH5Cast = h5Cast;
        return this;
    }

    public boolean isH5Cast() {
        return mH5Cast;
    }

    public HurlRequest setPageUrlWhenH5Cast(String pageUrl) {
        mPageUrlWhenH5Cast = pageUrl;
        return this;
    }

    public String getPageUrlWhenH5Cast() {
        return mPageUrlWhenH5Cast;
    }

    public HurlRequest setHttpHeadersWhenH5Cast(String headers) {
        mHttpHeadersWhenH5Cast = headers;
        return this;
    }

    public String getHttpHeadersWhenH5Cast() {
        return mHttpHeadersWhenH5Cast;
    }

    public HurlRequest setRequestSeqWhenH5Cast(long requestSeq) {
        mRequestSeqWhenH5Cast = requestSeq;
        return this;
    }

    public long getRequestSeqWhenH5Cast() {
        return mRequestSeqWhenH5Cast;
    }

    /**
     * @param startTime when the user started this cast, for the play trace
     */
    public HurlRequest setUtStartTime(long startTime) {
        mUtStartTime = startTime;
        return this;
    }

    public HurlRequest setUtGetExtraMediaInfoTime(long time) {
        mUtGetExtraMediaInfoTime = time;
        return this;
    }

    /**
     * @return how often the DLNA stack had to resend the cast, known once it was sent
     */
    public int getUtRetryTime() {
        return mUtRetryTime;
    }

    /**
     * @return ms the DLNA stack spent building the cast's metadata, known once it was sent
     */
    public long getUtCreatePlayMetaDataTime() {
        return mUtCreatePlayMetaDataTime;
    }

    /**
     * Takes over what the DLNA stack reported about the sending.
     */
    public void setUtSendStat(int retryTime, long createPlayMetaDataTime) {
        // Both values are overwritten together, so a second call keeps only the last report.
        mUtRetryTime = retryTime;
        mUtCreatePlayMetaDataTime = createPlayMetaDataTime;
    }

    @Override
    public String toString() {
        // Only vid, title, play URL, progress, scene and client appear. Custom props, DRM values
        // and the H5 fields are left out.
        return "HurlRequest{vid=" + mVid + ", title=" + mTitle + ", url=" + mPlayUrl + ", progress=" + mProgress
                + ", scene=" + mScene + ", client=" + mClient + "}";
    }
}
