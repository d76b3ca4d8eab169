/*
 * Drives playback of videos on the currently selected local device through a device bridge and
 * keeps an attached IPlayControlView in step with it. init resets state, resolves the selected
 * device and starts a DLNA connection when no client is known for it. It then plays a given vid at
 * a known or stored history position, or falls back to tracking the device and showing its
 * history. Playing a vid goes through a UPS lookup, picks a definition and language, builds a
 * HurlRequest and starts it on the bridge. Track callbacks feed back media info, progress and
 * transport state, which drive the UI, auto-play of the next episode and programme lookups through
 * ProgrammePresenter. Every view call is guarded by isUIControllerValidate, so callbacks stop
 * touching the UI once destory clears the view, and mIsHurling makes track updates be ignored
 * while a start request is in flight.
 */
package com.taobao.motou.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.play.ControllerDlnaConnector;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.activity.OnePiexlActivity;
import com.taobao.motou.detail.IProgrammeDetail;
import com.taobao.motou.detail.ProgrammePresenter;
import com.taobao.motou.detail.ProgrammeResult;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.model.DevPlayerStat;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.history.DBOperatorListener;
import com.taobao.motou.history.DBOperatorResult;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.history.mtop.SchemeReq;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.search.R;
import com.taobao.motou.search.result.SRProgramme;
import com.taobao.motou.search.result.SRVideo;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.common.ut.DlnaTrack;
import com.taobao.motou.utils.AccountUtils;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.dev.util.DrmUtils;
import com.taobao.motou.common.util.PlayErrorHandler;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.Trial;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class PlayController implements ControllerDlnaConnector.ConnectCallback, IProgrammeDetail {
    /**
     * NULL and UNKNOWN are the placeholder titles that isValidateTitle rejects, compared without
     * regard to case.
     */
    private static final String NULL = "null";
    private static final String UNKNOWN = "unknown";
    /**
     * Sent by mScreenStateReceiver when the screen turns on, after it has started OnePiexlActivity
     * on screen off.
     */
    public static final String ACTION_FINISH_ONE_PIEXL_ACTIVITY = "ACTION_FINISH_ONE_PIEXL_ACTIVITY";

    private static final String TAG = "PlayController";
    /**
     * Tolerance windows used by resumeProjControl when comparing the tracked duration with the UPS
     * duration: ONE_MINITUE when vid equals realVid, TEN_MINITUE otherwise.
     */
    private static final int ONE_MINITUE = 60 * 1000;
    private static final int TEN_MINITUE = 10 * 60 * 1000;

    private IDeviceBridge mDeviceBridge;
    /**
     * Bound to the main looper; it runs UI posts, the delayed play-next runnable and the delayed
     * reset of mIsHurling after a UPS failure.
     */
    private Handler mHandler;
    /**
     * True from the moment checkStartDLNAConnect starts a connection until onConnectFail or
     * onConnectSucceed; checkUpdateDeviceTitle reads it so it does not show the failure icon while
     * a connection is still pending.
     */
    private boolean mDLNAConnecting;
    /**
     * Wraps the latest UPS result for the current video. It is null after clear, while
     * loadVideoInfoByUps is pending, and while tracked media comes from another client app or is
     * live.
     */
    private SdkVideoInfoWrapper mSdkVideoInfoWrapper;

    /**
     * Set when a track update finds less than 20 seconds left; the next update with transport
     * state 1 takes it as isComplete and clears it, and with no next episode that update shows the
     * complete UI.
     */
    private boolean mWillComplete;
    /**
     * Language code chosen by setCurrentLanguage and applied to the wrapper; reset to "" by clear,
     * by init without a progress and by a UPS failure.
     */
    private String mNewLangCode = "";
    private String mRealVid = "";

    private IPlayControlView mPlayControlView;
    // video info mtop
    private VideoInfo mCurVideoInfo;
    // programme mtop
    private SRProgramme mProgramme;
    /**
     * Entry of mProgramme that matches the current vid; its nextVideo decides whether playNext,
     * the next button and background tracking in onUIPause have anything to act on.
     */
    private JujiInfo mCurJujiInfo;
    private ProgrammePresenter mPresenter;

    /**
     * Last media info accepted by handleTrackMediaInfo, used to skip duplicate track updates.
     * While it is non-null, history query results are ignored, because the device is already
     * reporting real media.
     */
    private MediaInfo mTrackMediaInfo;
    /**
     * True from playByVid until the start callback runs, or until 10 seconds after a UPS failure,
     * or until playVideo finds no client or no info. Track updates are dropped while it is set.
     */
    private boolean mIsHurling;
    /**
     * Progress and duration in milliseconds; shown when a track update carries no usable position
     * and used as the start position when the vid matches.
     */
    private long mCurProgress = 0;
    private long mCurDuration = 0;
    /**
     * -1 means no auto-next is pending; otherwise it holds the remaining milliseconds seen when
     * the play-next runnable was posted, and that runnable acts only while the value is 0 or more.
     */
    private long mCountDownToComplete = -1;

    /**
     * Registers the track, device-change and login listeners on shared services; destory
     * unregisters the same three, so each constructed controller needs a matching destory.
     */
    public PlayController(IPlayControlView playControlView) {
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mHandler = new Handler(Looper.getMainLooper());
        mPlayControlView = playControlView;
        mDeviceBridge.registerTrackPlayStatusListener(mTrackPlayStatusListener);
        LocalDevApiBu.api().registerDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    /**
     * Entry point for a new screen or a device change. It clears state, refreshes the device
     * title, and then either plays the given vid or tracks the device and loads its history; last
     * it polls the device and connects if needed.
     */
    public void init(String vid, String realVid, String title, int progress) {
        clear();
        boolean uiValid = isUIControllerValidate();
        if (uiValid) {
            mPlayControlView.showPlayLoading(true);
            mPlayControlView.showVideoTitle(title);
            mPlayControlView.updateDeviceTitle();
        }

        LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();
        // A device with neither uuid nor ip is treated as no device, so the log line and the
        // polling branch below skip it.
        if (localDevice != null && TextUtils.isEmpty(localDevice.uuid) && TextUtils.isEmpty(localDevice.ip)) {
            LogEx.w(TAG, "local device is invalid!");
            localDevice = null;
        }
        // getCurrentLocalDev returns the raw selection, so when the selection was just rejected as
        // invalid the two references differ and the view is asked to recheck the connection state.
        LocalDevPublic.LocalDevice curLocalDev = getCurrentLocalDev();
        if (localDevice != curLocalDev && uiValid) {
            mPlayControlView.checkDevConnectState(false);
        }
        DeviceClient dlnaClient = getCurrentClient();
        if (dlnaClient != null)
            checkUpdateDeviceTitle();

        LogEx.i(TAG, "init vid:" + vid + " " + (localDevice == null ? "dev null" : localDevice.displayName));

        if (!TextUtils.isEmpty(vid)) {
            // Tracking stops first so that media reported by the device cannot replace the
            // requested video before it is played.
            mDeviceBridge.stopTrackPlayStatus();
            VideoInfo videoInfo = new VideoInfo(vid);
            videoInfo.realVid = realVid;
            setCurrentVideoInfo(videoInfo);
            loadCurrentVideoInfo(false);
            // A positive progress means the caller already knows where to resume, so play starts
            // at once; otherwise the history record for the vid supplies the position before
            // playing.
            if (progress > 0) {
                setCurrentProgress(progress, 0);
                tryPlayCurVideo();
            } else {
                mNewLangCode = "";
                queryVideoInfoFromLocal(vid);
            }
        } else {
            // Without a vid there is nothing to play, so the controller follows whatever the
            // connected device reports and falls back to the stored history for it.
            setCurrentVideoInfo(null);
            if (dlnaClient != null) {
                startTrack();
                checkLoadHistory();
            }
        }

        // Polling is only set up for a usable device; checkStartDLNAConnect then starts a
        // connection when the bridge knows no client for it.
        if (localDevice != null) {
            DeviceKey deviceKey = new DeviceKey();
            deviceKey.setIP(localDevice.ip);
            deviceKey.setUUID(localDevice.uuid);
            deviceKey.setName(localDevice.deviceName);
            mDeviceBridge.pollDevice(deviceKey);
            checkStartDLNAConnect();
        }
    }

    /**
     * Resets the per-video state and the view before init loads something new. mWillComplete,
     * mCountDownToComplete and posted runnables are left as they are; stopPlay and playNext reset
     * those.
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
        if (isUIControllerValidate()) {
            mPlayControlView.updateDevPlayerStat(DevPlayerStat.STOPPED);
            mPlayControlView.showVideoInfo(null);
            mPlayControlView.showHisPic(null);
            mPlayControlView.stopCapture();
            mPlayControlView.updateProgress(mCurProgress, mCurDuration);
        }
    }

    /**
     * Looks up the history record for vid and resumes from it. The record's point and seconds are
     * in seconds and are scaled to milliseconds: point "95" gives a progress of 95000. A value
     * that fails to parse leaves the rest at 0.
     */
    private void queryVideoInfoFromLocal(String vid) {
        HistoryManager.getInstance().query(vid, new DBOperatorListener() {
            @Override
            public void onResult(DBOperatorResult result) {
                HistoryItem currentItem = null;
                if (result != null && result.isSuccess()) {
                    List<HistoryItem> historyItems = result.getHistoryItems();
                    if (historyItems != null && historyItems.size() > 0) {
                        currentItem = historyItems.get(0);
                        LogEx.i(TAG, "queryVideoInfoFromLocal getHistory:" + currentItem);
                    } else {
                        LogEx.i(TAG, "queryVideoInfoFromLocal getHistory empty!");
                    }
                } else {
                    LogEx.i(TAG, "queryVideoInfoFromLocal getHistory empty!");
                }
                // Replaces the vid-only VideoInfo from init with one built from the history item,
                // so the history picture and data stay attached to it.
                if (currentItem != null)
                    setCurrentVideoInfo(new VideoInfo(currentItem));

                long progress = 0, duration = 0;
                // A progress already set on the controller wins over the stored point.
                if (mCurProgress > 0)
                    progress = mCurProgress;
                else if (currentItem != null) {
                    try {
                        progress = Integer.parseInt(currentItem.point) * 1000;
                        duration = Integer.parseInt(currentItem.seconds) * 1000;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (currentItem != null && isUIControllerValidate())
                    mPlayControlView.showHisPic(currentItem);

                setCurrentProgress(progress, duration);
                // Plays whenever a current YOUKU vid exists, even when no history item was found,
                // starting at 0 in that case.
                tryPlayCurVideo();
            }
        });
    }

    /**
     * Only YOUKU videos with a vid can be projected by vid. With no connected client the attempt
     * is reported to the first-hurl UT with sub code 1 instead of playing.
     */
    private void tryPlayCurVideo() {
        VideoInfo curVideo = getCurrentVideoInfo();
        if (curVideo != null && curVideo.isYouku && !TextUtils.isEmpty(curVideo.vid)) {
            DeviceClient curClient = getCurrentClient();
            if (curClient == null) {
                LogEx.w(TAG, "tryPlayCurVideo mCurClient null");
                String msg = DateUtil.dateToString(new Date()) + " tryPlayCurVideo ";
                sendUTWhenClientDiconnect(curVideo, msg, 1);
            } else {
                LogEx.i(TAG, "tryPlayCurVideo : " + curVideo.vid);
                playByVid(curClient, curVideo.vid, DevProject.DevProjScene.LASTUSEDEV, false);
            }
        }
    }

    /**
     * UI changes
     */
    public void onUIResume() {
        // Restarts tracking and polling that onUIPause may have stopped.
        LogEx.i(TAG, "onUIResume");
        startTrack();
        mDeviceBridge.resumePollDevice();
    }

    /**
     * Polling always pauses. Tracking keeps running only when the device is not stopped and the
     * current episode has a next one, so the 20-second auto-next logic can still fire while the UI
     * is away.
     */
    public void onUIPause() {
        // stop polling
        mDeviceBridge.pausePollDevice();
        JujiInfo curJujiInfo = mCurJujiInfo;

        boolean isStop = getPlayStat() == PlayStateManager.State.STOP;
        if (isStop) {
            // if stop, stop track
            LogEx.i(TAG, "onUIPause not play, stopTrack");
            stopTrack();
        } else if (curJujiInfo != null && curJujiInfo.nextVideo != null) {
            // if has next, continue track.
            LogEx.i(TAG, "onUIPause curJujiInfo has nextVideo");
        } else if (curJujiInfo == null) {
            // not multi-juji, stop track.
            LogEx.i(TAG, "onUIPause curJujiInfo null, stopTrack");
            stopTrack();
        } else {
            // had multi-juji, no next, stop track.
            LogEx.i(TAG, "onUIPause curJujiInfo not null, nextVideo null, stopTrack");
            stopTrack();
        }
    }

    /**
     * Clearing mPlayControlView makes isUIControllerValidate false, so any UPS, bridge or track
     * callback arriving later skips its view updates.
     */
    public void destory() {
        mWillComplete = false;
        mDeviceBridge.unregisterTrackPlayStatusListener(mTrackPlayStatusListener);
        LocalDevApiBu.api().unregisterDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        if (mPresenter != null)
            mPresenter.unregisterConnectivityListenerIf();
        ControllerDlnaConnector.getInstance().stop();
        mPlayControlView = null;
    }

    /**
     * Returns true only when the stored video changed, as judged by VideoInfo.equals; callers use
     * that result to decide whether to reload info and clear the history picture.
     */
    private boolean setCurrentVideoInfo(VideoInfo videoInfo) {
        VideoInfo curVideo = getCurrentVideoInfo();
        if (curVideo != null && curVideo.equals(videoInfo))
            return false;

        LogEx.i(TAG, "setCurrentVideoInfo:" + videoInfo);
        mCurVideoInfo = videoInfo;
        return true;
    }

    /**
     * Shows the video at once, asks UPS for languages and definitions only when upsRequest is
     * true, and then makes sure a programme is loaded. init passes false; the YOUKU track path and
     * the history listener pass true.
     */
    private void loadCurrentVideoInfo(boolean upsRequest) {
        if (isUIControllerValidate())
            mPlayControlView.showVideoInfo(mCurVideoInfo);
        if (mCurVideoInfo != null && mCurVideoInfo.isYouku && upsRequest && !TextUtils.isEmpty(mCurVideoInfo.vid)) {
            loadVideoInfoByUps(mCurVideoInfo);
        }
        loadVideoInfoWhenNoInProgramme(mCurVideoInfo);
    }

    public VideoInfo getCurrentVideoInfo() {
        return mCurVideoInfo;
    }
    // get current local device
    public LocalDevPublic.LocalDevice getCurrentLocalDev() {
        return LocalDevApiBu.api().getCurrentSelectDevice();
    }

    public void setRealVid(String realVid) {
        mRealVid = realVid;
    }

    public String getRealVid() {
        return mRealVid;
    }

    public void setCurrentProgress(long progress, long duration) {
        mCurProgress = progress;
        mCurDuration = duration;
    }

    public long getProgress() { return mCurProgress; }

    public SRProgramme getProgramme() { return mProgramme; }

    public long getDuration() {
        return mCurDuration;
    }

    /**
     * The countdown is cleared first so a play-next runnable that is still posted does nothing
     * after a manual next.
     */
    public boolean playNext() {
        mCountDownToComplete = -1;
        JujiInfo curJujiInfo = mCurJujiInfo;
        if (curJujiInfo != null && curJujiInfo.nextVideo != null) {
            playVideo(curJujiInfo.nextVideo);
            LogEx.i(TAG, "playNext succeed");
            return true;
        }
        LogEx.i(TAG,"playNext fail");
        return false;
    }

    /**
     * Cancels any pending auto-next as well as stopping the device, so a stop near the end of a
     * video does not trigger the next episode.
     */
    public void stopPlay() {
        if (getCurrentClient() != null) {
            mDeviceBridge.stop();
        }
        mCountDownToComplete = -1;
        mWillComplete = false;
        mHandler.removeCallbacks(mPlayNextRunnable);
    }

    /**
     * play a video
     * @param video
     */
    public void playVideo(SRVideo video) {
        // Starts an episode chosen from the programme. Progress is zeroed so playByVid starts at
        // the beginning, the track media is forgotten so the next update is processed again, and
        // loadNextVideo requests the programme for the new vid so nextVideo moves forward.
        DeviceClient curDlnaClient = getCurrentClient();
        if (curDlnaClient == null) {
            LogEx.w(TAG, "playVideo fail, curDlnaClient null");
            return;
        }
        // 播发新视频重新loading
        String vid = video.vidStr;
        setCurrentProgress(0, 0);
        playByVid(curDlnaClient, vid, DevProject.DevProjScene.LASTUSEDEV, false);
        setCurrentVideoInfo(new VideoInfo(vid));

        mTrackMediaInfo = null;
        if (isUIControllerValidate()) {
            mPlayControlView.stopCapture();
            mPlayControlView.checkDefinitionClickable();
        }

        loadNextVideo(vid);
        if (isUIControllerValidate()) {
            mPlayControlView.showVideoTitle(video.name);
            mPlayControlView.updateProgress(0, 0);
            mPlayControlView.showHisPic(null);
        }
    }

    public void setProgramme(SRProgramme programme) {
        // The episode lookup uses the current vid, so setCurrentVideoInfo has to run before this
        // for the next button to match the new video.
        mProgramme = programme;
        VideoInfo curVideo = getCurrentVideoInfo();
        JujiInfo jujiInfo = Utils.findJujiInfo(mProgramme, curVideo == null ? null : curVideo.vid);
        mCurJujiInfo = jujiInfo;

        if (isUIControllerValidate()) {
            if (jujiInfo != null && jujiInfo.nextVideo != null)
                mPlayControlView.showPlayNextView(true);
            else
                mPlayControlView.showPlayNextView(false);
        }
    }

    public SdkVideoInfoWrapper getSdkVideoInfoWrapper() {
        return mSdkVideoInfoWrapper;
    }

    /**
     *
     * @param device
     * DLNA connect callback
     */
    @Override
    public void onConnectFail(LocalDevPublic.LocalDevice device) {
        LogEx.i(TAG, "onConnectFail");
        mDLNAConnecting = false;
        checkUpdateDeviceTitle();
        checkLoadHistory();
        if (isUIControllerValidate()){
            hideLoading();
            mPlayControlView.setDeviceTitleStateIcon(true, false);
        }
        stopTrack();
        MiracastManager.getInstance().reset();
    }

    @Override
    public void onConnectSucceed(LocalDevPublic.LocalDevice device, DeviceClient client) {
        LogEx.i(TAG, "onConnectSucceed");
        mDLNAConnecting = false;
        checkUpdateDeviceTitle();
        checkLoadHistory();
        mTrackMediaInfo = null;

        startTrack();
        MiracastManager.getInstance().reset();
        if (isUIControllerValidate())
            mPlayControlView.registerMiracastConnectivityListener();
    }

    public List<UpsPublic.Definition> getAllDefinitions() {
        // Both definition getters return an empty list until a UPS result is held.
        List<UpsPublic.Definition> definitions = new ArrayList<>();

        if (mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null) {
            definitions = UpsApiBu.api().getAllDefinitionList(mSdkVideoInfoWrapper.getSdkVideoInfo());
        }
        return definitions;
    }

    public List<UpsPublic.Definition> getSupportDefinitions() {
        List<UpsPublic.Definition> definitions = new ArrayList<>();

        if (mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null) {
            definitions = UpsApiBu.api().getSupportDefinitionList(mSdkVideoInfoWrapper.getSdkVideoInfo());
        }
        return definitions;
    }

    /**
     * Transport state 1 is stopped; any other value, including states not listed, counts as busy.
     */
    public boolean isIdel() {
        // transport state 1: stopped
        return mDeviceBridge.getTransportState() == 1;
    }

    public boolean isIsHurling() {
        return mIsHurling;
    }

    /**
     * Maps the bridge transport state to the view's state; transitioning counts as PLAYING and any
     * unknown value as STOP.
     */
    public PlayStateManager.State getPlayStat() {
        PlayStateManager.State state = PlayStateManager.State.STOP;
        switch (mDeviceBridge.getTransportState()) {
            case 1: // stopped
                state = PlayStateManager.State.STOP;
                break;
            case 2: // playing
                state = PlayStateManager.State.PLAYING;
                break;
            case 3: // transitioning
                state = PlayStateManager.State.PLAYING;
                break;
            case 4: // paused
                state = PlayStateManager.State.PAUSE;
                break;
            default:
                state = PlayStateManager.State.STOP;
        }
        return state;
    }

    /**
     * Projects vid to client. It checks the client uuid and vid, shows loading, stops the same
     * device if it is busy, then asks UPS for stream info and passes the result to the private
     * playVideo. force skips the stop; the login listener uses it for a replay.
     */
    public void playByVid(final DeviceClient client, final String vid, final DevProject.DevProjScene scene, final boolean force) {
        final LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        LogEx.i(TAG, "playByVid client:" + client + " vid:" + vid + " scene:" + scene + " force:" + force);
        // A client without uuid cannot be matched against track updates, so it is rejected and
        // reported with sub code 3.
        if (client == null || TextUtils.isEmpty(client.getDeviceUuid())) {
            LogEx.w(TAG, "playByVid client invalid!");
            String s = client == null ? "client is null " : "client=" + client;

            sendUTWhenClientDiconnect(getCurrentVideoInfo(), s, 3);
            return;
        }
        if (TextUtils.isEmpty(vid)) {
            LogEx.w(TAG, "playByVid vid invalid!");
            return;
        }
        DlnaTrack.getInst().startPlayTrack();

        // Posted because this method can be reached from UPS and bridge callbacks off the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isUIControllerValidate())
                    mPlayControlView.showPlayLoading(true);
            }
        });

        // The bridge's current request tells which device is playing; only when it is the same
        // uuid as the target is the old playback stopped before the new request.
        if (!force && !isIdel() && mDeviceBridge.req() != null && mDeviceBridge.req().getClient() != null
                && client.getDeviceUuid().equals(mDeviceBridge.req().getClient().getDeviceUuid())) {
            // same device is still playing, stop it first
            mDeviceBridge.stop();
        }
        // A retry reset left over from an earlier UPS failure would clear mIsHurling during this
        // new request, so it is cancelled here.
        mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
        mIsHurling = true;

        // use UPS to get video info
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoUrlInfo(final SdkVideoInfo sdkVideoInfo) {
                LogEx.i(TAG, "playByVid upscb onVideoUrlInfo client:" + client + " vid:" + vid);

                // The wrapper must be in place before setCurrentLanguage, which reads
                // mSdkVideoInfoWrapper for language lookups.
                mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(sdkVideoInfo);
                setCurrentLanguage(sdkVideoInfo);
                mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);

                if (isUIControllerValidate()) {
                    UpsPublic.Definition definition = getDefinition(mSdkVideoInfoWrapper);
                    mPlayControlView.updateSourceInfo(AppSourceMgr.ClientApp.YOUKU);
                    mPlayControlView.setDefinition(definition.mDefinition);
                    mPlayControlView.setLanguages(mSdkVideoInfoWrapper);
                }

                DlnaTrack.getInst().playTrackUpsSucceed();
                playVideo(client, mSdkVideoInfoWrapper, scene);
                // A trial on the UPS result makes the view show trial-playing pay info; without
                // one any earlier trial notice is cleared.
                if (isUIControllerValidate() && (sdkVideoInfo != null)){
                    Trial trial = sdkVideoInfo.getTrial();
                    if (trial != null){
                        mPlayControlView.showTrial(getPayInfoTrialPlaying(sdkVideoInfo));
                    } else
                        mPlayControlView.showTrial(null);
                }
            }

            @Override
            public void onVideoInfoFail(final VideoRequestError error) {
                LogEx.w(TAG, "playByVid upscb onVideoInfoFail client:" + client + " vid:" + vid + " error:" + error);

                DlnaTrack.getInst().playTrackUpsError(localDevice, error == null ? -1 : error.getErrorCode());
                // mIsHurling stays true for 10 seconds after a UPS failure, so track updates are
                // ignored for that time and then resume.
                mHandler.removeCallbacks(mDelayForRetryWhenUPSFailRunnable);
                mHandler.postDelayed(mDelayForRetryWhenUPSFailRunnable, 10 * 1000);

                // The detailed UPS error is only committed while the first-hurl UT session is
                // still active.
                if (SupportApiBu.api().firstHurlScreenUT().isFirst()) {
                    StringBuilder errMsg = new StringBuilder("motou_ups_error: vid=" + vid);
                    errMsg.append(" ").append(DateUtil.dateToString(new Date())).append("  ");
                    errMsg.append("httstatus=").append(error.getHttpStatus());
                    ConnectStat connectStat = error.getConnectStat();
                    if (connectStat != null) {
                        errMsg.append(",response_code=").append(connectStat.response_code);
                        errMsg.append(",connect_time=").append(connectStat.connect_time);
                        errMsg.append(",read_time=" + connectStat.read_time);

                        if (connectStat.mUpsTimeTraceBean != null) {
                            errMsg.append(",mUpsTimeTraceBean=" + connectStat.mUpsTimeTraceBean.toVpmString());
                            errMsg.append(" ");
                        }
                    }

                    SupportApiBu.api().ut().commitEvt(errMsg.toString(), new Properties());
                }

                // Any wrapper from an earlier successful lookup is kept; only its language code is
                // recomputed from the current realVid so the language list stays consistent.
                mNewLangCode = "";
                if (mSdkVideoInfoWrapper != null) {
                    if (mCurVideoInfo != null && !TextUtils.isEmpty(mCurVideoInfo.realVid))
                        mSdkVideoInfoWrapper.setCurLangCode(mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideoInfo.realVid));
                    if (isUIControllerValidate())
                        mPlayControlView.setLanguages(mSdkVideoInfoWrapper);
                }

                if (isUIControllerValidate()) {
                    hideLoading();
                    mPlayControlView.showTrial(null);
                    mPlayControlView.showUpsErrorInfo(error);
                    mPlayControlView.setPlayState(PlayStateManager.State.STOP);
                }
                // The current vid is passed when there is one; playDefaultGuide plays only when
                // that value equals the configured guide vid.
                String vid = SupportApiBu.api().orange().motou().guideVid;
                if (mCurVideoInfo != null)
                    vid = mCurVideoInfo.vid;
                playDefaultGuide(vid);
            }
        });
    }

    /**
     * Fetches UPS info only to fill languages and definitions, without projecting. The wrapper is
     * cleared first, and a result is applied only if the current video still equals the one
     * requested, so a late answer for an older video is dropped.
     */
    public void loadVideoInfoByUps(final VideoInfo videoInfo) {
        mSdkVideoInfoWrapper = null;
        if (isUIControllerValidate()) {
            mPlayControlView.setLanguages(mSdkVideoInfoWrapper);
        }

        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), videoInfo.vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoUrlInfo(final SdkVideoInfo sdkVideoInfo) {
                LogEx.i(TAG, "loadVideoInfoByUps result " + sdkVideoInfo.getVid());
                if (mCurVideoInfo != null && mCurVideoInfo.equals(videoInfo)) {
                    mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(sdkVideoInfo);
                    setCurrentLanguage(sdkVideoInfo);

                    mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);
                    if (isUIControllerValidate()) {
                        mPlayControlView.setDefinitionVideo(videoInfo);

                        UpsPublic.Definition definition = getDefinition(mSdkVideoInfoWrapper);
                        mPlayControlView.updateSourceInfo(AppSourceMgr.ClientApp.YOUKU);
                        mPlayControlView.setDefinition(definition.mDefinition);
                        mPlayControlView.setLanguages(mSdkVideoInfoWrapper);
                        mPlayControlView.updateProgress(mCurProgress, sdkVideoInfo.getDuration());
                    }
                }

                // Definition clickability is rechecked on the main thread after success or failure
                // alike, since it depends on whether a wrapper is now held.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isUIControllerValidate()) {
                            mPlayControlView.checkDefinitionClickable();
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
                        if (isUIControllerValidate())
                            mPlayControlView.checkDefinitionClickable();
                    }
                });
            }
        });
    }

    /**
     * Builds the HurlRequest from the UPS wrapper and starts it on the bridge. A missing client or
     * wrapper ends the request state, sets the view to IDLE and reports sub code 2.
     */
    private void playVideo(final DeviceClient client, SdkVideoInfoWrapper sdkVideoInfo, DevProject.DevProjScene scence) {
        LogEx.i(TAG, "playVideo client:" + client + " sdkVideoInfo:" + sdkVideoInfo);
        final LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        if (client == null || sdkVideoInfo == null) {
            if (isUIControllerValidate()) {
                hideLoading();
                mPlayControlView.setPlayState(PlayStateManager.State.IDLE);
            }
            mIsHurling = false;

            String msg = DateUtil.dateToString(new Date());
            msg += client == null ? " client is null " : ", client=" + client;
            sendUTWhenClientDiconnect(getCurrentVideoInfo(), msg, 2);

            DlnaTrack.getInst().playTrackUpsError(localDevice, -1);
            return;
        }

        // getDefinition prefers the last chosen quality and falls back through the available
        // streams.
        UpsPublic.Definition definition = getDefinition(sdkVideoInfo);
        final UpsPublic.Definition finalDefinition = definition;
        int duration = 0;
        // The trial time is passed as it is given, in seconds; the UPS duration is in ms, like
        // every other request's duration. It stays 0 when neither is known. A non-numeric trial
        // time throws here.
        if (sdkVideoInfo.getTrial() != null)
            duration = Integer.parseInt(sdkVideoInfo.getTrial().time);
        else if (sdkVideoInfo.getDuration() > 0)
            duration = sdkVideoInfo.getDuration();

        // The play URL is the stream of the chosen quality, so the URL, the definition and the
        // quality in the request always agree.
        String projUri = UpsApiBu.api().getUrlByQuality(sdkVideoInfo.getSdkVideoInfo(), finalDefinition.mQuality);
        String vid = "";
        if (mCurVideoInfo != null && mCurVideoInfo.isYouku)
            vid = mCurVideoInfo.vid;
        // 仅仅vid一样时才能拖到上次播放位置
        final long startPos = sdkVideoInfo.getVid() != null && sdkVideoInfo.getVid().equals(vid) ? mCurProgress : 0;
        LogEx.i(TAG, "playVideo DlnaProjReqBuilder duration:" + duration + " projUri:" + projUri + " vid:" + sdkVideoInfo.getVid()
                + " definition:" + definition.mDefinition + " mCurProgress=" + mCurProgress + " startPos:" + startPos);


        final HurlRequest request = new HurlRequest();
        request.addCustomProp("showVideoType", sdkVideoInfo.getShowVideoType())
                .addCustomProp("category", sdkVideoInfo.getShowCategory())
                .addCustomProp("categoryId", String.valueOf(sdkVideoInfo.getCid()))
                .addCustomProp("realVid", sdkVideoInfo.getVidByLangDes(sdkVideoInfo.getDefaultLangDes()))
                .addCustomProp("langCode", sdkVideoInfo.getCurLangCode())
                .setClient(client)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setDuration(duration)
                .setScene(scence)
                .setVid(sdkVideoInfo.getVid())
                .setShowId(sdkVideoInfo.getShowId())
                .setShowTitle(sdkVideoInfo.getShowName())
                .setTitle(sdkVideoInfo.getTitle())
                .setDefinition(finalDefinition.mQuality)
                .setDefinitionName(finalDefinition.mDefinition)
                .setProgress(startPos)
                .setPlayUrl(projUri)
                .setQuality(finalDefinition.mQuality)
                .setSdkVideoInfo(sdkVideoInfo.getSdkVideoInfo());

        // DRM details are added only when getDrmType returns something other than -1 for the
        // chosen quality.
        int drmType = DrmUtils.getDrmType(sdkVideoInfo.getSdkVideoInfo(), finalDefinition.mQuality);
        if (drmType != -1) {
            DrmUtils.appendDrmCopyright(request, sdkVideoInfo.getSdkVideoInfo(), finalDefinition.mQuality);
            request.setDrmType(drmType);
        }

        // Timing marks from the play trace are carried in the request so the bridge can report
        // them.
        if (DlnaTrack.getInst().getPlayTrack() != null) {
            request.setUtStartTime(DlnaTrack.getInst().getPlayTrack().startPlayTime);
            request.setUtGetExtraMediaInfoTime(DlnaTrack.getInst().getPlayTrack().getExtraMediaInfoTime);
        }
        // Both results clear mIsHurling on the main thread, so track updates are accepted again.
        // On success tracking is restarted so the view follows the new playback.
        mDeviceBridge.start(request, new HurlScreenCallback() {
            @Override
            public void onSuccess(String s) {
                if (isUIControllerValidate())
                    mPlayControlView.sendHurlUT("motou_pair_play_succeed");

                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsHurling = false;
                            if (isUIControllerValidate()) {
                                mPlayControlView.updateCommonInfo(mDeviceBridge.req());
                                mPlayControlView.onPlayReqResult(0);
                            }
                            startTrack();
                        }
                    });

                    if (isUIControllerValidate())
                        DlnaTrack.getInst().playTrackSetAVTransportSucceed(request.getUtRetryTime());
            }

            @Override
            public void onFail(String s, final int errorCode) {
                // Failures are appended to the first-hurl UT log with the current client, then
                // reported to the view and to the play trace.
                String msg = DateUtil.dateToString(new Date()) + " client=" + getCurrentClient();
                // IFirstHurlScreenUT
                SupportApiBu.api().firstHurlScreenUT().appendEvent(msg + String.format(" ] error=[-105] subError=[%d]//", errorCode));

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        if (isUIControllerValidate()) {
                            mPlayControlView.onPlayReqResult(errorCode);
                        }
                    }
                });

                DlnaTrack.getInst().playTrackSetAVTransportError(localDevice, request.getUtRetryTime(), errorCode);
            }
        });
        // Recorded right after the start call, using the URL and metadata time the request holds
        // at that point.
        DlnaTrack.getInst().playTrackSetAVTransport(request.getPlayUrl(), request.getUtCreatePlayMetaDataTime());
    }

    /**
     * Picks the first available stream: the last chosen quality, then HD, SD, LC, HD2 and HD3.
     * Example: last quality not offered but HD offered gives HD. When none is offered, HD2 is
     * returned even though that stream is missing.
     */
    public UpsPublic.Definition getDefinition(SdkVideoInfoWrapper sdkVideoInfo) {
        UpsPublic.Definition definition = UpsPublic.Definition.HD2;
        int quality = DefinitionMgr.getInst().getLastDefinition();
        if (quality == -1) {
            definition = UpsPublic.Definition.HD2;
        }
        if (sdkVideoInfo.containPlayStream(quality)) {
            definition = UpsApiBu.api().getDefinitionByQuality(quality);
        } else if (sdkVideoInfo.containPlayStream(UpsPublic.Definition.HD.mQuality)) {
            definition = UpsPublic.Definition.HD;
        } else if (sdkVideoInfo.containPlayStream(UpsPublic.Definition.SD.mQuality)) {
            definition = UpsPublic.Definition.SD;
        } else if (sdkVideoInfo.containPlayStream(UpsPublic.Definition.LC.mQuality)) {
            definition = UpsPublic.Definition.LC;
        } else if (sdkVideoInfo.containPlayStream(UpsPublic.Definition.HD2.mQuality)) {
            definition = UpsPublic.Definition.HD2;
        } else if (sdkVideoInfo.containPlayStream(UpsPublic.Definition.HD3.mQuality)) {
            definition = UpsPublic.Definition.HD3;
        }
        return definition;
    }

    public void startTrack() {
        // Nothing starts without a connected client; only the log line runs.
        DeviceClient curClient = getCurrentClient();
        if (curClient != null)
            mDeviceBridge.startTrackPlayStatus(curClient.getDeviceUuid());
        LogEx.i(TAG, "startTrack client:" + (curClient == null ? "NULL" : curClient.getName()));
    }

    public void stopTrack() {
        mDeviceBridge.stopTrackPlayStatus();
        LogEx.i(TAG, "stopTrack");
    }

    private PayInfo getPayInfoTrialPlaying(SdkVideoInfo sdkVideoInfo){
        return VideoUtils.getPayInfo(sdkVideoInfo, "trial_playing");
    }

    /**
     * The device uuid is tried first and the ip only when there is no uuid; null is returned when
     * there is no selected device or the bridge knows neither.
     */
    public DeviceClient getCurrentClient() {
        DeviceClient client = null;
        LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();
        if (localDevice != null) {
            if (!TextUtils.isEmpty(localDevice.uuid)) {
                client = mDeviceBridge.getDeviceByUuid(localDevice.uuid);
            } else if (!TextUtils.isEmpty(localDevice.ip)) {
                client = mDeviceBridge.getDeviceByIP(localDevice.ip);
            }
        }
        return client;
    }

    /**
     * Connects only when the selected device is usable and the bridge has no client for it; with a
     * known client nothing is done. With no usable device the connector stops and the view goes
     * IDLE.
     */
    public void checkStartDLNAConnect() {
        LocalDevPublic.LocalDevice curLocalDevice = getCurrentLocalDev();
        if (curLocalDevice == null  || (TextUtils.isEmpty(curLocalDevice.uuid) && TextUtils.isEmpty(curLocalDevice.ip))) {
            LogEx.w(TAG, "checkStartDLNAConnect device is null!");
            checkUpdateDeviceTitle();
            ControllerDlnaConnector.getInstance().stop();
            if (isUIControllerValidate()) {
                mPlayControlView.stopCapture();
                mPlayControlView.setPlayState(PlayStateManager.State.IDLE);
            }
            return;
        }
        DeviceClient deviceClient = null;
        if (!TextUtils.isEmpty(curLocalDevice.uuid))
            deviceClient = mDeviceBridge.getDeviceByUuid(curLocalDevice.uuid);
        else if (!TextUtils.isEmpty(curLocalDevice.ip))
            deviceClient = mDeviceBridge.getDeviceByIP(curLocalDevice.ip);
        if (deviceClient == null) {
            ControllerDlnaConnector.getInstance().startConnectDevice(curLocalDevice, this);
            mDLNAConnecting = true;
            if (isUIControllerValidate()) {
                mPlayControlView.setDeviceTitleStateIcon(true, true);
            }
            LogEx.i(TAG, "checkStartDLNAConnect startConnectDevice!");
        }
    }

    /**
     * Three cases: a known client clears the state icon; a selected device without a client sets
     * IDLE and shows the failure icon unless a connection is pending; no device at all clears the
     * icon and sets IDLE.
     */
    private void checkUpdateDeviceTitle() {
        if (isUIControllerValidate()) {
            mPlayControlView.checkDevConnectState(false);
            mPlayControlView.updateDeviceTitle();
        }

        if (getCurrentClient() != null) {
            if (isUIControllerValidate())
                mPlayControlView.setDeviceTitleStateIcon(false, false);
        } else if (getCurrentLocalDev() != null) {
            if (isUIControllerValidate()) {
                mPlayControlView.setPlayState(PlayStateManager.State.IDLE);
                if (!mDLNAConnecting) {
                    mPlayControlView.setDeviceTitleStateIcon(true, false);
                }
            }
        } else {
            if (isUIControllerValidate()) {
                mPlayControlView.setDeviceTitleStateIcon(false, false);
                mPlayControlView.setPlayState(PlayStateManager.State.IDLE);
            }
        }
    }

    /**
     * Shows history only when no video is current. Without a client the history for the selected
     * device uuid is queried directly and the launch is recorded as failed. With a client its play
     * status is asked first, and history is loaded only when the device is stopped.
     */
    private void checkLoadHistory() {
        if (getCurrentVideoInfo() != null) {
            hideLoading();
        } else {
            final LocalDevPublic.LocalDevice curLocalDevice = getCurrentLocalDev();
            final DeviceClient curDlnaClient = getCurrentClient();

            String uuid = null;
            if (curDlnaClient == null) {
                uuid = curLocalDevice == null ? null : curLocalDevice.uuid;
            } else {
                uuid = curDlnaClient.getDeviceUuid();
            }
            if (TextUtils.isEmpty(uuid)) {
                hideLoading();
            } else {
                if (curDlnaClient == null) {
                    HistoryManager.getInstance().query(uuid, 1, mHistoryQueryListener);
                    DlnaTrack.getInst().launchTrackFail(curLocalDevice, -1);
                } else {
                    final String s = uuid;
                    mDeviceBridge.getPlayStatus(uuid, new PlayStatusCallback() {
                        @Override
                        public void onSucceed(String udn, PlayStatus playStatus) {
                            // Play status for a different device than the one asked about is
                            // ignored, loading included.
                            if (TextUtils.equals(udn, s)) {
                                hideLoading();
                                int transportState = playStatus.getTransportInfo().getTransportState();
                                if (transportState == 1) {
                                    LogEx.i(TAG, "query history, play status stopped");
                                    HistoryManager.getInstance().query(curDlnaClient.getDeviceUuid(), 1, mHistoryQueryListener);
                                }

                                DlnaTrack.getInst().launchTrackSucceed(curLocalDevice, playStatus.getTransportInfo().getTransportState());
                            }
                        }

                        @Override
                        public void onFail(String udn, int errorCode) {
                            // When the play status cannot be read the history is loaded anyway, so
                            // the user still sees something.
                            LogEx.i(TAG, "query history, get play status fail, errorCode:" + errorCode);
                            HistoryManager.getInstance().query(s, 1, mHistoryQueryListener);
                            hideLoading();
                            DlnaTrack.getInst().launchTrackFail(curLocalDevice, errorCode);
                        }
                    });
                }
            }
        }
    }

    private void hideLoading() {
        if (isUIControllerValidate())
            mPlayControlView.showPlayLoading(false);
    }

    /**
     * Needs mSdkVideoInfoWrapper to be set, since two branches read it. If the vid is empty or
     * equals realVid the UPS default language is used; a different realVid gives that realVid's
     * language; no realVid derives realVid from the pending language code.
     */
    private void setCurrentLanguage(SdkVideoInfo sdkVideoInfo) {
        if (mCurVideoInfo != null) {
            if (TextUtils.isEmpty(mCurVideoInfo.vid) || mCurVideoInfo.vid.equals(mCurVideoInfo.realVid))
                mNewLangCode = sdkVideoInfo.getCurrentLanguageCode();
            else if (!TextUtils.isEmpty(mCurVideoInfo.realVid))
                mNewLangCode = mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideoInfo.realVid);
            else
                mCurVideoInfo.realVid = mSdkVideoInfoWrapper.getVidByLangCode(mNewLangCode);
        }

        // The UPS default language also applies when no code was found, when the code is
        // "default", or when the video has only one language.
        if (TextUtils.isEmpty(mNewLangCode) || "default".equals(mNewLangCode) || !mSdkVideoInfoWrapper.hasMultiLang()) {
            mNewLangCode = sdkVideoInfo.getCurrentLanguageCode();
        }
    }

    /**
     * handle track meta data
     *
     * @param mediaInfo
     * @param isLive
     */

    private void handleTrackMediaInfo(MediaInfo mediaInfo, boolean isLive) {
        // get last time media info
        MediaInfo lastMediaInfo = mTrackMediaInfo;
        // validate media info
        if ((lastMediaInfo == null || !lastMediaInfo.equals(mediaInfo)) && !TextUtils.isEmpty(mediaInfo.getCurrentUri())) {
            // Handles a media change reported by tracking; updates whose media equals the last
            // accepted one, or that carry no URI, are skipped. The info is stored only while the
            // view is valid, so without a view each update is handled again.
            AppSourceMgr.ClientApp clientApp = AppSourceMgr.getClientName(mediaInfo.getCurrentUri());
            boolean isValidateUI = isUIControllerValidate();
            String title = null;
            // 优酷
            if (clientApp == AppSourceMgr.ClientApp.YOUKU) {
                handleYoukuTrackMediaInfo(mediaInfo, isLive);
                title = mediaInfo.getTitle();
            } else {
                // not youku
                if (clientApp == AppSourceMgr.ClientApp.TECENT)
                    title = null;
                else
                    title = mediaInfo.getTitle();
                if (!isValidateTitle(title))
                    title = null;

                handle3thdTrackMediaData(clientApp, mediaInfo, title);
                // Media from other client apps is keyed by its URI with an empty vid, so a URI
                // change counts as a new video and reloads the info without a UPS request.
                if (setCurrentVideoInfo(new VideoInfo("", mediaInfo.getCurrentUri()))) {
                    loadCurrentVideoInfo(false);
                    if (isValidateUI)
                        mPlayControlView.showHisPic(null);
                }
            }

            // ui
            if (isValidateUI) {
                mPlayControlView.updateSourceInfo(clientApp);
                mPlayControlView.showVideoTitle(title);
                mTrackMediaInfo = mediaInfo;
            }
        }
    }


    /**
     * Live YOUKU media gets a bare tracking request without vid, duration or progress. Otherwise
     * the vid comes from the media info, or from the URI's vid parameter, and the URI's type
     * parameter later picks the definition name.
     */
    private void handleYoukuTrackMediaInfo(MediaInfo mediaInfo, boolean isLive) {
        boolean isValidateUI = isUIControllerValidate();
        if (isLive) {
            if (setCurrentVideoInfo(new VideoInfo("", mediaInfo.getCurrentUri())) && isValidateUI)
                mPlayControlView.showHisPic(null);

            HurlRequest hurlRequest = new HurlRequest();
            hurlRequest.setClient(getCurrentClient())
                    .setPlayUrl(mediaInfo.getCurrentUri())
                    .setTitle(mediaInfo.getTitle())
                    .setVid("")
                    .setShowId("")
                    .setDuration(0L)
                    .setProgress(0L)
                    .setScene(DevProject.DevProjScene.TRACKING)
                    .setDefinitionName("");
            mDeviceBridge.setCurRequest(hurlRequest);
            if (isUIControllerValidate())
                mPlayControlView.updateCommonInfo(hurlRequest);
        } else {
            String realvid = null;
            String type = null;
            try {
                // Example: a URI ending in "?vid=abc&type=t1" gives realvid "abc" and type "t1"; a
                // URI that fails to parse leaves both null.
                Uri parse = Uri.parse(mediaInfo.getCurrentUri());
                realvid = parse.getQueryParameter("vid");
                type = parse.getQueryParameter("type");
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }

            String s = !TextUtils.isEmpty(mediaInfo.getvId()) ? mediaInfo.getvId() : realvid;
            LogEx.i(TAG, "handleYoukuTrack vid :" + s + " type:" + type + ",realVid="+realvid);
            VideoInfo info = new VideoInfo(s);
            info.realVid = realvid;
            setRealVid(realvid);
            // A new video reloads its info with a UPS request so languages and definitions match
            // the projected media.
            if (setCurrentVideoInfo(info)) {
                loadCurrentVideoInfo(true);
                if (isValidateUI)
                    mPlayControlView.showHisPic(null);
            }
            // Runs every time the media info is accepted, not only when the video changed, so the
            // bridge's request is rebuilt from UPS each time.
            resumeProjControl(mediaInfo.getCurrentUri(), s, type, realvid, mediaInfo.getMediaDuration());
        }
    }

    /**
     * Media from other client apps has no UPS info, so languages and trial are cleared and the
     * bridge gets a tracking request holding only the URL, title and duration.
     */
    private void handle3thdTrackMediaData(AppSourceMgr.ClientApp clientAPP, MediaInfo mediaInfo, String title) {
        mSdkVideoInfoWrapper = null;
        if (isUIControllerValidate()) {
            mPlayControlView.setLanguages(mSdkVideoInfoWrapper);
            mPlayControlView.showTrial(null);
        }
        HurlRequest hurlRequest = new HurlRequest();
        hurlRequest.setClient(getCurrentClient())
                .setPlayUrl(mediaInfo.getCurrentUri())
                .setTitle(title)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setVid("")
                .setShowId("")
                .setDuration(mediaInfo.getMediaDuration())
                .setProgress(0L)
                .setScene(DevProject.DevProjScene.TRACKING)
                .setDefinitionName("");
        mDeviceBridge.setCurRequest(hurlRequest);
        if (isUIControllerValidate())
            mPlayControlView.updateCommonInfo(hurlRequest);
    }

    /**
     * Rebuilds the bridge's request for media that was already playing when tracking started, and
     * tells the view whether it looks like a trial.
     */
    private void resumeProjControl(final String url, final String vid, final String type, final String realVid, final long duration) {
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoUrlInfo(SdkVideoInfo sdkVideoInfo) {
                // 可能正常完毕，可能是预览帧
                int delta = TextUtils.equals(vid, realVid) ? ONE_MINITUE : TEN_MINITUE;

                // Example: a tracked duration of 120000 ms against a UPS duration of 2700000 ms
                // differs by 2580000, above both windows, so it is a trial. A null UPS result also
                // counts as a trial.
                boolean isTrial = sdkVideoInfo == null || Math.abs(duration - sdkVideoInfo.getDuration()) > delta;
                // 视频长度一致才认为是正常播放；若仍有预览信息，用播放时长修正预览时长
                if (!isTrial && sdkVideoInfo.getTrial() != null)
                    sdkVideoInfo.getTrial().time = "" + duration / 1000;

                trackStartProj(sdkVideoInfo, url, type, realVid);
                if (isUIControllerValidate())
                    mPlayControlView.resumeProjControlSuccess(sdkVideoInfo, isTrial);
            }

            @Override
            public void onVideoInfoFail(VideoRequestError error) {
                // This error code still carries video info, so the tracking request is built from
                // it before the failure is reported.
                if (error != null && error.getErrorCode() == -3007 && error.getVideoInfo() != null) {
                    trackStartProj(error.getVideoInfo(), url, type, realVid);
                }
                if (isUIControllerValidate())
                    mPlayControlView.resumeProjControlFail(error);
            }
        });
    }

    /**
     * The trial time is taken as seconds here and scaled to milliseconds: "300" gives 300000. The
     * language code comes from the wrapper when one is held, otherwise it is "".
     */
    private void trackStartProj(SdkVideoInfo sdkVideoInfo, String url, String type, String realVid) {
        int duration = 0;
        if (sdkVideoInfo.getTrial() != null)
            duration = Integer.parseInt(sdkVideoInfo.getTrial().time) * 1000;
        else
            duration = sdkVideoInfo.getDuration();
        // The definition name comes from the URI's type parameter rather than from the streams in
        // the UPS result.
        String definition = UpsApiBu.api().getDefinitionByType(type);

        String s = "";
        if (mSdkVideoInfoWrapper != null)
            s = mSdkVideoInfoWrapper.getCurLangCode();

        HurlRequest request = new HurlRequest();
        request.addCustomProp("showVideoType", sdkVideoInfo.getShowVideoType())
                .addCustomProp("category", sdkVideoInfo.getShowCategory())
                .addCustomProp("categoryId", String.valueOf(sdkVideoInfo.getCid()))
                .addCustomProp("realVid", realVid)
                .addCustomProp("langCode", s)
                .setClient(getCurrentClient())
                .setPlayUrl(url)
                .setTitle(sdkVideoInfo.getTitle())
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setVid(sdkVideoInfo.getVid())
                .setShowId(sdkVideoInfo.getShowId())
                .setDuration(duration)
                .setProgress(0L)
                .setScene(DevProject.DevProjScene.TRACKING)
                .setDefinitionName(definition)
                .setSdkVideoInfo(sdkVideoInfo);
        mDeviceBridge.setCurRequest(request);
        if (isUIControllerValidate())
            mPlayControlView.updateCommonInfo(request);
    }

    /**
     * The presenter is created once with this controller as its IProgrammeDetail and re-pointed at
     * each new vid; the old connectivity listener is dropped before a new one is registered so
     * only one stays active.
     */
    private void loadNextVideo(String vid) {
        if (mPresenter == null)
            mPresenter = new ProgrammePresenter(this);
        mPresenter.unregisterConnectivityListenerIf();
        mPresenter.setVid(vid);
        mPresenter.registerConnectivityListener();
    }

    /**
     * listeners
     */
    private TrackPlayStatusCallback mTrackPlayStatusListener = new TrackPlayStatusCallback() {

        // Processes each status update in order: completion flag, client filter, in-flight skip,
        // empty-URI handling, duration sanity, live detection, media handling, progress, auto-next
        // and the UI play state. Transport states are those of the bridge's comment, with 200
        // added locally for completion.
        @Override
        public void onTrackPlayStatus(String udn, PlayStatus playStatus) {
            // transport states: 1 stopped, 2 playing, 3 transitioning, 4 paused; 200 marks completion
            boolean isValidateUI = isUIControllerValidate();
            DeviceClient client = getCurrentClient();
            LocalDevPublic.LocalDevice localDevice = getCurrentLocalDev();

            boolean isComplete = false;
            // The completion flag is taken and cleared on every stopped update before the client
            // filter, so a stopped update from another device also clears it.
            if (playStatus.getTransportInfo().getTransportState() == 1) {
                isComplete = mWillComplete;
                mWillComplete = false;
            }
            // An empty udn is taken as the current client; updates from other devices also reset
            // the stored media so the next matching update is processed again.
            if (client == null
                    || (!TextUtils.isEmpty(udn) && !udn.equals(client.getDeviceUuid()))) {
                // ignore data of other clients
                mTrackMediaInfo = null;
                return;
            }
            // While a start request is in flight the update is dropped entirely, without hiding
            // loading or recording success.
            if (mIsHurling) {
                return;
            }

            DlnaTrack.getInst().playTrackSucceed(localDevice);
            hideLoading();

            int newTransportState = playStatus.getTransportInfo().getTransportState();
            boolean transportStateValid = true;
            boolean isLive = false;

            // A stopped device with no URI has nothing to show. If the current video came from
            // history the history view is kept by returning; otherwise the state is marked invalid
            // so the saved progress is shown.
            if (newTransportState == 1
                    && TextUtils.isEmpty(playStatus.getMediaInfo().getCurrentUri())) {
                if (getCurrentVideoInfo() != null && getCurrentVideoInfo().historyItem != null) {
                    LogEx.i(TAG, "onTrackPlayStatus uri empty, show history");
                    return;
                }
                transportStateValid = false;
            } else {
                // Any real media clears the history link, so later empty stopped updates no longer
                // return early.
                if (getCurrentVideoInfo() != null)
                    getCurrentVideoInfo().historyItem = null;
            }

            // handle track data
            MediaInfo mediaInfo = playStatus.getMediaInfo();
            long duration = playStatus.getPositionInfo().getTrackDuration();
            long currentProgress = playStatus.getPositionInfo().getRelTime();
            // Durations above 24 hours, such as 90000000 ms, are replaced by the UPS duration or
            // 0; a duration of 1 or less becomes 0, which also turns off the auto-next check
            // below.
            if (duration > 24 * 60 * 60 * 1000) {
                // error duration
                duration = mSdkVideoInfoWrapper != null && mSdkVideoInfoWrapper.getSdkVideoInfo() != null
                        ? mSdkVideoInfoWrapper.getSdkVideoInfo().getDuration() : 0;
            } else if (duration <= 1) {
                duration = 0;
            }

            LogEx.i(TAG, "track isLive : " + mediaInfo.isLive() + " : " + mediaInfo.getProjMode());
            // The media's live flag counts only while playing or paused; a non-empty projMode
            // overrides it in any state, and only "LIVE_WEEX" is then live.
            if (newTransportState == 2 || newTransportState == 4) {
                isLive = mediaInfo.isLive();
            }

            String projMode = mediaInfo.getProjMode();
            if (!TextUtils.isEmpty(projMode)) {
                isLive = "LIVE_WEEX".equals(projMode);
            }
            // The corrected duration is stored on the media before the live branch zeroes the
            // local copy, so handleTrackMediaInfo and resumeProjControl see the track's value.
            mediaInfo.setMediaDuration(duration);
            if (isLive) {
                LogEx.i(TAG, "onTrackPlayStatus islive");
                duration = 0;
                currentProgress = 0;

                // remove current video info
                mediaInfo.setvId(null);
                // Live media has no programme, episode or UPS info, so those are dropped and the
                // view loses the next button, languages, definition and trial.
                mediaInfo.setShowId(null);
                mProgramme = null;
                mCurJujiInfo = null;
                mSdkVideoInfoWrapper = null;

                if (isValidateUI) {
                    mPlayControlView.showPlayNextView(false);
                    mPlayControlView.setLanguages(null);
                    mPlayControlView.setDefinition("");
                    mPlayControlView.showTrial(null);
                }
            }

            handleTrackMediaInfo(mediaInfo, isLive);

            if (isLive) {
                LogEx.i(TAG, "onTrackPlayStatus islive");
            }

            // Real progress is shown only for valid states other than stopped; otherwise the saved
            // mCurProgress and mCurDuration are shown.
            if (isValidateUI) {
                if (transportStateValid && newTransportState != 1) {
                    mPlayControlView.updateProgress(currentProgress, duration);
                } else {
                    mPlayControlView.updateProgress(mCurProgress, mCurDuration);
                }
            }

            // process play next
            long restTime = duration - currentProgress;
            // 最后20秒，准备掉播下一个
            if (duration > 1 && restTime >= 0 && restTime < 20 * 1000) {
                // Each update inside the last 20 seconds reposts the runnable. Example: duration
                // 1800000 and progress 1785000 leave 15000, so it runs after 12000 ms; with 2000
                // left it runs at once.
                mHandler.removeCallbacks(mPlayNextRunnable);
                mWillComplete = true;
                mHandler.postDelayed(mPlayNextRunnable, restTime > 3 * 1000 ? restTime - 3 * 1000 : 0);
                mCountDownToComplete = restTime;
                LogEx.i(TAG, "post next " + restTime);
            } else if (mCountDownToComplete >= 0) {
                // If the countdown was armed but the device now reports stopped with zero duration
                // and progress, playback already ended, so the next episode is started at once.
                if (duration == currentProgress && duration == 0 && newTransportState == 1) {
                    mCountDownToComplete = 0;
                    mHandler.removeCallbacks(mPlayNextRunnable);
                    mHandler.post(mPlayNextRunnable);
                    LogEx.i(TAG, "track already stop, play next");
                } else {
                    LogEx.i(TAG, "track msg change," + duration + "：" + currentProgress);
                }
            }

            boolean hasNext = mCurJujiInfo != null && mCurJujiInfo.nextVideo != null;

            // Completion UI is chosen only when playback ended with no next episode; with a next
            // episode the stop is shown and the runnable takes over.
            if (isComplete && !hasNext)
                newTransportState = 200;

            if (isValidateUI) {
                if (newTransportState == 2) {
                    mPlayControlView.setPlayState(PlayStateManager.State.PLAYING);
                    mPlayControlView.updateDevPlayerStat(DevPlayerStat.PLAYING);
                } else if (newTransportState == 4) {
                    mPlayControlView.setPlayState(PlayStateManager.State.PAUSE);
                    mPlayControlView.updateDevPlayerStat(DevPlayerStat.PAUSED_PLAYBACK);
                } else if (newTransportState == 1) {
                    mPlayControlView.setPlayState(PlayStateManager.State.STOP);
                    mPlayControlView.stopCapture();
                    mPlayControlView.stopSeek();
                } else if (newTransportState == 200) {
                    mPlayControlView.showCompleteUI();
                }
            }
        }

        // PlayErrorHandler decides whether the errors so far mean playback has ended. If it does
        // and the device is not already stopped, the bridge's cached status is marked stopped and
        // the view shows STOP with the saved progress.
        @Override
        public void onTrackError(String udn, int errorCode) {
            LogEx.i(TAG, "onTrackError errorCode:" + errorCode);
            PlayErrorHandler.getInstance().handlePlayError();
            boolean errorStop = PlayErrorHandler.getInstance().isStop();
            if (errorStop && getPlayStat() != PlayStateManager.State.STOP && isUIControllerValidate()) {
                LogEx.i(TAG, "onTrackError process stop");
                PlayStatus playStatus = mDeviceBridge.getPlayStatus();
                if (playStatus != null)
                    playStatus.getTransportInfo().setTransportState(1);
                mPlayControlView.setPlayState(PlayStateManager.State.STOP);
                mPlayControlView.stopCapture();
                mPlayControlView.stopSeek();
                mPlayControlView.updateProgress(mCurProgress, mCurDuration);
            }
        }
    };

    private Runnable mPlayNextRunnable = new Runnable() {
        // Acts only while the countdown is armed, so stopPlay or a manual playNext that reset it
        // turn a still-posted run into a no-op.
        @Override
        public void run() {
            if (mCountDownToComplete >= 0) {
                mCountDownToComplete = -1;
                playNext();
            }
        }
    };

    private LocalDevPublic.DevChangeListener mDevChangeListener = new LocalDevPublic.DevChangeListener() {
        // Any new device selection restarts the controller without a vid, so tracking and history
        // follow the new device; a null device is ignored.
        @Override
        public void onChange(LocalDevPublic.LocalDevice localDevice) {
            if (localDevice == null)
                return;

            LogEx.i(TAG, "mDevChangeListener localDevice change:" + localDevice);
            init(null, null, null, 0);
            if (isUIControllerValidate())
                mPlayControlView.refreshMiraCastStatus();
        }

        @Override
        public void onUpdate(LocalDevPublic.LocalDevice localDevice, int updateType) {
            if (localDevice == null)
                return;
            // update type 1: device version changed
            if (updateType == 1) {
                // Update type 1 triggers the same full restart as a device change; other update
                // types only refresh the device title.
                LogEx.i(TAG, "mDevChangeListener localDevice update version, reload");
                init(null, null, null, 0);
                if (isUIControllerValidate())
                    mPlayControlView.refreshMiraCastStatus();
            } else {
                LogEx.i(TAG, "mDevChangeListener localDevice updateType:" + updateType + " device:" + localDevice);
            }

            if (isUIControllerValidate())
                mPlayControlView.updateDeviceTitle();
        }
    };

    /**
     * Shows the first history record (queries here ask for 1) and makes it the current video with
     * a UPS lookup.
     */
    DBOperatorListener mHistoryQueryListener = new DBOperatorListener() {
        @Override
        public void onResult(DBOperatorResult result) {
            // Once tracking has accepted media, the device's actual playback wins over stored
            // history.
            if (mTrackMediaInfo != null) {
                LogEx.i(TAG, "query history result, mTrackMediaInfo not null, return");
                return;
            }

            HistoryItem historyItem = null;
            if (result != null && result.isSuccess()) {
                List<HistoryItem> historyItems = result.getHistoryItems();
                if (historyItems != null && historyItems.size() > 0) {
                    historyItem = historyItems.get(0);
                    LogEx.i(TAG, "query history success! realVid=" + historyItem.realVid);
                } else {
                    LogEx.i(TAG, "query history empty!");
                }
            } else {
                LogEx.i(TAG, "query history null!");
            }

            if (historyItem != null) {
                if (isUIControllerValidate()) {
                    mPlayControlView.showHisData(historyItem);
                    mPlayControlView.showHisPic(historyItem);
                }

                VideoInfo videoInfo = new VideoInfo(historyItem);
                if (setCurrentVideoInfo(videoInfo)) {
                    loadCurrentVideoInfo(true);
                }
            }
        }
    };

    AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        // On a manual login a VIP user gets HD3 moved to the front of the support list, and the
        // video is replayed with force when the programme marks it not free or the cached quality
        // is HD3. On logout the cached definition is set to Integer.MAX_VALUE and HD3 is removed
        // from the list.
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason emReason) {
            LogEx.i(TAG, "onYkLoginStatChanged " + emReason);
            List<UpsPublic.Definition> supportDefinistionList = getSupportDefinitions();
            if (emReason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN) {
                if (AccountUtils.isVipUser()) {
                    if (supportDefinistionList != null){
                        supportDefinistionList.remove(UpsPublic.Definition.HD3);
                        supportDefinistionList.add(0, UpsPublic.Definition.HD3);
                    }
                }
            }

            VideoInfo curVideo = getCurrentVideoInfo();
            // 手动登陆并且视频不是免费的, 或者缓存的清晰度是HD3, 需要重新播放
            if (emReason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN && ((curVideo != null && mProgramme != null && !mProgramme.isFree(curVideo.vid))
                    || DefinitionMgr.getInst().getCacheQuality() == UpsPublic.Definition.HD3.mQuality)) {
                // Making HD3 the last definition lets getDefinition pick it for the replay when
                // the stream is offered.
                if (curVideo != null && curVideo.isYouku && !TextUtils.isEmpty(curVideo.vid) ) {
                    if (DefinitionMgr.getInst().getCacheQuality() == UpsPublic.Definition.HD3.mQuality)
                        DefinitionMgr.getInst().setLastDefinition(UpsPublic.Definition.HD3.mQuality);
                    // replay current video
                    playByVid(getCurrentClient(), curVideo != null && curVideo.isYouku ? curVideo.vid : "", DevProject.DevProjScene.LASTUSEDEV, true);
                }
            } else if (emReason == AcctykPublic.YkLoginStatChangeReason.LOGOUT) {
                DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
                if (curVideo != null && curVideo.isYouku && !TextUtils.isEmpty(curVideo.vid)) {
                    if (!ListUtil.isEmpty(supportDefinistionList))
                        supportDefinistionList.remove(UpsPublic.Definition.HD3);
                }
            }
        }
    };

    /**
     * Posted 10 seconds after a UPS failure; it only clears mIsHurling so that track updates are
     * accepted again.
     */
    private Runnable mDelayForRetryWhenUPSFailRunnable = new Runnable() {
        @Override
        public void run() {
            mIsHurling = false;
        }
    };

    @Override
    public void onProgrammeSuccess(ProgrammeResult result) {
        LogEx.i(TAG, "onProgrammeSuccess : " + result);
        DlnaTrack.getInst().playTrackMtopSucceed();
        if (result != null) {
            setProgramme(result.model);
        }
    }

    @Override
    public void onProgrammeFail(MtopPublic.MtopErr mtopErr) {
        LogEx.w(TAG, "onProgrammeFail:" + mtopErr);
        DlnaTrack.getInst().playTrackMtopError(mtopErr == null ? -1 : mtopErr.ordinal());
    }

    /**
     * For a YOUKU vid, a programme that lacks the vid is cleared and requested again, while one
     * that has it is reapplied to refresh the episode entry. Other videos get no programme; their
     * play URL is sent to a scheme lookup instead.
     */
    public void loadVideoInfoWhenNoInProgramme(VideoInfo videoInfo) {
        if (videoInfo != null && videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.vid)) {
            JujiInfo info = Utils.findJujiInfo(mProgramme, videoInfo.vid);
            if (info == null) {
                LogEx.i(TAG, "loadVideoInfoWhenNoInProgramme request jujiInfo!");
                setProgramme(null);
                if (mPresenter == null)
                    mPresenter = new ProgrammePresenter(this);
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

        // non-youku source: look up scheme info by play url
        if (videoInfo != null && !videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.playUrl)) {
            SchemeReq req = new SchemeReq();
            final String playUrl = videoInfo.playUrl;
            req.playUrl = playUrl;
            SupportApiBu.api().mtop().sendReq(req, SchemeResult.class, new MtopPublic.IMtopListener<SchemeResult>() {
                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull SchemeResult mtopRespDo,
                        MtopPublic.MtopDataSource emSource) {
                    VideoInfo curVideo = getCurrentVideoInfo();
                    // The scheme result is attached only if the current video still has the same
                    // play URL; a failure is ignored.
                    if (curVideo != null && playUrl.equals(curVideo.playUrl))
                        curVideo.schemeResult = mtopRespDo;
                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
                }
            });
        }
    }

    /**
     * A null title passes, since equalsIgnoreCase(null) is false; only "unknown" and "null" in any
     * case are rejected.
     */
    private boolean isValidateTitle(String title) {
        return UNKNOWN.equalsIgnoreCase(title) || NULL.equalsIgnoreCase(title) ? false : true;
    }

    /**
     * Plays the configured guide video only when a client is connected, the first-hurl session is
     * active, the guide URL is non-empty and does not start with "xxx", and vid equals the
     * configured guide vid. The request uses a fixed 51-second duration.
     */
    private void playDefaultGuide(final String vid) {
        DeviceClient curDlnaClient = getCurrentClient();
        if (curDlnaClient == null) {
            LogEx.w(TAG, "playDefaultGuide fail, curDlnaClient null");
            return;
        }

        String playUrl = SupportApiBu.api().orange().motou().guidePlayUrl;
        if (!SupportApiBu.api().firstHurlScreenUT().isFirst()
                || TextUtils.isEmpty(playUrl) || playUrl.startsWith("xxx"))
            return;
        final String defaultGuideVid = SupportApiBu.api().orange().motou().guideVid;
        if (TextUtils.isEmpty(defaultGuideVid) || !defaultGuideVid.equals(vid))
            return;

        final String title = ResUtils.getString(R.string.vc_guide_default_name);
        HurlRequest request = new HurlRequest();
        request.setClient(curDlnaClient)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setDuration(51 * 1000L)
                .setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setVid(vid)
                .setShowId("")
                .setShowTitle(title)
                .setTitle(title)
                .setDefinition(2)
                .setDefinitionName("")
                .setProgress(0L)
                .setPlayUrl(playUrl)
                .setQuality(2);

        mDeviceBridge.start(request, new HurlScreenCallback () {
            @Override
            public void onSuccess(String udn) {
                // Here the success work, including clearing mIsHurling and restarting tracking, is
                // posted only when the view is valid at callback time.
                if (isUIControllerValidate()) {
                    mPlayControlView.sendHurlUT("motou_pair_play_succeed");

                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsHurling = false;
                            if (isUIControllerValidate()) {
                                mPlayControlView.updateCommonInfo(mDeviceBridge.req());
                                mPlayControlView.onPlayReqResult(0);
                            }
                            startTrack();
                        }
                    });
                }
            }

            @Override
            public void onFail(String udn, final int errorCode) {
                String msg = DateUtil.dateToString(new Date()) + " client=" + getCurrentClient();
                // IFirstHurlScreenUT
                SupportApiBu.api().firstHurlScreenUT().appendEvent(msg + String.format(" ] error=[-105] subError=[%d]//", errorCode));

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        if (isUIControllerValidate()) {
                            mPlayControlView.updateDevPlayerStat(DevPlayerStat.STOPPED);
                            mPlayControlView.onPlayReqResult(errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps the last chosen quality to HD3, HD, SD or LC, and to HD2 for any other value including
     * -1.
     */
    private UpsPublic.Definition getDefaultDefinition() {
        int quality = DefinitionMgr.getInst().getLastDefinition();
        UpsPublic.Definition definition = UpsPublic.Definition.HD2;
        if (quality == UpsPublic.Definition.HD3.mQuality) {
            definition = UpsPublic.Definition.HD3;
        } else if (quality == UpsPublic.Definition.HD.mQuality) {
            definition = UpsPublic.Definition.HD;
        } else if (quality == UpsPublic.Definition.SD.mQuality) {
            definition = UpsPublic.Definition.SD;
        } else if (quality == UpsPublic.Definition.LC.mQuality) {
            definition = UpsPublic.Definition.LC;
        }
        return definition;
    }

    /**
     * view is still attached and valid
     */
    private boolean isUIControllerValidate() {
        // Every view call in this class checks this, because the view can be cleared by destory or
        // stop being valid while callbacks are still arriving.
        return mPlayControlView != null && mPlayControlView.isValid();
    }

    /**
     * Always posts, even on the main thread, so the runnable runs after the current callback
     * returns.
     */
    private void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Adds the Wi-Fi state to msg, appends it to the first-hurl UT log with the given sub code,
     * and sends the UT under the current vid or the configured guide vid. Sub codes used: 1 from
     * tryPlayCurVideo, 2 from playVideo, 3 from playByVid.
     */
    private void sendUTWhenClientDiconnect(VideoInfo curVideo, String msg, int subErrCode) {
        IFirstHurlScreenUT firstUT = SupportApiBu.api().firstHurlScreenUT();

        WifiStateManager wifiStateManager = WifiStateManager.getInstance(LegoApp.ctx());
        StringBuilder sb = new StringBuilder(msg);
        sb.append(" ssid=").append(wifiStateManager.getConnectedSSID());
        sb.append(",wifiIsConnected=").append(wifiStateManager.isWifiConnected());
        sb.append(",wifiIsEnabled=").append(wifiStateManager.isWifiEnabled());
        // IFirstHurlScreenUT
        firstUT.appendEvent(sb.toString() + String.format(" ] error=[-104 subError=[%d]//", subErrCode));

        String vid = SupportApiBu.api().orange().motou().guideVid;
        if (curVideo != null)
            vid = curVideo.vid;
        firstUT.sendUT(vid);
    }

    private BroadcastReceiver mScreenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // On screen off OnePiexlActivity is started in a new task after 500 ms; on screen on
            // the finish action is broadcast so that activity can close.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                LogEx.i(TAG, "screen off");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent(context, OnePiexlActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                    }
                }, 500);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                LogEx.i(TAG, "screen on");
                context.sendBroadcast(new Intent(ACTION_FINISH_ONE_PIEXL_ACTIVITY));
            }
        }
    };
}
