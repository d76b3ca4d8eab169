/*
 * Casts videos to the selected DLNA device and mirrors that device's playback state into every
 * registered IPlayControlView. Play requests from init, startProj, playNext, playJujiVideo or a
 * login change go through playByVid, which asks UPS for stream info, picks a definition and
 * language, and builds a HurlRequest for realStartPlayRequest to hand to the device bridge.
 * playByH5Url skips UPS and casts a page URL directly. Device reports come back through
 * mTrackPlayStatusListener, which updates the current video, progress, the next-episode countdown
 * and the view state. Shared fields such as mCurVideoInfo, mIsHurling and mTraceInfo tie these
 * paths together; the constructor registers the singleton's listeners and destory releases them.
 */
package com.taobao.motou.common.play;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.taobao.motou.AppStateManager;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.R;
import com.taobao.motou.common.mtop.IProgrammeDetail;
import com.taobao.motou.common.mtop.ProgrammePresenter;
import com.taobao.motou.common.mtop.ProgrammeResult;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.ups.RequestInfo;
import com.taobao.motou.common.ups.UpsManager;
import com.taobao.motou.common.ut.DlnaTrack;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.util.AccountUtils;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.common.util.PlayErrorHandler;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.dev.util.DrmUtils;
import com.taobao.motou.history.DBOperatorListener;
import com.taobao.motou.history.DBOperatorResult;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.history.mtop.SchemeReq;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.upsplayer.data.ConnectStat;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.BroadcastManager;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 推送等播放数据相关的
 */
public class PlayController implements ControllerDlnaConnector.ConnectCallback, IProgrammeDetail {
    private static final String TAG = "PlayController";
    /**
     * Key read by init; OPEN_FROM_VID or OPEN_FROM_URL picks the branch that starts playback, and
     * any other value only restores tracking and history for the connected device.
     */
    public static final String OPEN_TYPE = "OPEN_TYPE";
    public static final String ACTION_FINISH_ONE_PIEXL_ACTIVITY = "ACTION_FINISH_ONE_PIEXL_ACTIVITY";

    public static final String OPEN_FROM_VID = "OPEN_FROM_VID";
    public static final String OPEN_FROM_URL = "OPEN_FROM_URL";

    private Handler mDelayCastHandler = new Handler(Looper.getMainLooper());
    /**
     * Separate UPS manager used only by preloadPlayUrl to fetch the next episode's play URL ahead
     * of time, so it does not disturb the main UPS requests.
     */
    private UpsManager mPreloadUpsMgr = new UpsManager();
    /**
     * UPS result for the video being cast or tracked. The playByVid and loadVideoInfoByUps
     * callbacks set it; clear, third-party tracking and live streams reset it to null. While it is
     * null, getAllDefinitions and getSupportDefinitions fall back to empty lists.
     */
    private SdkVideoInfoWrapper mSdkVideoInfoWrapper;
    private IDeviceBridge mDeviceBridge;

    /**
     * Last MediaInfo handled from device tracking; handleTrackMediaInfo ignores reports equal to
     * it. It is nulled when a new episode starts, a connection succeeds or a report comes from
     * another device, so the next report is processed in full. While it carries a URI, history
     * query results are discarded.
     */
    private MediaInfo mTrackMediaInfo;
    /**
     * Main-looper handler that carries view updates posted from bridge callbacks, the next-episode
     * runnable and the delayed UPS-failure runnable.
     */
    private Handler mHandler;
    /**
     * Every UI change is broadcast by iterating over this list. Null views are rejected on
     * registration but duplicates are not, so a view registered twice gets every update twice.
     */
    private List<IPlayControlView> mPlayControlViews;

    /**
     * 播放相关数据
     */
    private VideoInfo mCurVideoInfo;
    private JujiInfo mCurJujiInfo;
    /**
     * Language code chosen by setCurrentLanguage, written into the wrapper and into preload
     * requests; reset to an empty string by clear, by a new vid opened through init, and by a UPS
     * failure.
     */
    private String mNewLangCode;
    private String mRealVid;

    /**
     * 播放进度数据
     */
    private long mCurProgress;
    private long mCurDuration;
    /**
     * Milliseconds to the end of the video when the next-episode runnable was scheduled; -1 means
     * no countdown is armed. mPlayNextRunnable acts only when the value is zero or more, so
     * stopPlay and playNext cancel a pending jump by writing -1.
     */
    private long mCountDownToComplete;
    /**
     * Taken from the "fromPage" init parameter; playByH5Url overwrites it with "h5cast".
     */
    private String mJumpFromPage;
    private AppSourceMgr.ClientApp mCurPlayClientApp;
    private SRProgramme mProgramme;
    /**
     * True while a connect attempt runs for a device with no known client; while it is set,
     * checkUpdateDeviceTitle leaves the connecting icon alone instead of showing the disconnected
     * one.
     */
    private boolean mDLNAConnecting;
    /**
     * Set when the end-of-video countdown is armed. The next stopped report consumes it, and if no
     * next episode exists that report becomes state 200 and shows the completion UI.
     */
    private boolean mWillComplete;
    /**
     * True from the start of a cast request until the bridge answers, or for 10 seconds after a
     * UPS failure. While it is true, tracking reports are ignored, notifyMiracast does nothing and
     * preloadPlayUrl skips preloading.
     */
    private boolean mIsHurling;
    /**
     * Updated by mAppStateCallback; realStartPlayRequest shows the mute tip only while this is
     * false.
     */
    private boolean mIsBackground;

    /**
     * 单例
     */
    public static PlayController getInstance() {
        // The holder class creates the single instance when it is first loaded, so the constructor
        // and its listener registrations run once, on the first call.
        return SingletonHodler.INSTANCE;
    }

    /**
     * The bridge is fetched once here and kept for the instance's lifetime. A countdown of -1
     * starts with no next-episode jump armed. The four registrations made here are undone by
     * destory.
     */
    private PlayController() {
        mPlayControlViews = new ArrayList<IPlayControlView>();
        mCurProgress = 0L;
        mCurDuration = 0L;
        mNewLangCode = "";
        mRealVid = "";
        mCountDownToComplete = -1;
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceBridge.registerTrackPlayStatusListener(mTrackPlayStatusListener);
        LocalDevApiBu.api().registerDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
        AppStateManager.getInst().registerCallback(mAppStateCallback);
    }

    /**
     * True only when the reported URI contains the photo-cast download path; a null status, null
     * media info or empty URI gives false.
     */
    private boolean isLocalCast(PlayStatus playStatus) {
        if (playStatus != null && playStatus.getMediaInfo() != null
            && !TextUtils.isEmpty(playStatus.getMediaInfo().getCurrentUri())) {
            if (playStatus.getMediaInfo().getCurrentUri().contains("/motouphotocast/downloadimage")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A status counts as mirroring when media info is present but has neither a private vid nor a
     * URI. The live-stream branch of the tracking listener uses this to keep its cleanup from
     * running during mirroring.
     */
    private boolean isMiracast(PlayStatus playStatus) {
        boolean ret = playStatus != null && playStatus.getMediaInfo() != null
            && TextUtils.isEmpty(playStatus.getMediaInfo().getPrivateVId())
            && TextUtils.isEmpty(playStatus.getMediaInfo().getCurrentUri());
        LogEx.i(TAG, "isMiracast = " + ret);
        return ret;
    }

    public void registerPlayEventListener(IPlayControlView playView) {
        if (playView != null) {
            mPlayControlViews.add(playView);
        }
    }

    public void unregisterPlayEventListener(IPlayControlView playView) {
        mPlayControlViews.remove(playView);
    }

    /**
     * Resets all playback state and then starts playback from params, or falls back to tracking
     * what the device already plays. A null params object becomes an empty one, so every optString
     * yields an empty string and openByParam stays false. mDevChangeListener calls this with null
     * on every device change.
     */
    public void init(JSONObject params) {
        // 清除数据，重置状态
        clear();
        if (params == null) {
            params = new JSONObject();
        }
        mJumpFromPage = params.optString("fromPage");

        boolean openByParam = false;

        for (IPlayControlView playView : mPlayControlViews) {
            playView.showPlayLoading(true);
            playView.showVideoTitle(params.optString("title"));
            playView.updateDeviceTitle();
        }
        LocalDevPublic.LocalDevice currentSelectDevice = LocalDevApiBu.api().getCurrentSelectDevice();
        // A selected device with neither uuid nor ip cannot be resolved to a client, so it is
        // treated as no device at all, which also skips polling and connecting at the end.
        if (currentSelectDevice != null && TextUtils.isEmpty(currentSelectDevice.uuid)
                && TextUtils.isEmpty(currentSelectDevice.ip)) {
            LogEx.w(TAG, "local device is invalid!");
            currentSelectDevice = null;
        }
        // This compares references. The two differ at least when the device was discarded as
        // invalid above, and then the views re-check their connection state.
        if (currentSelectDevice != getCurrentLocalDev()) {
            for (IPlayControlView playView : mPlayControlViews) {
                playView.checkDevConnectState(false);
            }
        }

        DeviceClient currentClient = getCurrentClient();
        if (currentClient != null) {
            checkUpdateDeviceTitle();
        }
        LogEx.i(TAG, "init cur dev:" + (currentSelectDevice == null ? "dev null" : currentSelectDevice.displayName) + " parameter:" + params);

        String openType = params.optString(OPEN_TYPE);
        if (OPEN_FROM_VID.equals(openType)) {
            String vid = params.optString("vid");
            String realVid = params.optString("realVid");
            // The parameter is in seconds and is converted to milliseconds: 90 becomes 90000, and
            // a missing value gives 0, which sends the start point through the history lookup.
            long progress = params.optLong("progress") * 1000;
            if (!TextUtils.isEmpty(vid)) {

                openByParam = true;
                LogEx.i(TAG, "init, play from vid: " + vid);
                // The pending UPS-failure runnable is cancelled and hurling is set before tracking
                // stops, so device reports about the old video cannot overwrite the new one before
                // the cast starts.
                mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
                mIsHurling = true;
                mDeviceBridge.stopTrackPlayStatus();
                VideoInfo videoInfo = new VideoInfo(vid);
                videoInfo.realVid = realVid;
                videoInfo.from = AppSourceMgr.ClientApp.YOUKU.mClientName;
                setCurrentVideoInfo(videoInfo);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showVideoInfo(videoInfo);
                }
                // Passing false shows the info and requests the episode list but skips the UPS
                // lookup, since playByVid fetches UPS info itself.
                loadCurrentVideoInfo(false);
                if (progress > 0) {
                    // 如果有进度信息，那么就不读取
                    setCurrentProgress(progress, 0);
                    tryPlayCurVideo();
                } else {
                    mNewLangCode = "";
                    // The history callback picks the start point and then calls tryPlayCurVideo,
                    // so the cast starts only after the lookup returns.
                    queryVideoInfoFromLocal(vid);
                }

            }
        } else if (OPEN_FROM_URL.equals(openType)) {
            openByParam = true;
            String playUrl = params.optString("playUrl");
            String pageUrl = params.optString("pageUrl");
            String title = params.optString("title");
            String desc = params.optString("desc");
            String from = params.optString("from");
            // The "position" value travels as requestId and becomes the HurlRequest progress
            // inside playByH5Url.
            long requestId = params.optLong("position", 0);
            String header = params.optString("header");
            long requestSeq = params.optLong("requestSeq");
            long progress = params.optLong("progress") * 1000;

            VideoInfo videoInfo = new VideoInfo();
            videoInfo.playUrl = playUrl;
            videoInfo.pageUrlForH5Cast = pageUrl;
            videoInfo.from = from;
            videoInfo.isH5Cast = true;
            videoInfo.headerForH5Cast = header;
            setCurrentVideoInfo(videoInfo);
            setCurrentProgress(progress, 0);
            playByH5Url(playUrl, pageUrl, title, desc, from, header, requestId, requestSeq, null);
        }

        if (!openByParam) {
            // 没有通过参数打开播放，清空视频信息，进行启动track
            setCurrentVideoInfo(null);
            if (currentClient != null) {
                startTrack();
                checkLoadHistory();
            }
        }

        if (currentSelectDevice != null) {
            // Polling plus connecting lets ControllerDlnaConnector report back through
            // onConnectSucceed or onConnectFail, which restart tracking or show history.
            DeviceKey deviceKey = new DeviceKey();
            deviceKey.setIP(currentSelectDevice.ip);
            deviceKey.setUUID(currentSelectDevice.uuid);
            deviceKey.setName(currentSelectDevice.deviceName);

            mDeviceBridge.pollDevice(deviceKey);
            checkStartDLNAConnect();
        }
    }

    /**
     * Resets the per-video fields and pushes a stopped, empty state with zero progress to every
     * view. Screen capture is stopped too, so nothing from the previous session keeps running
     * after a reinit.
     */
    private void clear() {
        mSdkVideoInfoWrapper = null;
        mTrackMediaInfo = null;
        mCurVideoInfo = null;
        mCurJujiInfo = null;
        mProgramme = null;
        mNewLangCode = "";
        mRealVid = "";
        mDLNAConnecting = false;
        mIsHurling = false;
        mCurProgress = 0;
        mCurDuration = 0;
        setCurPlayClientApp(null);

        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.setPlayState(DevPlayState.STOP);
            controlView.showVideoInfo(null);
            controlView.showVideoPic(null);
            controlView.updateProgress(mCurProgress, mCurDuration);
        }

        CaptureMgr.getInstance().stopCapture();
    }

    private void queryVideoInfoFromLocal(String vid) {
        // Start position priority is an already given progress, then the history point, then 0,
        // and a completed history entry restarts from 0. For example, point "120" and seconds
        // "3600" give a start of 120000 ms and a duration of 3600000 ms. If a parse fails, the
        // values already assigned are kept.
        HistoryManager.getInstance().query(vid, new DBOperatorListener() {
            @Override
            public void onResult(DBOperatorResult result) {
                HistoryItem historyItem = null;
                if (result != null && result.isSuccess()) {
                    List<HistoryItem> items = result.getHistoryItems();
                    if (items != null && items.size() > 0) {
                        historyItem = items.get(0);
                        LogEx.i(TAG, "queryVideoInfoFromLocal getHistory:" + historyItem);
                    } else {
                        LogEx.i(TAG, "queryVideoInfoFromLocal getHistory empty!");
                    }
                } else {
                    LogEx.i(TAG, "queryVideoInfoFromLocal getHistory empty!");
                }

                if (historyItem != null) {
                    VideoInfo item = new VideoInfo(historyItem);
                    // Adopting the history entry as the current video gives tryPlayCurVideo the
                    // vid and flags stored with it.
                    setCurrentVideoInfo(item);
                }

                long startPos = 0;
                long duration = 0;
                if (mCurProgress > 0) {
                    // 已传入进度时优先使用
                    startPos = mCurProgress;
                    duration = 0;
                } else if (historyItem != null) {
                    try {
                        startPos = Integer.parseInt(historyItem.point) * 1000;
                        duration = Integer.parseInt(historyItem.seconds) * 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 历史记录有图片
                if (historyItem != null) {
                    if (historyItem.isCompleted()) {
                        // 历史数据是完成的，那么我们从开头播
                        startPos = 0;
                    }

                    for (IPlayControlView controlView : mPlayControlViews) {
                        controlView.showVideoPic(historyItem.imgUrl);
                    }
                }
                setCurrentProgress(startPos, duration);
                tryPlayCurVideo();
            }
        });
    }

    /**
     * Plays only a Youku video with a vid. Any other case clears mIsHurling so that tracking
     * reports are handled again. A missing client is reported as disconnect type 1.
     */
    private void tryPlayCurVideo() {
        VideoInfo curVideoInfo = getCurrentVideoInfo();
        if (curVideoInfo != null && curVideoInfo.isYouku && !TextUtils.isEmpty(curVideoInfo.vid)) {
            DeviceClient curClient = getCurrentClient();
            if (curClient == null) {
                mIsHurling = false;
                LogEx.w(TAG, "tryPlayCurVideo mCurClient null");
                String errorInfo = DateUtil.dateToString(new Date()) + " tryPlayCurVideo ";
                sendUTWhenClientDiconnect(curVideoInfo, errorInfo, 1);
            } else {
                LogEx.i(TAG, "tryPlayCurVideo : " + curVideoInfo.vid);
                playByVid(curClient, curVideoInfo.vid, DevProject.DevProjScene.LASTUSEDEV, false);
            }
        } else {
            mIsHurling = false;
        }
    }

    /**
     * Undoes the constructor's registrations and also stops the presenter's connectivity listener
     * and the DLNA connector. The singleton instance itself is kept.
     */
    public void destory() {
        mWillComplete = false;
        mDeviceBridge.unregisterTrackPlayStatusListener(mTrackPlayStatusListener);
        LocalDevApiBu.api().unregisterDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AppStateManager.getInst().unregisterCallback(mAppStateCallback);
        if (mPresenter != null) {
            mPresenter.unregisterConnectivityListenerIf();
        }
        ControllerDlnaConnector.getInstance().stop();
    }

    /*****************************************************************
     * 播放相关的功能
     *****************************************************************/
    private boolean setCurrentVideoInfo(VideoInfo videoInfo) {
        VideoInfo videoInfo1 = getCurrentVideoInfo();
        if (videoInfo1 != null && videoInfo1.equals(videoInfo)) {
            return false;
        }
        LogEx.i(TAG, "setCurrentVideoInfo:" + videoInfo);
        mCurVideoInfo = videoInfo;

        return true;
    }

    /**
     * Views always receive the info, and the episode-list lookup always runs. The UPS lookup is
     * added only when fullInfo is true and the video is a Youku video with a vid.
     */
    private void loadCurrentVideoInfo(boolean fullInfo) {
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.showVideoInfo(mCurVideoInfo);
        }
        if (mCurVideoInfo != null && mCurVideoInfo.isYouku && fullInfo
                && !TextUtils.isEmpty(mCurVideoInfo.vid)) {
            loadVideoInfoByUps(mCurVideoInfo);
        }
        loadVideoInfoWhenNoInProgramme(mCurVideoInfo);
    }

    public VideoInfo getCurrentVideoInfo() {
        return mCurVideoInfo;
    }

    public void setRealVid(String realVid) {
        this.mRealVid = realVid;
    }

    public String getRealVid() {
        return this.mRealVid;
    }

    public boolean isH5Cast() {
        if (getCurrentVideoInfo() != null) {
            return getCurrentVideoInfo().isH5Cast;
        }
        return false;
    }

    private void setCurPlayClientFromH5Cast(String from, String pageUrl) {
        // An unrecognised source becomes H5CAST_UNKNOWN with its name set to the raw from value.
        // The name is stored on the enum constant itself, so every holder of H5CAST_UNKNOWN sees
        // the latest name.
        AppSourceMgr.ClientApp curPlayClientAppTmp = AppSourceMgr.getClientName(from, pageUrl);
        try {
            if (curPlayClientAppTmp == AppSourceMgr.ClientApp.UNKNOWN) {
                curPlayClientAppTmp = AppSourceMgr.ClientApp.H5CAST_UNKNOWN;
                curPlayClientAppTmp.mClientName = from;
            }
        } catch (Exception e) {
            Log.e("h5host", "parser host", e);
            curPlayClientAppTmp.mClientName = "未知";
        }
        setCurPlayClientApp(curPlayClientAppTmp);
    }

    private void setCurPlayClientApp(AppSourceMgr.ClientApp curPlayClientAppTmp) {
        this.mCurPlayClientApp = curPlayClientAppTmp;
    }

    public String getJumpFromPage() {
        return mJumpFromPage;
    }

    /**
     * Derived lazily when unset or UNKNOWN. A Youku video maps to YOUKU; any other video is
     * resolved from from and its page URL; an H5 cast still unknown takes the page URL's host as
     * its name; with no video the result is UNKNOWN.
     */
    public AppSourceMgr.ClientApp getCurPlayClientApp() {
        if (mCurPlayClientApp == null || mCurPlayClientApp == AppSourceMgr.ClientApp.UNKNOWN) {
            AppSourceMgr.ClientApp curPlayClientAppTmp;
            if (mCurVideoInfo != null) {
                if (mCurVideoInfo.isYouku) {
                    curPlayClientAppTmp = AppSourceMgr.ClientApp.YOUKU;
                } else {
                    curPlayClientAppTmp
                            = AppSourceMgr.getClientName(mCurVideoInfo.from, mCurVideoInfo.pageUrlForH5Cast);
                    if (mCurVideoInfo.isH5Cast && curPlayClientAppTmp == AppSourceMgr.ClientApp.UNKNOWN) {
                        curPlayClientAppTmp = AppSourceMgr.ClientApp.H5CAST_UNKNOWN;
                        try {
                            Uri uri = Uri.parse((mCurVideoInfo.pageUrlForH5Cast));
                            curPlayClientAppTmp.mClientName = uri.getHost();
                        } catch (Exception e) {
                            curPlayClientAppTmp.mClientName = "未知";
                        }
                    }
                }
            } else {
                curPlayClientAppTmp = AppSourceMgr.ClientApp.UNKNOWN;
            }
            setCurPlayClientApp(curPlayClientAppTmp);
        }

        return mCurPlayClientApp;
    }

    public LocalDevPublic.LocalDevice getCurrentLocalDev() {
        return LocalDevApiBu.api().getCurrentSelectDevice();
    }

    /**
     * Both values are in milliseconds. A duration of 0 means "not known yet", and the tracking
     * listener shows these stored values whenever the device is stopped or has no URI.
     */
    public void setCurrentProgress(long progress, long duration) {
        mCurProgress = progress;
        mCurDuration = duration;
    }

    public long getProgress() {
        return mCurProgress;
    }

    public SRProgramme getProgramme() {
        return mProgramme;
    }

    public long getDuration() {
        return mCurDuration;
    }

    /**
     * Returns true only when a Youku video with a vid is cast to a connected client. A non-Youku
     * video is handed to VideoUtils.jumpOther and the method returns false.
     */
    public boolean startProj(DevProject.DevProjScene scene) {
        boolean play = false;
        VideoInfo videoInfo = getCurrentVideoInfo();

        DeviceClient deviceClient = getCurrentClient();
        if (videoInfo != null && deviceClient != null) {
            if (videoInfo.isYouku) {
                if (!TextUtils.isEmpty(videoInfo.vid)) {
                    play = true;
                    for (IPlayControlView controlView : mPlayControlViews) {
                        controlView.showPlayLoading(true);
                    }
                    playByVid(deviceClient, videoInfo.vid, scene, false);
                } else {
                    LogEx.w(TAG, "startProj vid is null.");
                }
            } else {
                VideoUtils.jumpOther(videoInfo);
            }
        }

        return play;
    }

    /**
     * Clears the countdown first so a queued mPlayNextRunnable becomes a no-op. The next episode
     * comes from mCurJujiInfo, which setProgramme derives from the episode list.
     */
    public boolean playNext() {
        mCountDownToComplete = -1;
        JujiInfo curJuji = mCurJujiInfo;
        if (curJuji != null && curJuji.nextVideo != null) {
            playJujiVideo(curJuji.nextVideo);
            LogEx.i(TAG, "playNext succeed");
            return true;
        }
        LogEx.i(TAG, "playNext fail");
        return false;
    }

    public void stopPlay() {
        // The bridge stop is sent only with a connected client, but the countdown, the completion
        // flag and the queued jump are cleared in every case, so stopping never auto-advances.
        if (getCurrentClient() != null) {
            mDeviceBridge.stop();
        }
        mCountDownToComplete = -1;
        mWillComplete = false;
        mHandler.removeCallbacks(mPlayNextRunnable);
    }

    public void playJujiVideo(SRVideo srVideo) {
        // Progress is reset to 0 so the new episode starts from the beginning, or from the header
        // time on devices with skipTail. Nulling mTrackMediaInfo forces the next device report to
        // be processed, and loadNextVideo fetches the episode list for the new vid.
        DeviceClient dlnaClient = getCurrentClient();
        if (dlnaClient == null) {
            LogEx.w(TAG, "playVideo fail, curDlnaClient null");
            return;
        }
        CaptureMgr.getInstance().stopCapture();
        String vid = srVideo.vidStr;

        mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
        mIsHurling = true;
        setCurrentProgress(0, 0);
        playByVid(dlnaClient, vid, DevProject.DevProjScene.LASTUSEDEV, false);
        setCurrentVideoInfo(new VideoInfo(vid));
        mTrackMediaInfo = null;
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.checkDefinitionClickable();
        }
        loadNextVideo(vid);

        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.showVideoTitle(srVideo.name);
            controlView.updateProgress(0, 0);
            controlView.showVideoPic(null);
        }
    }

    /**
     * Finds the current vid's entry in the episode list. When a next episode exists, its URL is
     * preloaded and the next button is shown; a null programme or a missing entry hides the
     * button.
     */
    private void setProgramme(SRProgramme programme) {
        mProgramme = programme;
        VideoInfo videoInfo = getCurrentVideoInfo();
        mCurJujiInfo = Utils.findJujiInfo(mProgramme, videoInfo == null ? null : videoInfo.vid);
        if (mCurJujiInfo != null && mCurJujiInfo.nextVideo != null) {
            preloadPlayUrl();
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.showPlayNextView(true);
            }
        } else {
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.showPlayNextView(false);
            }
        }
    }

    public SdkVideoInfoWrapper getSdkVideoInfoWrapper() {
        return mSdkVideoInfoWrapper;
    }

    /************************************************************
     推送结果处理
     *************************************************************/

    @Override
    public void onConnectFail(LocalDevPublic.LocalDevice device) {
        // Clears the connecting flag before refreshing the title so the disconnected icon can
        // show, then tries history, stops tracking and shows the device list again.
        LogEx.i(TAG, "onConnectFail");
        mDLNAConnecting = false;
        checkUpdateDeviceTitle();
        checkLoadHistory();
        hideLoading();
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.setDeviceTitleStateIcon(true, false);
        }
        stopTrack();
        MiracastManager.getInstance().reset();
        BroadcastManager.getInstance().showOrHiddenDevices(true);
    }

    @Override
    public void onConnectSucceed(LocalDevPublic.LocalDevice device, DeviceClient curDlnaClient) {
        // Tracking restarts with mTrackMediaInfo cleared, so the first report from the new
        // connection is handled in full; the device list is hidden.
        LogEx.i(TAG, "onConnectSucceed");
        mDLNAConnecting = false;
        checkUpdateDeviceTitle();
        checkLoadHistory();
        mTrackMediaInfo = null;
        startTrack();
        MiracastManager.getInstance().reset();
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.registerMiracastConnectivityListener();
        }
        BroadcastManager.getInstance().showOrHiddenDevices(false);
    }

    /*************************************************************
     清晰度和语言管理
     *************************************************************/

    public List<UpsPublic.Definition> getAllDefinitions() {
        // Falls back to an empty list when no UPS info is loaded yet.
        List<UpsPublic.Definition> all = new ArrayList<>();
        if (mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null) {
            all = UpsApiBu.api().getAllDefinitionList(mSdkVideoInfoWrapper.getSdkVideoInfo());
        }
        return all;
    }

    public List<UpsPublic.Definition> getSupportDefinitions() {
        // For VIP users HD3 is moved to the front, or inserted if it was missing. For example,
        // [SD, HD, HD3] becomes [HD3, SD, HD], and [SD] becomes [HD3, SD].
        List<UpsPublic.Definition> supports = new ArrayList<>();
        if (mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null) {
            supports = UpsApiBu.api().getSupportDefinitionList(mSdkVideoInfoWrapper.getSdkVideoInfo());
        }

        if (AccountUtils.isVipUser()) {
            // 将HD3放到第一位
            supports.remove(UpsPublic.Definition.HD3);
            supports.add(0, UpsPublic.Definition.HD3);
        }

        return supports;
    }

    public boolean isIdel() {
        // 1: 已停止
        return mDeviceBridge.getTransportState() == 1;
    }

    public boolean isIsHurling() {
        return mIsHurling;
    }

    public DevPlayState getPlayStat() {
        // States 2 and 3 both map to PLAYING, and any unlisted value, including one for a device
        // that has not reported, maps to STOP.
        switch (mDeviceBridge.getTransportState()) {
            case 1:
                return DevPlayState.STOP;

            case 2:
                return DevPlayState.PLAYING;

            case 3:
                return DevPlayState.PLAYING;

            case 4:
                return DevPlayState.PAUSE;
        }

        return DevPlayState.STOP;
    }

    public PlayStatus getTrackPlayStatus() {
        return mDeviceBridge.getPlayStatus();
    }

    /***********************************************************
     播放执行
     **************************************************************/
    public void playByVid(final DeviceClient client, final String vid,
                          final DevProject.DevProjScene scene, final boolean isRetry) {
        // Opens a new trace record before validating, so every attempt, even a rejected one, gets
        // its own record. An invalid client is reported as disconnect type 3 and an empty vid is
        // reported directly; both clear mIsHurling and stop there. Otherwise UPS info is fetched
        // asynchronously and the cast continues in playByUpsVideoInfo.
        generateTraceInfo();
        final LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        LogEx.i(TAG, "playByVid client:" + client + " vid:" + vid + " scene:" + scene + " force:" + isRetry);
        if (client == null || TextUtils.isEmpty(client.getDeviceUuid())) {
            LogEx.w(TAG, "playByVid client invalid!");
            String tag = "client is null ";
            if (client != null) {
                tag = "client=" + client;
            }
            sendUTWhenClientDiconnect(getCurrentVideoInfo(), tag, 3);

            mTraceInfo.code = -1;
            mTraceInfo.error_msg = "device is disconnect";
            mTraceInfo.recast = false;
            sendCastUT();
            mIsHurling = false;
            return;
        }
        if (TextUtils.isEmpty(vid)) {
            LogEx.w(TAG, "playByVid vid invalid!");
            mTraceInfo.cost = -1;
            mTraceInfo.error_msg = "vid is invalid.";
            mTraceInfo.recast = false;
            sendCastUT();
            mIsHurling = false;
            return;
        }
        DlnaTrack.getInst().startPlayTrack(localDevice);
        // Loading is shown through the main-looper handler so the views update on the UI thread
        // whatever thread called this method.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showPlayLoading(true);
                }
            }
        });

        final long upsStartTime = System.currentTimeMillis();
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid,
                new UpsPublic.UpsRequestListener() {
                    @Override
                    public void onVideoUrlInfo(SdkVideoInfo info) {
                        // UPS latency is measured from the timestamp taken just before the
                        // request.
                        mTraceInfo.ups_cost = (int) (System.currentTimeMillis() - upsStartTime);
                        LogEx.i(TAG, "playByVid upscb onVideoUrlInfo client:" + client + " vid:" + vid);
                        mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(info);
                        setCurrentLanguage(info);
                        mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);
                        for (IPlayControlView controlView : mPlayControlViews) {
                            UpsPublic.Definition definition = getDefinition(mSdkVideoInfoWrapper);
                            controlView.updateSourceInfo(AppSourceMgr.ClientApp.YOUKU);
                            controlView.setDefinition(definition.mDefinition);
                            controlView.setLanguages(mSdkVideoInfoWrapper);
                        }
                        DlnaTrack.getInst().playTrackUpsSucceed();
                        // The cast uses the wrapper just built, whose language and definition were
                        // chosen above.
                        playByUpsVideoInfo(client, mSdkVideoInfoWrapper, scene);

                        // A trial section makes the views show trial-playing pay info; otherwise
                        // any earlier trial notice is cleared.
                        if (info != null) {
                            if (info.getTrial() != null) {
                                for (IPlayControlView controlView : mPlayControlViews) {
                                    controlView.showTrial(getPayInfoTrialPlaying(info));
                                }
                            } else {
                                for (IPlayControlView controlView : mPlayControlViews) {
                                    controlView.showTrial(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onVideoInfoFail(VideoRequestError error) {
                        // The failure trace is sent only if this vid is still the traced one, so a
                        // late failure for a superseded request does not report against the newer
                        // cast.
                        boolean isCurVid = TextUtils.equals(vid, mTraceInfo.vid);
                        if (isCurVid) {
                            mTraceInfo.ups_cost = (int) (System.currentTimeMillis() - upsStartTime);
                            mTraceInfo.cost = error != null ? error.getErrorCode() : -1;
                            mTraceInfo.error_msg = "fail to request ups";
                            mTraceInfo.recast = false;
                            sendCastUT();
                        }

                        LogEx.w(TAG, "playByVid upscb onVideoInfoFail client:" + client + " vid:" + vid + " error:" + error);
                        DlnaTrack.getInst().playTrackUpsError(localDevice, error != null ? error.getErrorCode() : -1);
                        mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
                        // mIsHurling stays true for 10 seconds after a UPS failure, until this
                        // runnable clears it. Removing the previous runnable first keeps only the
                        // latest 10-second window.
                        mHandler.postDelayed(mDelayForRetryWhenUPSFailRunnable, 10 * 1000);

                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.sendHurlUT(" motou_pair_play_failed_ups_err");
                        }
                        // Detailed HTTP and connection timing is reported only while the
                        // first-hurl tracker says this is the first attempt.
                        if (SupportApiBu.api().firstHurlScreenUT().isFirst()) {
                            StringBuilder buffer = new StringBuilder("motou_ups_error: vid=" + vid);
                            buffer.append(" ").append(DateUtil.dateToString(new Date()));
                            buffer.append("  ").append("httstatus=")
                                    .append(error.getHttpStatus());
                            ConnectStat stat = error.getConnectStat();
                            if (stat != null) {
                                buffer.append(",response_code=").append(stat.response_code).append(",connect_time=").append(stat.connect_time)
                                        .append(",read_time=" + stat.read_time);
                                if (stat.mUpsTimeTraceBean != null) {
                                    buffer.append(",mUpsTimeTraceBean=" + stat.mUpsTimeTraceBean.toVpmString() + " ");
                                }
                            }

                            SupportApiBu.api().ut().commitEvt(buffer.toString(), new Properties());
                        }

                        mNewLangCode = "";

                        // The language list falls back to the previous wrapper, with the language
                        // code looked up from the current realVid when one is known.
                        if (mSdkVideoInfoWrapper != null) {
                            if (mCurVideoInfo != null && !TextUtils.isEmpty(mCurVideoInfo.realVid)) {
                                mSdkVideoInfoWrapper.
                                        setCurLangCode(mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideoInfo.realVid));
                            }

                            for (IPlayControlView controlView : mPlayControlViews) {
                                controlView.setLanguages(mSdkVideoInfoWrapper);
                            }
                        }
                        hideLoading();
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.showTrial(null);
                            controlView.showUpsErrorInfo(error);
                            controlView.setPlayState(DevPlayState.STOP);
                        }

                        // The vid starts as the configured guide vid and is replaced by the
                        // current video's vid; playDefaultGuide plays the guide only when the
                        // final vid equals the guide vid.
                        String vid = SupportApiBu.api().orange().motou().guideVid;
                        // UPS失败
                        if (mCurVideoInfo != null) {
                            vid = mCurVideoInfo.vid;
                        }
                        // 满足条件时播放引导视频
                        playDefaultGuide(vid);
                    }
                });
    }

    private void loadNextVideo(String vid) {
        // The presenter is created once and reused. Unregistering before registering keeps a
        // single connectivity listener, and the result arrives through onProgrammeSuccess or
        // onProgrammeFail.
        if (mPresenter == null) {
            mPresenter = new ProgrammePresenter(this);
        }
        mPresenter.unregisterConnectivityListenerIf();
        mPresenter.setVid(vid);
        mPresenter.registerConnectivityListener();
    }

    private  ProgrammePresenter mPresenter;
    /**
     * Clears the wrapper first so views drop the stale language list. The UPS result is applied
     * only if the current video still equals the requested one, so a slow answer for an older
     * video is ignored. The definition check is posted to the main looper on both success and
     * failure.
     */
    public void loadVideoInfoByUps(final VideoInfo videoInfo) {
        mSdkVideoInfoWrapper = null;
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.setLanguages(mSdkVideoInfoWrapper);
        }

        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), videoInfo.vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoUrlInfo(SdkVideoInfo sdkVideoInfo) {
                LogEx.i(TAG, "loadVideoInfoByUps result " + sdkVideoInfo.getVid());
                if (mCurVideoInfo != null && mCurVideoInfo.equals(videoInfo)) {
                    mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(sdkVideoInfo);
                    setCurrentLanguage(sdkVideoInfo);
                    // Preloading runs after the language is chosen but before setCurLangCode,
                    // using mNewLangCode directly.
                    preloadPlayUrl();
                    mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);

                    for (IPlayControlView controlView : mPlayControlViews) {
                        controlView.setDefinitionVideo(videoInfo);
                        UpsPublic.Definition definition = getDefinition(mSdkVideoInfoWrapper);
                        controlView.updateSourceInfo(AppSourceMgr.ClientApp.YOUKU);
                        controlView.setDefinition(definition.mDefinition);
                        controlView.setLanguages(mSdkVideoInfoWrapper);
                        controlView.updateProgress(mCurProgress, sdkVideoInfo.getDuration()); // 有可能视频太短，没有进度，只能更新时间
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.checkDefinitionClickable();
                        }
                    }
                });
            }

            @Override
            public void onVideoInfoFail(final VideoRequestError error) {
                LogEx.i("", "setCurrentVid onVideoInfoFail error:" + error);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.checkDefinitionClickable();
                        }
                    }
                });
            }
        });
    }

    /**
     * A null client or null UPS info aborts with the views set to IDLE and disconnect type 2
     * reported.
     */
    private void playByUpsVideoInfo(DeviceClient client, SdkVideoInfoWrapper sdkVideoInfo, DevProject.DevProjScene scene) {
        LogEx.i(TAG, "playVideo client:" + client + " sdkVideoInfo:" + sdkVideoInfo);
        LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        if (client == null || sdkVideoInfo == null) {
            for (IPlayControlView controlView : mPlayControlViews) {
                hideLoading();
                controlView.setPlayState(DevPlayState.IDLE);
            }
            mIsHurling = false;
            String tag = DateUtil.dateToString(new Date());
            if (client == null) {
                tag += " client is null ";
            } else {
                tag += ", client=" + client;
            }
            sendUTWhenClientDiconnect(getCurrentVideoInfo(), tag, 2);
            DlnaTrack.getInst().playTrackUpsError(localDevice, -1);
            return;
        }

        UpsPublic.Definition definition = getDefinition(sdkVideoInfo);
        // Duration comes from the trial time in seconds when a trial exists, for example "360"
        // gives 360000 ms; an unparseable trial time gives 0. Without a trial, the UPS duration is
        // used when positive.
        int duration = 0;
        int trialTime;
        if (sdkVideoInfo.getTrial() != null) {
            try {
                trialTime = Integer.parseInt(sdkVideoInfo.getTrial().time);
                duration = trialTime * 1000;
            } catch (Exception e) {
                //视频时间无效时 默认为是 0
                LogEx.w(TAG, "trial time is invalidate.trialTime=" + sdkVideoInfo.getTrial().time);
                duration = 0;
            }
        } else {
            if (sdkVideoInfo.getDuration() > 0) {
                duration = sdkVideoInfo.getDuration();
            }
        }

        String playUrl = UpsApiBu.api().getUrlByQuality(sdkVideoInfo.getSdkVideoInfo(), definition.mQuality);

        boolean supportSkipTailing = mDeviceBridge.isSupport("com.youku.dop.player.skipTail", 1);
        // Example: same vid with progress 0 and a header time of 90000 ms starts at 90000 and also
        // stores that in mCurProgress. Without skipTail support the same case starts at 0.
        long startPos = 0;
        if (sdkVideoInfo.getVid() != null &&
                sdkVideoInfo.getVid().equals(mCurVideoInfo != null && mCurVideoInfo.isYouku ? mCurVideoInfo.vid : "")) {
            // 当前播放的视频和ups上传的一致，那就按照当前进度传递
            startPos = this.mCurProgress;
        } else if (supportSkipTailing) {
            // 不是当前视频时，从片头开始
            startPos = sdkVideoInfo.getHeaderTime();
        }

        if (startPos == 0 && supportSkipTailing) {
            // 当前进度信息为0，那么就从片头开始
            startPos = sdkVideoInfo.getHeaderTime();
            this.mCurProgress = startPos;
        }
        LogEx.i(TAG, "playVideo DlnaProjReqBuilder duration:" + duration + " projUri:" + playUrl + " vid:" + sdkVideoInfo.getVid()
                + " definition:" + definition.mDefinition + " mCurProgress=" + mCurProgress + " startPos:" + startPos);


        // The trace token is appended as an extra query parameter, which assumes the UPS URL
        // already has a query string. Because the stored play_url includes it,
        // handleTrackMediaInfo and sendProgressTrackUT can tell this cast from others by comparing
        // URIs.
        playUrl += ("&mttk=" + mTraceInfo.mttk);
        synchronized (mTraceLock) {
            mTraceInfo.play_url = playUrl;
        }

        HurlRequest hurlRequest = new HurlRequest();
        hurlRequest.addCustomProp("showVideoType", sdkVideoInfo.getShowVideoType())
                .addCustomProp("category", sdkVideoInfo.getShowCategory())
                .addCustomProp("categoryId", String.valueOf(sdkVideoInfo.getCid()))
                .addCustomProp("realVid", sdkVideoInfo.getVidByLangDes(sdkVideoInfo.getDefaultLangDes()))
                .addCustomProp("langCode", sdkVideoInfo.getCurLangCode())
                .setClient(client)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setDuration(duration)
                .setScene(scene)
                .setVid(sdkVideoInfo.getVid()).setShowId(sdkVideoInfo.getShowId())
                .setShowTitle(sdkVideoInfo.getShowName())
                .setTitle(sdkVideoInfo.getTitle())
                .setDefinition(definition.mQuality)
                .setDefinitionName(definition.mDefinition)
                .setProgress(startPos)
                .setTailTime(sdkVideoInfo.getTailTime())
                .setPlayUrl(playUrl)
                .setQuality(definition.mQuality)
                .setSdkVideoInfo(sdkVideoInfo.getSdkVideoInfo());

        int drmType = DrmUtils.getDrmType(sdkVideoInfo.getSdkVideoInfo(), definition.mQuality);
        if (drmType != -1) {
            DrmUtils.appendDrmCopyright(hurlRequest,
                    sdkVideoInfo.getSdkVideoInfo(), definition.mQuality);
            hurlRequest.setDrmType(drmType);
        }

        // Timing recorded by DlnaTrack for this play attempt is copied into the request when a
        // track exists.
        if (DlnaTrack.getInst().getPlayTrack() != null) {
            hurlRequest.setUtStartTime(DlnaTrack.getInst().getPlayTrack().startPlayTime);
            hurlRequest.setUtGetExtraMediaInfoTime(DlnaTrack.getInst().getPlayTrack().getExtraMediaInfoTime);
        }
        realStartPlayRequest(hurlRequest, null);
    }

    /**
     * Returns false and calls callback.onFail when there is no client or the URL is empty, after
     * resetting the views to IDLE and reporting disconnect type 2. Otherwise the request's
     * progress is taken from requestId and the result arrives through realStartPlayRequest.
     */
    public boolean playByH5Url(String playUrl, String pageUrl, String title, String desc,
                               String from, String header, long requestId, long requestSeq,
                               final HurlScreenCallback callback) {
        this.mJumpFromPage = "h5cast";
        DeviceClient client = getCurrentClient();
        LogEx.i(TAG, "playByUrl client:" + client + " url:" + playUrl);
        LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        if (client == null || TextUtils.isEmpty(playUrl)) {
            for (IPlayControlView controlView : mPlayControlViews) {
                hideLoading();
                controlView.setPlayState(DevPlayState.IDLE);
            }
            mIsHurling = false;
            String tag = DateUtil.dateToString(new Date());

            if (client == null) {
                tag += " client is null ";
            } else {
                tag += ", client=" + client;
            }
            sendUTWhenClientDiconnect(getCurrentVideoInfo(), tag, 2);
            DlnaTrack.getInst().playTrackUpsError(localDevice, -1);
            if (callback != null) {
                callback.onFail(null, -1);
            }
            return false;
        }
        // H5 casts have no episode list, so clearing the programme hides the next-episode button.
        setProgramme(null);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.isH5Cast = true;
        videoInfo.playUrl = playUrl;
        videoInfo.pageUrlForH5Cast = pageUrl;
        videoInfo.headerForH5Cast = header;
        videoInfo.from = from;
        setCurrentVideoInfo(videoInfo);

        // The trace is generated after the new video info is set, so the token is built from the
        // H5 URL's md5. The token is then appended to both the video info and the trace, so the
        // URI the device reports matches play_url.
        generateTraceInfo();
        playUrl += ("&mttk=" + mTraceInfo.mttk);
        videoInfo.playUrl = playUrl;
        mTraceInfo.play_url = playUrl;

        for (IPlayControlView view : mPlayControlViews) {
            view.showVideoInfo(videoInfo);
        }

        mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
        mIsHurling = true;
        HurlRequest hurlRequest = new HurlRequest();
        hurlRequest.setClient(client)
                .setH5Cast(true)
                .setProgress(requestId)
                .setPageUrlWhenH5Cast(pageUrl)
                .setDesc(desc)
                .setFrom(from)
                .setHttpHeadersWhenH5Cast(header)
                .setRequestSeqWhenH5Cast(requestSeq)
                .setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setShowTitle(title)
                .setTitle(title)
                .setPlayUrl(playUrl);

        if (DlnaTrack.getInst().getPlayTrack() != null) {
            hurlRequest.setUtStartTime(DlnaTrack.getInst().getPlayTrack().startPlayTime);
            hurlRequest.setUtGetExtraMediaInfoTime(DlnaTrack.getInst().getPlayTrack().getExtraMediaInfoTime);
        }
        realStartPlayRequest(hurlRequest, callback);
        return true;
    }

    private void realStartPlayRequest(final HurlRequest request, final HurlScreenCallback callback) {
        // The mute tip appears only when the device reports MediaVolume "0" and the app is in the
        // foreground.
        PlayStatus playStatus = mDeviceBridge.getPlayStatus();
        if (playStatus != null && "0".equals(playStatus.getExtraInfo("MediaVolume")) &&
                !mIsBackground) {
            DialogUtil.tryShowMuteTip();
        }
        final long castStartTime = System.currentTimeMillis();
        mDeviceBridge.start(request, new HurlScreenCallback() {
            // On success the view updates run on the main looper: hurling ends, the next episode
            // is preloaded, the views get the bridge's current request, tracking starts and the
            // caller's callback fires last.
            @Override
            public void onSuccess(final String udn) {
                mTraceInfo.dlna_request_cost = (int) (System.currentTimeMillis() - castStartTime);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.sendHurlUT("motou_pair_play_succeed");
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        preloadPlayUrl();
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.updateCommonInfo(mDeviceBridge.req());
                            controlView.onPlayReqResult(0);
                        }
                        startTrack();
                        if (callback != null) {
                            callback.onSuccess(udn);
                        }
                    }
                });

                DlnaTrack.getInst().playTrackSetAVTransportSucceed(request.getUtRetryTime());
            }

            @Override
            public void onFail(final String udn, final int errorCode) {
                mTraceInfo.dlna_request_cost = (int) (System.currentTimeMillis() - castStartTime);
                mTraceInfo.cost = errorCode;
                mTraceInfo.error_msg = "fail to cast url";
                // The failure trace is sent only if the request's vid still matches the traced
                // vid; timing and error fields are written either way.
                synchronized (mTraceLock) {
                    boolean isCurVid = TextUtils.equals(request.getVid(), mTraceInfo.vid);
                    if (isCurVid) {
                        mTraceInfo.recast = false;
                        sendCastUT();
                    }
                }

                String detail = DateUtil.dateToString(new Date()) + " client=" + getCurrentClient();
                SupportApiBu.api().firstHurlScreenUT().
                        appendEvent(detail +
                                String.format(" ] error=[-105] subError=[%d]//", errorCode));

                String vid = SupportApiBu.api().orange().motou().guideVid;
                if (mCurVideoInfo != null) {
                    vid = mCurVideoInfo.vid;
                }
                SupportApiBu.api().firstHurlScreenUT().
                        sendUT(vid);
                // mIsHurling is cleared on the main looper before the views and the callback hear
                // the error code.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.onPlayReqResult(errorCode);
                        }
                        if (callback != null) {
                            callback.onFail(udn, errorCode);
                        }
                    }
                });

                DlnaTrack.getInst().playTrackSetAVTransportError(getCurrentLocalDev(),
                        request.getUtRetryTime(), errorCode);
            }
        });
        DlnaTrack.getInst().playTrackSetAVTransport(request.getPlayUrl(), request.getUtCreatePlayMetaDataTime());
    }

    /**
     * 按上次选择的清晰度和可用码流选出清晰度
     */
    public UpsPublic.Definition getDefinition(SdkVideoInfoWrapper wrapper) {
        UpsPublic.Definition definition = UpsPublic.Definition.HD2;
        int lastDefinition = DefinitionMgr.getInst().getLastDefinition();
        if (lastDefinition == -1) {
            definition = UpsPublic.Definition.HD2;
        }

        if (wrapper.containPlayStream(lastDefinition)) {
            definition = UpsApiBu.api().getDefinitionByQuality(lastDefinition);

        } else if (wrapper.containPlayStream(UpsPublic.Definition.HD.mQuality)) {
            definition = UpsPublic.Definition.HD;

        } else if (wrapper.containPlayStream(UpsPublic.Definition.SD.mQuality)) {
            definition = UpsPublic.Definition.SD;

        } else if (wrapper.containPlayStream(UpsPublic.Definition.LC.mQuality)) {
            definition = UpsPublic.Definition.LC;

        } else if (wrapper.containPlayStream(UpsPublic.Definition.HD2.mQuality)) {
            definition = UpsPublic.Definition.HD2;

        } else if (wrapper.containPlayStream(UpsPublic.Definition.HD3.mQuality)) {
            definition = UpsPublic.Definition.HD3;
        }

        return definition;
    }

    /**
     * 开始获取播放器状态相关数据
     */
    public void startTrack() {
        DeviceClient curClient = getCurrentClient();
        if (curClient != null) {
            mDeviceBridge.startTrackPlayStatus(curClient.getDeviceUuid());
        }
        LogEx.i(TAG, "startTrack client:" + (curClient == null ? "NULL" : curClient.getFriendlyName()));
    }

    public void stopTrack() {
        mDeviceBridge.stopTrackPlayStatus();
        LogEx.i(TAG, "stopTrack");
    }

    private PayInfo getPayInfoTrialPlaying(SdkVideoInfo sdkVideoInfo) {
        return VideoUtils.getPayInfo(sdkVideoInfo, "trial_playing");
    }

    /**
     * A uuid is preferred over an ip; a device with neither yields null, as does a device the
     * bridge does not know.
     */
    public DeviceClient getCurrentClient() {
        LocalDevPublic.LocalDevice itemInfo = getCurrentLocalDev();
        if (itemInfo == null) {
            return null;
        }
        if (!TextUtils.isEmpty(itemInfo.uuid)) {
            return mDeviceBridge.getDeviceByUuid(itemInfo.uuid);
        } else if (!TextUtils.isEmpty(itemInfo.ip)) {
            return mDeviceBridge.getDeviceByIP(itemInfo.ip);
        } else {
            return null;
        }
    }

    /**
     * With no usable device, the connector and capture are stopped and views go IDLE. Otherwise a
     * connect always starts, but the connecting flag and icon are set only when the bridge has no
     * client for the device yet.
     */
    public void checkStartDLNAConnect() {
        LocalDevPublic.LocalDevice itemInfo = getCurrentLocalDev();
        if (itemInfo == null || (TextUtils.isEmpty(itemInfo.uuid) && TextUtils.isEmpty(itemInfo.ip))) {
            LogEx.w(TAG, "checkStartDLNAConnect device is null!");
            checkUpdateDeviceTitle();
            ControllerDlnaConnector.getInstance().stop();
            CaptureMgr.getInstance().stopCapture();
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.setPlayState(DevPlayState.IDLE);
            }
            return;
        }

        DeviceClient client = null;
        if (!TextUtils.isEmpty(itemInfo.uuid)) {
            client = mDeviceBridge.getDeviceByUuid(itemInfo.uuid);
        } else if (!TextUtils.isEmpty(itemInfo.ip)) {
            client = mDeviceBridge.getDeviceByIP(itemInfo.ip);
        }

        ControllerDlnaConnector.getInstance().startConnectDevice(itemInfo, this);
        if (client == null) {
            mDLNAConnecting = true;
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.setDeviceTitleStateIcon(true, true);
            }
            LogEx.i(TAG, "checkStartDLNAConnect startConnectDevice!");
        }
    }

    public void reloadPlayUrl() {
        preloadPlayUrl();
    }

    /**
     * Ignored while a cast is in flight, so mirroring does not wipe the video a pending request is
     * about to play.
     */
    public void notifyMiracast() {
        if (mIsHurling) {
            return;
        }
        setCurrentVideoInfo(null);
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.setDefinition("");
            controlView.setLanguages(null);
            controlView.updateSourceInfo(null);
            controlView.showVideoPic(null);
            controlView.showPlayNextView(false);
            controlView.showVideoTitle(ResUtils.getString(R.string.miracast_title));
        }
    }

    /**
     * The title icon has three states: connected client, selected but unresolved device (the
     * disconnected icon unless a connect is running), and no device at all.
     */
    private void checkUpdateDeviceTitle() {
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.checkDevConnectState(false);
            controlView.updateDeviceTitle();
        }

        if (getCurrentClient() != null) {
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.setDeviceTitleStateIcon(false, false);
            }
        } else if (getCurrentLocalDev() != null) {
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.setPlayState(DevPlayState.IDLE);
                if (!mDLNAConnecting) {
                    controlView.setDeviceTitleStateIcon(true, false);
                }
            }
        } else {
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.setDeviceTitleStateIcon(false, false);
                controlView.setPlayState(DevPlayState.IDLE);
            }
        }
    }

    /**
     * Skipped when a video is already known or mirroring is active. The uuid comes from the
     * client, or from the local device when no client exists. Without a client, history is queried
     * directly; with one, history is queried only if the device reports state 1 or the status
     * query fails. A status answer for another device id is ignored.
     */
    public void checkLoadHistory() {
        if (getCurrentVideoInfo() != null || MiracastManager.getInstance().isConnected()) {
            hideLoading();
            return;
        }

        final LocalDevPublic.LocalDevice curLocalDevice = getCurrentLocalDev();
        final DeviceClient curDlnaClient = getCurrentClient();
        String uuid = curDlnaClient == null ?
                (curLocalDevice == null ? null : curLocalDevice.uuid) : curDlnaClient.getDeviceUuid();
        if (TextUtils.isEmpty(uuid) || MiracastManager.getInstance().isConnected()) {
            hideLoading();
            return;
        }
        if (curDlnaClient == null) {
            HistoryManager.getInstance().query(uuid, 1, mHistoryQueryListener);
            DlnaTrack.getInst().launchTrackFail(curLocalDevice, -1);
        } else {
            final String finalUUI = uuid;
            mDeviceBridge.getPlayStatus(uuid, new PlayStatusCallback() {
                @Override
                public void onSucceed(String deviceId, PlayStatus playStatus) {
                    if (!TextUtils.equals(deviceId, finalUUI)) {
                        return;
                    }

                    hideLoading();
                    // 1: 已停止
                    if (playStatus.getTransportInfo().getTransportState() == 1) {
                        LogEx.i(TAG, "query history, play status stopped");
                        HistoryManager.getInstance().query(curDlnaClient.getDeviceUuid(), 1, mHistoryQueryListener);
                    }
                    DlnaTrack.getInst().launchTrackSucceed(curLocalDevice, playStatus.getTransportInfo().getTransportState());
                }

                @Override
                public void onFail(String deviceId, int errorCode) {
                    LogEx.i(TAG, "query history, get play status fail, errorCode:" + errorCode);
                    HistoryManager.getInstance().query(finalUUI, 1, mHistoryQueryListener);
                    hideLoading();
                    DlnaTrack.getInst().launchTrackFail(curLocalDevice, errorCode);
                }
            });
        }
    }

    /*******************************************************
     Aux
     ********************************************************/
    private void hideLoading() {
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.showPlayLoading(false);
        }
    }

    /**
     * Requires mSdkVideoInfoWrapper to be set, which both callers do first. If the vid is empty or
     * equals realVid, the UPS language is used; a different realVid gives its language from the
     * wrapper; without a realVid, realVid is derived from the current code. The fallback below
     * covers empty, "default" and single-language cases.
     */
    private void setCurrentLanguage(SdkVideoInfo sdkVideoInfo) {
        if (mCurVideoInfo != null) {
            if (TextUtils.isEmpty(mCurVideoInfo.vid)
                    || mCurVideoInfo.vid.equals(mCurVideoInfo.realVid)) {
                mNewLangCode = sdkVideoInfo.getCurrentLanguageCode();
            } else {
                if (!TextUtils.isEmpty(mCurVideoInfo.realVid)) {
                    mNewLangCode = mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideoInfo.realVid);
                } else {
                    mCurVideoInfo.realVid = mSdkVideoInfoWrapper.getVidByLangCode(mNewLangCode);
                }
            }
        }

        // 语言码无效或没有多语言时，使用视频当前语言
        if (TextUtils.isEmpty(mNewLangCode) || "default".equals(mNewLangCode)
                || !mSdkVideoInfoWrapper.hasMultiLang()) {
            mNewLangCode = sdkVideoInfo.getCurrentLanguageCode();
        }
    }

    /**
     * Repeated reports equal to the last one and reports without a URI stop early. For H5 casts,
     * "APP" is stripped from the title ignoring case, so "Foo App" becomes "Foo ". When the
     * reported URI equals the traced URL, the cast counts as confirmed and the trace is sent with
     * the track duration.
     */
    private void handleTrackMediaInfo(MediaInfo mediaInfo, boolean isLiveVideo) {
        if (mTrackMediaInfo != null && mTrackMediaInfo.equals(mediaInfo)) {
            return;
        }
        mTrackMediaInfo = mediaInfo;

        if (TextUtils.isEmpty(mediaInfo.getCurrentUri())) {
            // 图片、歌曲没有处理
            return;
        }

        if (mediaInfo.getPrivateH5Cast() == 1) {
            // h5cast投屏，去掉标题中的APP字样
            String title = mediaInfo.getPrivateTitle();
            if (!TextUtils.isEmpty(title)) {
                title = title.replaceAll("(?i)APP", "");
                mediaInfo.setPrivateTitle(title);
            }
        }

        AppSourceMgr.ClientApp curPlayApp = getCurPlayClientApp();

        boolean inited = false;
        synchronized (mTraceLock) {
            if (TextUtils.equals(mTraceInfo.play_url, mediaInfo.getCurrentUri())) {
                mTraceInfo.recast = false;
                mTraceInfo.code = 0;
                inited = true;
            }
        }

        if (inited) {
            PlayStatus status = getTrackPlayStatus();
            if (status != null && status.getPositionInfo() != null) {
                mTraceInfo.mil_seconds = status.getPositionInfo().getTrackDuration();

            }
            sendCastUT();
        }

        String title = null;
        // Youku sources take the title from the media info and are resolved through UPS. The
        // TECENT source leaves the title null, and other sources take the media title unless it
        // reads "unknown" or "null".
        if (curPlayApp == AppSourceMgr.ClientApp.YOUKU) {
            title = mediaInfo.getPrivateTitle();
            handleYoukuTrackMediaInfo(mediaInfo, isLiveVideo);
        } else {
            if (curPlayApp != AppSourceMgr.ClientApp.TECENT) {
                title = mediaInfo.getPrivateTitle();
            }
            if (!isValidateTitle(title)) {
                title = null;
            }

            handle3thdTrackMediaData(curPlayApp, mediaInfo, title);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.playUrl = mediaInfo.getCurrentUri();
            if (mediaInfo.getPrivateH5Cast() == 1) {
                videoInfo.from = mediaInfo.getPrivateFrom();
                videoInfo.pageUrlForH5Cast = mediaInfo.getPrivatePageUrlWhenH5Cast();
                videoInfo.headerForH5Cast = mediaInfo.getPrivateHttpHeadersWhenH5Cast();
                videoInfo.isH5Cast = true;
            }

            // The info is rebuilt from the reported URI on every new report, but views reload only
            // when setCurrentVideoInfo says the video changed.
            if (setCurrentVideoInfo(videoInfo)) {
                loadCurrentVideoInfo(false);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showVideoPic(null);
                }
            }
        }

        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.updateSourceInfo(curPlayApp);
            controlView.showVideoTitle(title);
        }
    }

    /**
     * Live streams get a minimal TRACKING request with no vid, duration or progress. Otherwise the
     * vid and type are read from the URI query, the URI vid becomes realVid, and a private vid in
     * the media info overrides the vid. UPS info is then checked against the device duration
     * before the request is rebuilt.
     */
    private void handleYoukuTrackMediaInfo(final MediaInfo mediaInfo, final boolean isLiveVideo) {
        if (isLiveVideo) {
            if (setCurrentVideoInfo(new VideoInfo("", mediaInfo.getCurrentUri()))) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showVideoPic(null);
                }
            }

            HurlRequest hurlRequest = new HurlRequest();
            hurlRequest.setClient(getCurrentClient())
                    .setPlayUrl(mediaInfo.getCurrentUri())
                    .setTitle(mediaInfo.getPrivateTitle())
                    .setVid("").setShowId("")
                    .setDuration(0L)
                    .setProgress(0L)
                    .setScene(DevProject.DevProjScene.TRACKING)
                    .setDefinitionName("");
            mDeviceBridge.setCurRequest(hurlRequest);

            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.updateCommonInfo(hurlRequest);
            }
        } else {
            String vid = null;
            String type = null;
            String realVid = null;
            try {
                Uri uri = Uri.parse(mediaInfo.getCurrentUri());
                vid = uri.getQueryParameter("vid");
                type = uri.getQueryParameter("type");
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
            realVid = vid;

            // 如果MediaInfo里面有vid信息，使用它
            if (!TextUtils.isEmpty(mediaInfo.getPrivateVId())) {
                vid = mediaInfo.getPrivateVId();
            }

            final long duration = mediaInfo.getMediaDuration();
            final String url = mediaInfo.getCurrentUri();

            LogEx.i(TAG, "handleYoukuTrack vid :" + vid + " type:" + type + ",realVid=" + realVid);

            VideoInfo item = new VideoInfo(vid);
            item.realVid = realVid;
            setRealVid(realVid);

            if (setCurrentVideoInfo(item)) {
                loadCurrentVideoInfo(true);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showVideoPic(null);
                }
            }

            final String finalVid = vid;
            final String finalType = type;
            final String finalRealVid = realVid;
            UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid,
                    new UpsPublic.UpsRequestListener() {
                        @Override
                        public void onVideoUrlInfo(SdkVideoInfo sdkVideoInfo) {
                            int threshold = 10 * 60 * 1000;

                            // 同一个vid允许一分钟误差，否则允许10分钟误差
                            if (TextUtils.equals(finalVid, finalRealVid)) {
                                threshold = 60 * 1000;
                            }
                            // 时长相差太大，视为无效
                            boolean invalid = false;
                            // Example: device 1,500,000 ms against UPS 1,440,000 ms differs by
                            // 60,000, which passes both thresholds; a 700,000 ms gap is invalid
                            // even for different vids. Null UPS info is invalid as well.
                            if (sdkVideoInfo == null || Math.abs(duration - sdkVideoInfo.getDuration()) > threshold) {
                                invalid = true;
                            }

                            if (!invalid
                                    && sdkVideoInfo.getTrial() != null) {
                                // 更新试看时长
                                sdkVideoInfo.getTrial().time = (duration / 1000) + "";
                            }

                            handleTrackYoukuUpsInfo(sdkVideoInfo, url, finalType, finalRealVid);
                            for (IPlayControlView controlView : mPlayControlViews) {
                                controlView.resumeProjControlSuccess(sdkVideoInfo, invalid);
                            }
                        }

                        @Override
                        public void onVideoInfoFail(VideoRequestError error) {
                            // For error code -3007 only, the video info attached to the error is
                            // still applied; every failure is then passed to the views.
                            if (error != null && error.getErrorCode() == -3007) {
                                // 这些情况，继续播放就可以
                                if (error.getVideoInfo() != null) {
                                    handleTrackYoukuUpsInfo(error.getVideoInfo(), url, finalType, finalRealVid);
                                }
                            }

                            for (IPlayControlView controlView : mPlayControlViews) {
                                controlView.resumeProjControlFail(error);
                            }
                        }
                    });
        }
    }

    /**
     * Third-party sources have no UPS data, so the language and trial views are cleared and a
     * TRACKING request is built with no vid and the device-reported duration.
     */
    private void handle3thdTrackMediaData(AppSourceMgr.ClientApp curClient, MediaInfo mediaInfo, String title) {
        mSdkVideoInfoWrapper = null;
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.setLanguages(null);
            controlView.showTrial(null);
        }

        HurlRequest hurlRequest = new HurlRequest();
        hurlRequest.setClient(getCurrentClient())
                .setPlayUrl(mediaInfo.getCurrentUri())
                .setTitle(title)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setVid("").setShowId("")
                .setDuration(mediaInfo.getMediaDuration())
                .setProgress(0L)
                .setScene(DevProject.DevProjScene.TRACKING)
                .setDefinitionName("");
        mDeviceBridge.setCurRequest(hurlRequest);
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.updateCommonInfo(hurlRequest);
        }
    }

    private void handleTrackYoukuUpsInfo(SdkVideoInfo sdkVideoInfo, String url, String type, String realVid) {
        // Trial time is in seconds and converted to ms, otherwise the UPS duration is used. The
        // definition name comes from the URI's type parameter, and the language from the wrapper
        // when one exists.
        int duration = sdkVideoInfo.getTrial() != null
                ? Integer.parseInt(sdkVideoInfo.getTrial().time) * 1000 : sdkVideoInfo.getDuration();
        String definitionName = UpsApiBu.api().getDefinitionByType(type);
        String langCode = mSdkVideoInfoWrapper != null ? mSdkVideoInfoWrapper.getCurLangCode() : "";

        HurlRequest hurlRequest = new HurlRequest();
        hurlRequest.addCustomProp("showVideoType", sdkVideoInfo.getShowVideoType())
                .addCustomProp("category", sdkVideoInfo.getShowCategory())
                .addCustomProp("categoryId", String.valueOf(sdkVideoInfo.getCid()))
                .addCustomProp("realVid", realVid)
                .addCustomProp("langCode", langCode)
                .setClient(getCurrentClient())
                .setPlayUrl(url)
                .setTitle(sdkVideoInfo.getTitle())
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setVid(sdkVideoInfo.getVid())
                .setShowId(sdkVideoInfo.getShowId())
                .setDuration(duration)
                .setProgress(0L)
                .setScene(DevProject.DevProjScene.TRACKING)
                .setDefinitionName(definitionName)
                .setSdkVideoInfo(sdkVideoInfo);

        mDeviceBridge.setCurRequest(hurlRequest);
        for (IPlayControlView controlView : mPlayControlViews) {
            controlView.updateCommonInfo(hurlRequest);
        }
    }

    /**
     * Compares ignoring case; a null title passes, since equalsIgnoreCase(null) returns false.
     */
    private boolean isValidateTitle(String title) {
        return !UNKNOWN.equalsIgnoreCase(title) && !NULL.equalsIgnoreCase(title);
    }

    /*******************************************************
     listeners and runnables
     ********************************************************/
    private LocalDevPublic.DevChangeListener mDevChangeListener = new LocalDevPublic.DevChangeListener() {
        @Override
        public void onChange(LocalDevPublic.LocalDevice localDevice) {
            // A change resets the bridge and reinitialises from scratch with null params, which
            // only restores tracking and history for the new device.
            if (localDevice == null) {
                return;
            }
            LogEx.i(TAG, "mDevChangeListener localDevice change:" + localDevice);
            mDeviceBridge.reset();
            init(null);
            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.refreshMiraCastStatus();
                controlView.onDeviceChanged();
            }
        }

        @Override
        public void onUpdate(LocalDevPublic.LocalDevice localDevice, int updateType) {
            if (localDevice == null) {
                return;
            }
            // 1: 版本更新
            if (updateType == 1) {
                LogEx.i(TAG, "mDevChangeListener localDevice update version, reload");
                init(null);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.refreshMiraCastStatus();
                }
            } else {
                LogEx.i(TAG, "mDevChangeListener localDevice updateType:" + updateType + " device:" + localDevice);
            }

            for (IPlayControlView controlView : mPlayControlViews) {
                controlView.updateDeviceTitle();
            }
        }
    };

    DBOperatorListener mHistoryQueryListener = new DBOperatorListener() {
        @Override
        public void onResult(DBOperatorResult result) {
            // A history result arriving after tracking has a URI, or during mirroring, is dropped
            // so it cannot replace what the device is actually playing.
            if ((mTrackMediaInfo != null && !TextUtils.isEmpty(mTrackMediaInfo.getCurrentUri()))
                    || MiracastManager.getInstance().isConnected()) {
                LogEx.i(TAG, "query history result, mTrackMediaInfo not null, return");
                return;
            }
            HistoryItem historyItem = null;
            if (result != null && result.isSuccess()) {
                List<HistoryItem> items = result.getHistoryItems();
                if (items != null && items.size() > 0) {
                    historyItem = items.get(0);
                    LogEx.i(TAG, "query history success! realVid=" + historyItem.realVid);
                } else {
                    LogEx.i(TAG, "query history empty!");
                }
            } else {
                LogEx.i(TAG, "query history null!");
            }

            if (historyItem != null) {
                VideoInfo videoInfo = new VideoInfo(historyItem);
                // The full reload with UPS info runs only when the history entry is a different
                // video from the current one.
                boolean hasNewVideo = setCurrentVideoInfo(videoInfo);
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showVideoData(historyItem.name, historyItem.playUrl, historyItem.point, historyItem.seconds);
                    controlView.showVideoPic(historyItem.imgUrl);
                }
                if (hasNewVideo) {
                    loadCurrentVideoInfo(true);
                }
            }
        }
    };

    AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            LogEx.i(TAG, "onYkLoginStatChanged " + reason);
            VideoInfo curVideo = getCurrentVideoInfo();
            boolean isFree = curVideo == null || mProgramme == null
                    || mProgramme.isFree(curVideo.vid);

            if (reason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN) {
                int definition = DefinitionMgr.getInst().getCacheQuality();
                if (isFree && definition != UpsPublic.Definition.HD3.mQuality) {
                    return;
                }

                if (curVideo != null && curVideo.isYouku && !TextUtils.isEmpty(curVideo.vid)) {
                    if (definition == UpsPublic.Definition.HD3.mQuality) {
                        DefinitionMgr.getInst().setLastDefinition(definition);
                    }
                    DeviceClient client = getCurrentClient();
                    String vid = curVideo != null && curVideo.isYouku ? curVideo.vid : "";
                    playByVid(client, vid, DevProject.DevProjScene.LASTUSEDEV, true);
                }
            } else if (reason == AcctykPublic.YkLoginStatChangeReason.LOGOUT) {
                DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
            }
        }
    };

    // 播放状态：1 已停止，2 播放中，4 暂停，200 播放完成
    private TrackPlayStatusCallback mTrackPlayStatusListener = new TrackPlayStatusCallback() {
        // Handles each status report: drops reports from other devices or during hurling,
        // normalises duration, detects live streams, sets the source app, updates media info,
        // progress and the next-episode countdown, then maps the transport state to a view state.
        @Override
        public void onTrackPlayStatus(String deviceId, PlayStatus playStatus) {
            DeviceClient curClient = getCurrentClient();
            LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
            boolean willComplete = false;


            int transportState = playStatus.getTransportInfo().getTransportState();

            // The completion flag is consumed on every stop report before the device checks, so it
            // is cleared even when the report is then dropped.
            if (transportState == 1) {
                willComplete = mWillComplete;
                mWillComplete = false;
            }

            // A report from another device also resets mTrackMediaInfo, so the first report from
            // the right device is processed in full.
            if (curClient == null || (!TextUtils.isEmpty(deviceId) && !deviceId.equals(curClient.getDeviceUuid()))) {
                mTrackMediaInfo = null;
                return;
            }

            if (mIsHurling) {
                return;
            }

            DlnaTrack.getInst().playTrackSucceed(localDevice);
            hideLoading();
            boolean hasUri;
            if (transportState == 1 && TextUtils.isEmpty(playStatus.getMediaInfo().getCurrentUri())) {
                // 历史界面不变化，当然在手机进程被kill的情况下，可能出现一些不一致的case
                if (getCurrentVideoInfo() != null && getCurrentVideoInfo().historyItem != null) {
                    LogEx.i(TAG, "onTrackPlayStatus uri empty, show history");
                    return;
                }
                hasUri = false;
            } else {
                // 有播放地址，清除历史记录信息
                if (getCurrentVideoInfo() != null) {
                    getCurrentVideoInfo().historyItem = null;
                }
                hasUri = true;
            }

            // 这个方法会处理跟MediaInfo相关的界面
            boolean isLiveVideo = false;
            MediaInfo mediaInfo = playStatus.getMediaInfo();
            long duration = playStatus.getPositionInfo().getTrackDuration();
            long progress = playStatus.getPositionInfo().getRelTime();

            // 排除一些异常情况
            if (duration > 86400000) {
                // 大于一天视为无效，使用UPS返回的时长
                if (mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null) {
                    duration = mSdkVideoInfoWrapper.getSdkVideoInfo().getDuration();
                } else {
                    duration = 0;
                }
            } else if (duration <= 1) {
                // 0或者1，都是无效
                duration = 0;
            }

            if (transportState == 2 || transportState == 4) {
                // 播放或暂停时判断是否直播
                isLiveVideo = mediaInfo.isLive();
            }

            LogEx.i(TAG, "track isLive : " + isLiveVideo + " : " + mediaInfo.getPrivateProjMode() + " state:" + transportState);
            String currType = mediaInfo.getPrivateProjMode();
            // A non-empty projection mode overrides the isLive flag: only "LIVE_WEEX" counts as
            // live.
            if (!TextUtils.isEmpty(currType)) {
                isLiveVideo = "LIVE_WEEX".equals(currType);
            }
            mediaInfo.setMediaDuration(duration);

            if (isLiveVideo) {
                LogEx.i(TAG, "onTrackPlayStatus islive");
                // For live streams other than mirroring, the vid, episode and language state is
                // dropped and progress is zeroed, since neither applies to a stream.
                if (!isMiracast(playStatus)) {
                    mediaInfo.setPrivateVId(null);
                    mediaInfo.setPrivateShowId(null);
                    mProgramme = null;
                    mCurJujiInfo = null;
                    mSdkVideoInfoWrapper = null;
                    for (IPlayControlView controlView : mPlayControlViews) {
                        controlView.showPlayNextView(false);
                        controlView.setLanguages(null);
                        controlView.setDefinition("");
                        controlView.showTrial(null);
                    }
                    duration = 0;
                    progress = 0;
                }
            }

            // The source app is set before handleTrackMediaInfo because that method reads it
            // through getCurPlayClientApp.
            if (mediaInfo.getPrivateH5Cast() == 1) {
                setCurPlayClientFromH5Cast(mediaInfo.getPrivateFrom(), mediaInfo.getPrivatePageUrlWhenH5Cast());
            } else {
                if (!TextUtils.isEmpty(mediaInfo.getCurrentUri())) {
                    String from = mediaInfo.getPrivateFrom();
                    setCurPlayClientApp(AppSourceMgr.getClientName(from, mediaInfo.getCurrentUri()));
                }
            }
            handleTrackMediaInfo(mediaInfo, isLiveVideo);

            // 发送UT通知
            sendProgressTrackUT(playStatus);

            if (isLiveVideo) {
                LogEx.i(TAG, "onTrackPlayStatus islive");
            }
            // 进度和播放控制
            if (hasUri && transportState != 1) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.updateProgress(progress, duration);
                }
            } else {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.updateProgress(mCurProgress, mCurDuration);
                }
            }

            long endPos;
            if (mDeviceBridge.isSupport("com.youku.dop.player.skipTail", 1)) {
                endPos = mediaInfo.getEndPosition();
            } else {
                endPos = duration;
            }
            // 支持跳过片尾时优先使用MediaInfo的结束位置，无效时使用轨道时长
            if (endPos ==0) {
                endPos=duration;
            }
            // Example: end 1,800,000 and progress 1,785,000 leave 15,000 ms, under 20 s, so the
            // jump is posted in 12,000 ms, 3 s early. With 2,000 ms left it is posted at once.
            // Each report re-posts the runnable with a fresh delay.
            long countDownTime = endPos - progress;
            if (endPos > 1 && countDownTime >= 0 && countDownTime < 20 * 1000) {

                mHandler.removeCallbacks(mPlayNextRunnable);
                mWillComplete = true;
                mHandler.postDelayed(mPlayNextRunnable, countDownTime > 3 * 1000 ? countDownTime - 3 * 1000 : 0);
                mCountDownToComplete = countDownTime;
                LogEx.i(TAG, "post next " + countDownTime);
            } else if (mCountDownToComplete >= 0) {
                if (endPos == progress && endPos == 0 && transportState == 1) {
                    // 播放已停止且位置为0，直接播放下一集
                    mCountDownToComplete = 0;
                    mHandler.removeCallbacks(mPlayNextRunnable);
                    mHandler.post(mPlayNextRunnable);
                    LogEx.i(TAG, "track already stop, play next");
                } else {
                    LogEx.i(TAG, "track msg change," + duration + "：" + progress);
                }
            }

            // A stop after an armed countdown becomes state 200, the completion UI, only when no
            // next episode exists; with one, the countdown runnable handles it.
            boolean hasNext = mCurJujiInfo != null && mCurJujiInfo.nextVideo != null;
            if (willComplete && !hasNext) {
                transportState = 200;
            }

            // 播放状态处理
            if (transportState == 2) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.setPlayState(DevPlayState.PLAYING);
                }
            } else if (transportState == 4) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.setPlayState(DevPlayState.PAUSE);
                }
            } else if (transportState == 1) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.setPlayState(DevPlayState.STOP);
                }
            } else if (transportState == 200) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.showCompleteUI();
                }
            }
        }

        @Override
        public void onTrackError(String deviceId, int errorCode) {
            LogEx.i(TAG, "onTrackError errorCode:" + errorCode);
            PlayErrorHandler.getInstance().handlePlayError();
            if (PlayErrorHandler.getInstance().isStop()) {
                if (getPlayStat() != DevPlayState.STOP) {
                    LogEx.i(TAG, "onTrackError process stop");
                    PlayStatus playStatus = mDeviceBridge.getPlayStatus();
                    if (playStatus != null) {
                        playStatus.getTransportInfo().setTransportState(1);
                    }

                    for (IPlayControlView controlView : mPlayControlViews) {
                        controlView.setPlayState(DevPlayState.STOP);
                        controlView.updateProgress(mCurProgress, mCurDuration);
                    }
                    CaptureMgr.getInstance().stopCapture();
                }
            }
        }
    };

    /**
     * 应用前后台切换时控制播放状态追踪
     */
    private AppStateManager.AppStateCallback mAppStateCallback = new AppStateManager.AppStateCallback() {
        @Override
        public void onForeground() {
            // Tracking restarts unconditionally when the app returns to the foreground.
            LogEx.i(TAG, "AppStateCallback onForeground");
            mIsBackground = false;
            startTrack();
        }

        @Override
        public void onBackground() {
            // Tracking keeps running in the background when ARTStatus is "on", or while playing
            // with a next episode so the countdown can still fire; otherwise it stops.
            mIsBackground = true;
            PlayStatus playStatus = mDeviceBridge.getPlayStatus();
            if (playStatus != null && "on".equals(playStatus.getExtraInfo("ARTStatus"))) {
                LogEx.i(TAG, "AppStateCallback onBackground ART on, not stopTrack");
                return;
            }

            JujiInfo jujiInfo = mCurJujiInfo;
            boolean isIdle = getPlayStat() == DevPlayState.STOP;
            if (isIdle) {
                LogEx.i(TAG, "AppStateCallback onBackground cur state stop, not stopTrack");
                stopTrack();
            } else {
                if (jujiInfo != null && jujiInfo.nextVideo != null) {
                    LogEx.i(TAG, "AppStateCallback onBackground curJujiInfo has nextVideo");
                } else {
                    if (jujiInfo == null) {
                        LogEx.i(TAG, "AppStateCallback onBackground curJujiInfo null, stopTrack");
                    } else {
                        LogEx.i(TAG, "AppStateCallback onBackground curJujiInfo not null, nextVideo null, stopTrack");
                    }
                    stopTrack();
                }
            }
        }
    };

    private Runnable mPlayNextRunnable = new Runnable() {
        @Override
        public void run() {
            // A cleared countdown makes this a no-op. playNext runs only when the bridge does not
            // report the setNextPlayList capability at level 1.
            if (mCountDownToComplete < 0) {
                return;
            }
            mCountDownToComplete = -1;

            if (!mDeviceBridge.isSupport("com.youku.dop.player.setNextPlayList", 1)) {
                playNext();
            }
        }
    };

    private static class SingletonHodler {
        private static final PlayController INSTANCE = new PlayController();
    }

    /**
     * One record per cast attempt; generateTraceInfo refreshes it and sendCastUT reports it once.
     */
    private TraceInfo mTraceInfo = new TraceInfo();

    /**
     * Ends the 10-second hurling window that playByVid opens after a UPS failure, so tracking
     * reports are handled again.
     */
    private Runnable mDelayForRetryWhenUPSFailRunnable = new Runnable() {
        @Override
        public void run() {
            mIsHurling = false;
        }
    };

    private static final int TEN_MINITUE = 10 * 60 * 1000;
    private static final int ONE_MINITUE = 60 * 1000;
    private static final int DELAY_TIME_WHEN_STOP = 0;
    private static final String UNKNOWN = "unknown";
    private static final String NULL = "null";

    /**
     * A zero-length array used only as a monitor for the trace fields written from bridge
     * callbacks.
     */
    private byte[] mTraceLock = new byte[0];

    /**
     * If the previous record was never sent, the new one is marked recast, which blocks sendCastUT
     * until a path sets recast to false. The token is Base64 of "14_" plus the vid, or "0_" plus
     * the md5 of the URL, followed by "_" and the current millis. For example, vid abc at time t
     * encodes "14_abc_t".
     */
    private void generateTraceInfo() {
        synchronized (mTraceLock) {
            if (!mTraceInfo.is_send) {
                mTraceInfo.recast = true;
            } else {
                mTraceInfo.recast = false;
            }
            mTraceInfo.is_send = false;
        }

        VideoInfo videoInfo = getCurrentVideoInfo();
        if (videoInfo != null) {
            StringBuilder builder = new StringBuilder();
            if (isH5Cast()) {
                mTraceInfo.url = videoInfo.playUrl;
                builder.append("0_" + HistoryUtils.md5(videoInfo.playUrl));
            } else {
                mTraceInfo.vid = videoInfo.vid;
                mTraceInfo.site = "14";
                builder.append("14_" + videoInfo.vid);
            }

            builder.append("_" + System.currentTimeMillis());
            mTraceInfo.mttk = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
        }

        DeviceClient client = getCurrentClient();
        if (client != null) {
            mTraceInfo.device_udn = client.getDeviceUuid();
            mTraceInfo.is_mt = client.isMoTou();
        }

        mTraceInfo.ip = ConnectivityMgr.getInst().getIPAddress(ConnectivityMgr.ConnectivityType.WIFI);
        mTraceInfo.start_cast_time = System.currentTimeMillis();
    }

    /**
     * Sends at most once per record and not while recast is set. cost is set to the elapsed ms
     * since the cast started, replacing any value stored earlier.
     */
    private void sendCastUT() {
        synchronized (mTraceLock) {
            if (mTraceInfo.recast || mTraceInfo.is_send) {
                return;
            }
        }

        if (mProgramme != null) {
            mTraceInfo.show_id = mProgramme.showId;
        }

        mTraceInfo.is_send = true;
        mTraceInfo.cost = (int) (System.currentTimeMillis() - mTraceInfo.start_cast_time);

        UTUtils.sendCommentUt("mtrace_play", mTraceInfo.toProperties());
    }

    private int mTraceNo = 1;
    /**
     * The counter resets whenever the reported URI is not the traced URL. Reports are sent for
     * counts 1, 10, 20 and so on, so a long session sends one report per ten status updates.
     */
    private void sendProgressTrackUT(PlayStatus playStatus) {
        if (playStatus == null || playStatus.getMediaInfo() == null ||
                !TextUtils.equals(mTraceInfo.play_url, playStatus.getMediaInfo().getCurrentUri())) {
            mTraceNo = 1;
            return;
        }

        if (mTraceNo == 1 || mTraceNo % 10 == 0) {
            Properties properties = new Properties();
            properties.put("trace_no", "" + mTraceNo);
            if (playStatus.getPositionInfo() != null) {
                properties.put("point", "" + playStatus.getPositionInfo().getRelTime());
            }
            UTUtils.sendCommentUt("mtrace_track", properties);
        }

        mTraceNo++;
    }

    /**
     * Sent only when the current video's playUrl equals the traced URL, that is, for commands on
     * this controller's own cast.
     */
    public void sendCmdUT(String name, int cost, int code) {
        VideoInfo videoInfo = getCurrentVideoInfo();
        if (videoInfo == null) {
            return;
        }
        boolean inited = TextUtils.equals(mTraceInfo.play_url, videoInfo.playUrl);
        if (inited) {
            Properties args = new Properties();
            args.put("cost", "" + cost);
            args.put("code", "" + code);
            if (!TextUtils.isEmpty(name)) {
                args.put("cmd", name);
            }

            UTUtils.sendCommentUt("mtrace_cmd", args);
        }
    }

    private void runOnUIThread(Runnable r) {
        mHandler.post(r);
    }


    /**
     * The type says which check failed: 1 for tryPlayCurVideo, 2 for playByUpsVideoInfo and
     * playByH5Url, 3 for playByVid. The current video's vid replaces the guide vid when one
     * exists.
     */
    private void sendUTWhenClientDiconnect(VideoInfo videoInfo, String str, int type) {
        IFirstHurlScreenUT firstHurlUt = SupportApiBu.api().firstHurlScreenUT();
        WifiStateManager wifiStateManager = WifiStateManager.getInstance(LegoApp.ctx());
        firstHurlUt.appendEvent(str + " ssid=" + wifiStateManager.getConnectedSSID() + ",wifiIsConnected=" + wifiStateManager.isWifiConnected() +
                ",wifiIsEnabled=" + wifiStateManager.isWifiEnabled() +
                String.format(" ] error=[-104 subError=[%d]//", type));
        String guideVid = SupportApiBu.api().orange().motou().guideVid;
        if (videoInfo != null) {
            guideVid = videoInfo.vid;
        }
        firstHurlUt.sendUT(guideVid);
    }

    /**
     * Plays the configured guide video only with a client, on the first-hurl attempt, with a
     * non-empty guide URL not starting with "xxx", and when vid equals the configured guide vid.
     * Duration 51000 ms and definition 2 are fixed in the request.
     */
    private void playDefaultGuide(final String vid) {
        final DeviceClient client = getCurrentClient();
        if (client == null) {
            LogEx.w(TAG, "playDefaultGuide fail, curDlnaClient null");
            return;
        }

        String url = SupportApiBu.api().orange().motou().guidePlayUrl;
        if (!SupportApiBu.api().firstHurlScreenUT().isFirst() || TextUtils.isEmpty(url) ||
                url.startsWith("xxx")) {
            return;
        }

        String guideVid = SupportApiBu.api().orange().motou().guideVid;
        if (TextUtils.isEmpty(guideVid)
                || !guideVid.equals(vid)) {
            return;
        }

        String title = ResUtils.getString(R.string.vc_guide_default_name);
        HurlRequest request = new HurlRequest();
        request.setClient(client)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setDuration(51000L)
                .setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setVid(vid).setShowId("")
                .setShowTitle(title)
                .setTitle(title)
                .setDefinition(2)
                .setDefinitionName("")
                .setProgress(0L)
                .setPlayUrl(url).setQuality(2);
        mDeviceBridge.start(request, new HurlScreenCallback() {
            @Override
            public void onFail(String device, final int errCode) {
                String detail = DateUtil.dateToString(new Date()) + " client=" + getCurrentClient();
                SupportApiBu.api().firstHurlScreenUT().
                        appendEvent(detail +
                                String.format(" ] error=[-105] subError=[%d]//", errCode));
                SupportApiBu.api().firstHurlScreenUT().
                        sendUT(SupportApiBu.api().orange().motou().guideVid);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.setPlayState(DevPlayState.STOP);
                            controlView.onPlayReqResult(errCode);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(String device) {
                for (IPlayControlView controlView : mPlayControlViews) {
                    controlView.sendHurlUT("motou_pair_play_succeed");
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView controlView : mPlayControlViews) {
                            controlView.updateCommonInfo(mDeviceBridge.req());
                            controlView.onPlayReqResult(0);
                        }
                        startTrack();
                    }
                });
            }
        });
    }

    /**
     * Needs an episode list, a next episode and no cast in flight. Any exception while building
     * the request is logged and skipped, so preloading never breaks playback.
     */
    private void preloadPlayUrl() {
        if (mProgramme != null && mCurJujiInfo != null
                && mCurJujiInfo.nextVideo != null && !mIsHurling) {
            SRVideo preVideo = mCurJujiInfo.nextVideo;
            RequestInfo requestInfo = new RequestInfo();
            try {
                requestInfo.setEpisode(mProgramme.getIndexByVid(preVideo.vidStr));
                requestInfo.setLanguageCode(mNewLangCode);
                requestInfo.setQuality(DefinitionMgr.getInst().getLastDefinition());
                requestInfo.setVid(preVideo.vidStr);
                requestInfo.setShowId(mProgramme.showId);
                requestInfo.setProgramme(mProgramme);
                mPreloadUpsMgr.preloadPlayUrl(requestInfo);
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
        }
    }

    @Override
    public void onProgrammeSuccess(ProgrammeResult result) {
        LogEx.i(TAG, "onProgrammeSuccess : " + result);
        // Only a non-null result replaces the programme; setProgramme then recomputes the next
        // episode.
        DlnaTrack.getInst().playTrackMtopSucceed();
        if (result != null) {
            setProgramme(result.model);
        }
    }

    @Override
    public void onProgrammeFail(MtopPublic.MtopErr error) {
        LogEx.w(TAG, "onProgrammeFail:" + error);
        // The error's ordinal is reported, or -1 for a null error.
        DlnaTrack.getInst().playTrackMtopError((error == null ? -1 : error.ordinal()));
    }

    /**
     * An episode list that already contains the vid is reused; otherwise it is cleared and
     * requested again, and non-Youku or vid-less videos clear it. For a non-Youku URL, the scheme
     * answer is attached only if that URL is still the current video when it arrives.
     */
    public void loadVideoInfoWhenNoInProgramme(VideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.vid)) {
            JujiInfo jujiInfo = Utils.findJujiInfo(mProgramme, videoInfo.vid);
            if (jujiInfo == null) {
                LogEx.i(TAG, "loadVideoInfoWhenNoInProgramme request jujiInfo!");
                setProgramme(null);
                if (mPresenter == null) {
                    mPresenter = new ProgrammePresenter(this);
                }
                mPresenter.unregisterConnectivityListenerIf();
                mPresenter.setVid(videoInfo.vid);
                mPresenter.registerConnectivityListener();
            } else {
                setProgramme(mProgramme);
                LogEx.i(TAG, "loadVideoInfoWhenNoInProgramme has jujiInfo!");
            }
        } else {
            setProgramme(null);
        }

        if (videoInfo != null && !videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.playUrl)) {
            SchemeReq req = new SchemeReq();
            final String playUrl = req.playUrl = videoInfo.playUrl;
            SupportApiBu.api().mtop().sendReq(req, SchemeResult.class, new MtopPublic.IMtopListener<SchemeResult>() {
                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull SchemeResult mtopResult, MtopPublic.MtopDataSource mtopSource) {
                    VideoInfo curVideo = getCurrentVideoInfo();
                    if (curVideo != null && playUrl.equals(curVideo.playUrl)) {
                        curVideo.schemeResult = mtopResult;
                    }
                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr err) {

                }
            });
        }
    }

    /**
     * Maps the last chosen quality to its definition; any unmatched value, including -1, yields
     * HD2.
     */
    private UpsPublic.Definition getDefaultDefinition() {
        int definition = DefinitionMgr.getInst().getLastDefinition();
        UpsPublic.Definition def = UpsPublic.Definition.HD2;
        if (definition == UpsPublic.Definition.HD3.mQuality) {
            def = UpsPublic.Definition.HD3;
        } else if (definition == UpsPublic.Definition.HD.mQuality) {
            def = UpsPublic.Definition.HD;
        } else if (definition == UpsPublic.Definition.SD.mQuality) {
            def = UpsPublic.Definition.SD;
        } else if (definition == UpsPublic.Definition.LC.mQuality) {
            def = UpsPublic.Definition.LC;
        }

        return def;
    }
}
