/*
 * Drives a phone-side remote-control page for a video projected to a TV over DLNA. `create` stores
 * the arguments and starts history queries. `onViewCreated` binds views, resolves the selected
 * local device to a DLNA client and registers the projection, IDC, device, Wi-Fi, device-change
 * and login listeners, which `onDestroyView` removes again. The current video lives in
 * `mCurVideo`. `setCurrentVid` resets the preview and loads stream, definition, language and
 * episode data. Projection callbacks then update title, progress and the `PlayStateManager` state.
 * Tracking takes over what the TV already plays by issuing a new projection request, and a
 * screenshot loop over the IDC channel refreshes the preview and saves history thumbnails.
 */
package com.taobao.motou.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.UiVideoBu;
import com.taobao.motou.common.play.ControllerDlnaConnector;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.data.Metadata;
import com.taobao.motou.detail.IProgrammeDetail;
import com.taobao.motou.detail.ProgrammePresenter;
import com.taobao.motou.detail.ProgrammeResult;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.history.DBOperatorListener;
import com.taobao.motou.history.DBOperatorResult;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.history.mtop.SchemeReq;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.biz.WifiStateManager;
import com.taobao.motou.search.R;
import com.taobao.motou.search.result.SRProgramme;
import com.taobao.motou.search.result.SRVideo;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.utils.AccountPermissonMgr;
import com.taobao.motou.utils.AccountUtils;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.dev.util.DrmUtils;
import com.taobao.motou.utils.MetadataParser;
import com.taobao.motou.utils.PhotoSaveUtil;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.upsplayer.module.Trial;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.permission.StdPermissionDeniedUi;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;
import com.yunos.tvhelper.ups.api.UpsApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Also receives episode data from `ProgrammePresenter` through `onProgrammeSuccess`/`onFail`, and
 * connection results from `ControllerDlnaConnector` through `onConnectSucceed`/`onConnectFail`,
 * both of which feed `setCurClient`.
 */
public class ControlFragment extends PageFragment implements IProgrammeDetail, ControllerDlnaConnector.ConnectCallback {
    private final static String TAG = "ControlFragment";
    /**
     * Literal text that a projection request may carry in title, vid or definition; title and
     * definition equal to it are treated as absent, while a vid equal to it is accepted as
     * matching the current video in `onUpdatePlayerAttr`.
     */
    private final static String NULL = "NULL";
    /**
     * `resumeProjControl` allows this much difference (ms) between the tracked duration and the
     * fetched one when vid equals realVid, and `TEN_MINITUE` when they differ.
     */
    private static final int ONE_MINITUE = 60 * 1000;//相差1分钟
    private static final int TEN_MINITUE = 600 * 1000;//相差10分钟
    /**
     * Gap between preview screenshots: each preview response calls `startCapture` with this delay,
     * so a capture runs about every 5 s while playing.
     */
    private static final int CAPTURE_DELAY_TIME = 5000;
    TextView mDeviceTitle;
    View mDeviceTitleWrapper;
    View mDeviceTitleIcon;
    View mDeviceTitleState;
    View mPersonalView;
    View mSearchView;
    View searchTips;

    ImageView mVideoPic;
    TextView mDurationTextView;
    SeekBar mSeekBar;

    TextView mVideoTitle;
    View mVideoTitleSpace;
    TextView mDefinition;
    TextView mLanguage;

    View mDefinitionWrapper;
    View mLanguageWrapper;
    View mControlWrapper;//控制页整体部分
    View mControlOutWrapper;//上下左右外层圆部分（包括空白和圆）

    ImageView mControlDirection;
    ImageView mControlCenter;
    View mMoreWrapper;
    View mCancelWrapper;

    View mScreenCaptureWrapper;
    View mPlayWave;
    TextView mPlayTips;
    TextView mPlayNext;
    TextView mVideoSrcText;
    ImageView mVideoSrcPic;
    ViewGroup mVideoSrcLayout;
    View mTrialWrapper;
    TextView mTrialText;
    TextView mPayText;
    ViewGroup mLoadingWrapper;

    Client mCurClient;
    /**
     * Set once a tracking result with a usable uri arrives; from then on `tryToShowHisData` no
     * longer replaces the page with history data.
     */
    private boolean mHasTrack;//是否已经track过

    //单次播放url相关, 可空
    private VideoInfo mCurVideo;
    /**
     * The video whose definition lists were last loaded by `loadVideoInfo`; the definition button
     * and popup are enabled only while `mCurVideo` equals it, so the lists shown belong to the
     * video on screen.
     */
    private VideoInfo mDefinitionVideo;
    /**
     * Stream info of the latest fetch, used for languages and definitions; reset to null whenever
     * `loadVideoInfo` or `handleOtherTrack` starts, and in `onDestroyView`.
     */
    private SdkVideoInfoWrapper mSdkVideoInfoWrapper;
    /**
     * True for the 3 s after `checkStartDLNAConnect` begins a connect, so that
     * `setCurClient(null)` in that window keeps the spinner instead of switching to the
     * not-connected icon.
     */
    boolean mShowConnecting;
    /**
     * realVid taken from the last tracked stream, handed to the next `updateCommonInfo`, which
     * writes it into the request's custom props and clears it; `onProjExit` also clears it.
     */
    private String mRealVid;

    /**
     * All definitions of the loaded stream, and in the next field the ones the account may play;
     * the login listener adds or removes HD3 in the supported list.
     */
    private List<UpsPublic.Definition> mAllDefinitionList;
    private List<UpsPublic.Definition> mSupportDefinitionList;
    /**
     * Definition text of the active projection request, passed to the definition popup to mark the
     * current choice.
     */
    private String mDefinitionString;

    //节目相关, 可空
    JujiInfo mCurJujiInfo;
    /**
     * Normalised by `setCurDevice`: a device with neither uuid nor ip is stored as null.
     */
    LocalDevPublic.LocalDevice mCurLocalDevice;//上次连接的设备
    /**
     * Latches `tryToPlayFromHisProgress` so the history-based start runs once per fragment.
     */
    private boolean mHasPlayFromHistoryProgres;
    private boolean mViewReady;
    /**
     * Set when the per-vid history query answers, or already in `create` when a progress > 0 was
     * passed in, since no query is needed then.
     */
    private boolean mHistoryProgressReady;
    /**
     * Latched once `tryToShowHisData` has run for the current history cycle; the device-change
     * listener clears it together with the other history flags.
     */
    private boolean mHasShowHis;//是否已经显示过历史,上次的历史或当前最大的历史。后续忽略
    /**
     * Set by `create` when no vid is given but a device with a uuid is selected, so that showing
     * history also starts tracking the TV.
     */
    private boolean mNeedHisTrack;
    private HistoryItem mHistory;
    public SRProgramme mProgramme;

    /**
     * Created lazily by `setCurrentVid` when the episode list lacks the current vid; its result
     * comes back through `onProgrammeSuccess`.
     */
    private ProgrammePresenter mPresenter;
    /**
     * Owns the play/pause/stop state and the seek and volume actions; created in `onViewCreated`
     * before `initDevice`, because `checkStartDLNAConnect` calls it without a null check.
     */
    private PlayStateManager mPlayStateManager;

    /**
     * Set by `mDbOperatorListener` even on failure, so `tryToShowHisData` can go ahead with
     * whatever `mHistory` holds.
     */
    private boolean mHistoryReady;//是否查询过历史进度
    /**
     * `onResume` uses it to skip the device refresh and tracking on the first resume, which
     * `onViewCreated` already covers.
     */
    private boolean mIsFirstResume = true;//第一次加载，用于区分checkDevConnect调用时机
    /**
     * Makes the projection-success event commit at most once per fragment.
     */
    private boolean mHasCheckProjSuccessUt;
    private boolean mGoToBuy;
    /**
     * True while the per-vid history query is pending; during that time `onProjReqStart` leaves
     * title, current video and progress untouched.
     */
    private boolean mIsQueringProgress = false;
    /**
     * Weak, so this field does not keep a closed popup alive; `updateCommonInfo` refreshes the
     * popup's current definition only while it is still shown.
     */
    private WeakReference<DefinitionListPopup> mDefinitionPopup;
    /**
     * Main-looper handler for all delayed work (capture loop, loading timeout, connect timeout,
     * Wi-Fi tip, track retries); the `removeCallbacks` calls depend on reusing the same runnable
     * instances.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the latest history entry of the selected device (queried by uuid with count 1) from
     * `create` and from the device-change listener.
     */
    DBOperatorListener mDbOperatorListener = new DBOperatorListener() {
        @Override
        public void onResult(DBOperatorResult result) {
            mHistoryReady = true;
            if (result == null || !result.isSuccess()) {
                LogEx.i(TAG, "mDbOperatorListener getHistory null!");
            } else {
                final List<HistoryItem> list = result.getHistoryItems();
                if (list != null && list.size() > 0) {
                    // Only the first entry is used, matching the count of 1 in the queries that
                    // use this listener.
                    mHistory = list.get(0);
                    LogEx.i(TAG, "mDbOperatorListener getHistory success! realVid=" +  mHistory.realVid);
                } else {
                    LogEx.i(TAG, "mDbOperatorListener getHistory empty!");
                }
            }
            // Returns early until the view is ready as well; `initData` calls it from the other
            // side, so whichever of the two finishes last shows the history.
            tryToShowHisData();
        }
    };

    /**
     * When the view is ready, a found entry replaces the current video with the history video
     * before playback is attempted.
     */
    DBOperatorListener mHisProgressListener = new DBOperatorListener() {
        @Override
        public void onResult(DBOperatorResult result) {
            // Cleared first so `onProjReqStart` resumes updating the page from the projection
            // request.
            mIsQueringProgress = false;
            mHistoryProgressReady = true;
            if (result == null || !result.isSuccess()) {
                LogEx.i(TAG, "mHisProgressListener getHistory null!");
            } else {
                final List<HistoryItem> list = result.getHistoryItems();
                if (list != null && list.size() > 0) {
                    mHistory = list.get(0);
                    // `setCurrentVid` touches views through `resetVideoInfo`, so the history video
                    // only becomes current here once `initView` has run; before that, `initData`
                    // sets the vid from the arguments.
                    if (mViewReady) {
                        setCurrentVid(new VideoInfo(mHistory));
                    }
                    LogEx.i(TAG, "mHisProgressListener getHistory:" + mHistory);
                } else {
                    LogEx.i(TAG, "mHisProgressListener getHistory empty!");
                }
            }
            // Same rendezvous as `tryToShowHisData`: this call or the one in `initData` does the
            // work, whichever comes second.
            tryToPlayFromHisProgress();
        }
    };

    /**
     * Needs both the view and the device history. It is skipped once tracking has found something
     * and runs only once per cycle. It shows the history title, makes the history entry the
     * current video and seeds `mCurProgress` from the entry's point in seconds (for example "125"
     * gives 125000 ms).
     */
    private void tryToShowHisData() {
        if (!mViewReady || !mHistoryReady) {
            return;
        }
        if (mHasTrack) {
            return;//如果track过，忽略历史记录
        }
        if (mHasShowHis) {
            return;//如果已经显示过，忽略。
        }
        mHasShowHis = true;
        if (mHistory != null) {
            setVideoTitle(mHistory.name);
            final VideoInfo videoInfo = new VideoInfo(mHistory);
            // `setCurrentVid` zeroes `mCurProgress`, so the history position has to be assigned
            // after this call, not before.
            setCurrentVid(videoInfo);
            // A missing or non-numeric point throws and leaves `mCurProgress` at the 0 set just
            // above.
            try {
                mCurProgress = Integer.parseInt(mHistory.point) * 1000;
            } catch (Exception e) {
                //没有进度忽略
            }
        }
        // Asks the TV what it is playing; a tracking result then replaces the history data shown
        // here.
        if (mNeedHisTrack) {
            //有历史，查询到投到最新的一条
            startTrack();
        }

    }

    /**
     * Runs once, after both the view and the per-vid history are ready. A progress argument wins
     * over history (for example 90 gives `mCurProgress` 90000). Otherwise the history entry is
     * attached to the current video and its picture shown. An `isYouku` video with a vid is then
     * projected at the LASTUSEDEV scene, and `playVideo` starts it at `mCurProgress` when the vid
     * still matches.
     */
    private void tryToPlayFromHisProgress() {
        //需要view已经加载和查询到历史，也就是都拿到数据
        if (!mViewReady || !mHistoryProgressReady) {
            return;
        }
        if (mHasPlayFromHistoryProgres) {
            return;
        }
        mHasPlayFromHistoryProgres = true;
        int progressWhenOnCreate = getArguments().getInt("progress");
        if (progressWhenOnCreate > 0) {
            mCurProgress = getArguments().getInt("progress") * 1000;
        } else if (mHistory != null) {
            if (mCurVideo != null) {
                mCurVideo.historyItem = mHistory;
            }
            showHisPic(mHistory);
            try {
                mCurProgress = Integer.parseInt(mHistory.point) * 1000;
            } catch (Exception e) {
                //没有进度忽略
            }
        }
        // Without a resolved client nothing is projected, and this path does not retry, because
        // `mHasPlayFromHistoryProgres` is already set.
        if (mCurVideo != null && mCurVideo.isYouku && !TextUtils.isEmpty(mCurVideo.vid)) {
            if (mCurClient == null) {
                LogEx.w(TAG, "tryToPlayFromHisProgress mCurClient null");
            } else {
                requestVideoInfo(mCurClient, mCurVideo.vid, DlnaPublic.DlnaProjScene.LASTUSEDEV);
            }
        }

    }

    /**
     * Shows a history item's picture in the preview, keeping the current image (or the default) as
     * placeholder so the preview does not flash while loading.
     */
    private void showHisPic(HistoryItem historyItem) {
        if (mVideoPic == null || getContext() == null) {
            return;
        }
        final Drawable placeholder;
        if (mVideoPic.getDrawable() == null) {
            placeholder = getContext().getResources().getDrawable(R.drawable.vc_video_pic_default);
        } else {
            placeholder = mVideoPic.getDrawable();
        }
        if (historyItem != null && !TextUtils.isEmpty(historyItem.imgUrl)) {
            // A path starting with "/" is a local file; memory and disk caches are skipped so each
            // load reads the file as it is on disk now.
            if (historyItem.imgUrl.startsWith("/")) {
                //本地图片文件，不使用缓存
                File file = new File(historyItem.imgUrl);
                Glide.with(getContext()).load(file).centerCrop().dontAnimate().placeholder(placeholder)
                        .skipMemoryCache(true).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(mVideoPic);
            } else {
                Glide.with(getContext()).load(historyItem.imgUrl).centerCrop().dontAnimate().crossFade()
                        .placeholder(placeholder).into(mVideoPic);
            }
        } else {
            // With no image url the preview keeps the placeholder, which is the existing drawable
            // or the default picture.
            mVideoPic.setImageDrawable(placeholder);
        }
    }

    /**
     * Builds the fragment and starts its history work before it is attached. The listeners are
     * fields of the new instance, so results land there and only touch views after `mViewReady`.
     * An empty vid syncs history and then queries the selected device's latest entry. A vid with
     * progress > 0 needs no query. Any other vid queries that vid's history.
     */
    public static ControlFragment create(String vid, String title, String fromPage, int progress,
                                         String realVid) {
        final ControlFragment fragment = new ControlFragment();
        Bundle args = new Bundle();
        args.putString("vid", vid);
        args.putString("title", title);
        args.putString("fromPage", fromPage);
        args.putInt("progress", progress);
        args.putString("realVid", realVid);
        //1. 历史纪录
        //2. VID
        if (TextUtils.isEmpty(vid)) {
            //有历史，查询到投到最新的一条
            final LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();
            // With no usable uuid, no query starts, `mHistoryReady` stays false and
            // `tryToShowHisData` never runs for this instance.
            if (localDevice != null && !TextUtils.isEmpty(localDevice.uuid)) {
                fragment.mNeedHisTrack = true;
                // The query runs after the sync completes, whether or not the sync succeeded.
                HistoryManager.getInstance().syncHistory(new SyncHistoryListener() {
                    @Override
                    public void onComplete(boolean success) {
                        HistoryManager.getInstance().query(localDevice.uuid, 1, fragment.mDbOperatorListener);
                    }
                });
            }
        } else {
            // `mHistoryProgressReady` set here lets `tryToPlayFromHisProgress` run as soon as the
            // view is ready.
            if (progress > 0) {
                //外层已传入进度，无需查询
                fragment.mHistoryProgressReady = true;
            } else {
                // Set before the query starts so `onProjReqStart` defers to the history result.
                fragment.mIsQueringProgress = true;
                HistoryManager.getInstance().query(vid, fragment.mHisProgressListener);
            }
        }
        // Arguments are read later by `initData`, `tryToPlayFromHisProgress` and
        // `onProjReqResult`.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONTROL;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.activity_video_control, container);
    }

    /**
     * Preview screenshot size requested from the TV, both pairs 16:9.
     */
    private int picWidth = 448;
    private int picHeigth = 252;

    /**
     * A density of 2 or more asks for the larger image (density 3.0 gives 672×378, density 1.5
     * gives 448×252); on any error the defaults stay.
     */
    private void initPicSize() {
        try {
            float density = getContext().getResources().getDisplayMetrics().density;
            if (density >= 2) {
                picWidth = 672;
                picHeigth = 378;
            } else {
                picWidth = 448;
                picHeigth = 252;
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The order matters: `initView` sets the view fields and `mViewReady`, `PlayStateManager` must
     * exist before `initDevice` reaches `checkStartDLNAConnect`, and `initData` runs after
     * `initDevice` so a history-based start finds `mCurClient`.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPicSize();
        initView(view);

        // Created before any listener is registered, because listener callbacks call
        // `mPlayStateManager` without a null check.
        mPlayStateManager = new PlayStateManager(this);
        initDevice();
        initData();
        DlnaApiBu.api().proj().registerListener(mDlnaProjListener);
        IdcApiBu.api().idcComm().registerCommListener(iIdcCommListener);
        DevmgrApiBu.api().registerDlnaDevListener(mDlnaDevListener);
        WifiStateManager.getInstance(getContext()).registerWifiStateListener(mWifiStateListener);
        LocalDevApiBu.api().registerDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
        // Pending app update: the dialog's negative button is labelled to postpone to the next
        // day.
        if (UpdateChecker.getInst().shouldShowUpdateDialog()) {
            UpdateUiLogic uiLogic = new UpdateUiLogic((BaseActivity) getActivity());
            uiLogic.setNegativeText(R.string.update_next_day);
            uiLogic.start(true);
        }
    }

    /**
     * A vid argument becomes the current video (with title and realVid from the arguments) and
     * playback from history is attempted; without a vid the device history is shown. Either call
     * returns early if its history result has not arrived yet, and the listener repeats it later.
     */
    private void initData() {
        //1. 历史纪录
        //2. VID
        final String vid = getArguments().getString("vid");
        if (!TextUtils.isEmpty(vid)) {
            setVideoTitle(getArguments().getString("title"));
            // realVid records the language variant to play; `setCurrentLanguage` later derives the
            // language code from it.
            VideoInfo info = new VideoInfo(vid);
            info.realVid = getArguments().getString("realVid");
            setCurrentVid(info);
            tryToPlayFromHisProgress();
        } else {
            tryToShowHisData();
        }
    }

    /**
     * Resolves the DLNA client for the device selected in `LocalDevApiBu`.
     */
    private void initDevice() {
        final LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();
        LogEx.w(TAG, "initDevice localDevice:" + localDevice);
        setCurDevice(localDevice);
    }

    /**
     * Resolves the client for `mCurLocalDevice` in three steps: the shared current client if it is
     * the same device, else the first matching discovered client (made current), else an
     * asynchronous connect whose result arrives in `onConnectSucceed`/`onConnectFail`. With no
     * usable device everything is reset to idle.
     */
    public void checkStartDLNAConnect() {
        if (mCurLocalDevice == null || (TextUtils.isEmpty(mCurLocalDevice.uuid) && TextUtils.isEmpty(mCurLocalDevice.ip))) {
            LogEx.w(TAG, "checkDevConnect device is null!");
            setCurClient(null);
            ControllerDlnaConnector.getInstance().stop();
            stopCapture();
            mPlayStateManager.setState(PlayStateManager.State.IDLE);
            return;
        }
        // `Utils.isSameDevice` decides the match; the shared client is kept as it is when it
        // matches.
        final Client client = DevmgrApiBu.api().getCurrentDlnaClient();
        if (Utils.isSameDevice(client, mCurLocalDevice)) {
            setCurClient(client);
            LogEx.w(TAG, "checkDevConnect is current client!");
            return;
        }
        // Searched once; a match is published as the shared current client so other pages use the
        // same one.
        final List<Client> clientList = DevmgrApiBu.api().getDlnaClient();
        if (clientList != null) {//查找一次
            for (Client item : clientList) {
                if (Utils.isSameDevice(item, mCurLocalDevice)) {
                    DevmgrApiBu.api().setCurrentDlnaClient(item);
                    setCurClient(item);
                    LogEx.w(TAG, "checkDevConnect find onLine!");
                    return;
                }
            }
        }
        // Clears the shared and local client while the connection is pending and shows the spinner
        // in the title.
        ControllerDlnaConnector.getInstance().startConnectDevice(mCurLocalDevice, this);
        mShowConnecting = true;
        DevmgrApiBu.api().setCurrentDlnaClient(null);
        setCurClient(null);
        setDeviceTitleStateIcon(true, true);
        // After 3 s the spinner becomes the not-connected icon if no client has arrived; this
        // timeout only changes the icon and does not cancel the connect.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mShowConnecting = false;
                if (mCurClient == null && mCurLocalDevice != null) {
                    setDeviceTitleStateIcon(true, false);
                }
            }
        }, 3000);
        LogEx.w(TAG, "setCurDevice startConnectDevice!");
    }


    /**
     * Invalid devices become null. On a reference change the connection flag is recomputed. The
     * client lookup then always runs again, and its result (possibly null) is published as the
     * shared current client.
     */
    private void setCurDevice(LocalDevPublic.LocalDevice localDevice) {
        if (localDevice == null || ((TextUtils.isEmpty(localDevice.uuid) && TextUtils.isEmpty(localDevice.ip)))) {
            LogEx.w(TAG, "setCurDevice device is null!");
            localDevice = null;
        }
        // Reference comparison: passing the same object again skips the Wi-Fi check but still
        // re-resolves the client below.
        if (localDevice != mCurLocalDevice) {
            mCurLocalDevice = localDevice;
            checkDevConnectState();
        }
        checkStartDLNAConnect();
        DevmgrApiBu.api().setCurrentDlnaClient(mCurClient);
    }

    /**
     * Stores the client and opens the IDC channel to its IP when none is established; the
     * screenshot loop needs that channel.
     */
    private void setCurClient(Client client) {
        mCurClient = client;
        if (client != null && !IdcApiBu.api().idcComm().isEstablished()) {
            IdcApiBu.api().idcComm().connect(mCurClient.getIp(), IdcPublic.IDC_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        }
        checkDevConnectState();
        refreshDeviceTitle();
        // Title icon: hidden with a client; with a device but no client, the not-connected icon
        // unless the connect spinner is showing; hidden when there is no device. Without a client
        // the play state drops to IDLE.
        if (client != null) {
            setDeviceTitleStateIcon(false, false);
        } else {
            if (mCurLocalDevice != null) {
                if (mPlayStateManager != null) {
                    mPlayStateManager.setState(PlayStateManager.State.IDLE);
                }
                if (!mShowConnecting) {
                    setDeviceTitleStateIcon(true, false);
                }
            } else {
                setDeviceTitleStateIcon(false, false);
                if (mPlayStateManager != null) {
                    mPlayStateManager.setState(PlayStateManager.State.IDLE);
                }
            }
        }
    }


    /**
     * Title source in order: local device display name, client name, then the no-device text; when
     * `mDevConnected` is false a not-connected suffix and a different colour are used.
     */
    private void refreshDeviceTitle() {
        if (mDeviceTitle == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        final String deviceTitle;
        if (mCurLocalDevice != null) {
            deviceTitle = mCurLocalDevice.displayName;
        } else if (mCurClient != null) {
            deviceTitle = mCurClient.getName();
        } else {
            deviceTitle = getResources().getString(R.string.vc_no_device);
        }
        LogEx.i(TAG, "refreshDeviceTitle:" + deviceTitle);
        if (!mDevConnected) {
            mDeviceTitle.setText(deviceTitle + getResources().getString(R.string.vc_not_connect));
            mDeviceTitle.setTextColor(getResources().getColor(R.color.textcolor_device_list_cur));
        } else {
            mDeviceTitle.setText(deviceTitle);
            mDeviceTitle.setTextColor(getResources().getColor(R.color.textcolor_titlebar));
        }
    }

    /**
     * Stops a running animation before replacing the background so the old frame sequence does not
     * keep running; the loading drawable is started only if it is an `AnimationDrawable`.
     */
    private void setDeviceTitleStateIcon(boolean show, boolean isLoading) {
        if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mDeviceTitleState.getBackground()).stop();
        }
        mDeviceTitleState.setBackground(null);
        if (show) {
            mDeviceTitleState.setVisibility(View.VISIBLE);
            if (isLoading) {
                mDeviceTitleState.setBackgroundResource(R.drawable.vc_loading);
                if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDeviceTitleState.getBackground()).start();
                }
            } else {
                mDeviceTitleState.setBackgroundResource(R.drawable.vc_not_connect);
            }
        } else {
            mDeviceTitleState.setVisibility(View.GONE);
        }
    }


    /**
     * Switches the current video and resets everything tied to the old one. It is a no-op for the
     * same reference or an equal `VideoInfo`. Otherwise progress becomes 0, capture stops and the
     * preview resets. Callers that want a start position must set `mCurProgress` after calling
     * this.
     */
    private void setCurrentVid(VideoInfo videoInfo) {
        if (!((mCurVideo == videoInfo) || (videoInfo != null && videoInfo.equals(mCurVideo)))) {
            LogEx.i(TAG, "setCurrentVid:" + (videoInfo == null ? "null" : videoInfo.toString()));
            mCurVideo = videoInfo;
            mCurProgress = 0;
            stopCapture();
            resetVideoInfo();
            // For an `isYouku` vid: loads stream info and looks up the episode in `mProgramme`; if
            // the episode is absent, the programme is cleared and the presenter fetches it for
            // this vid.
            if (videoInfo != null && videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.vid)) {
                loadVideoInfo(videoInfo);
                //节目信息
                final JujiInfo jujiInfo = Utils.findJujiInfo(mProgramme, videoInfo.vid);
                if (jujiInfo == null) {
                    LogEx.i(TAG, "setCurrentVid request jujiInfo!");
                    setProgramme(null);
                    if (mPresenter == null) {
                        mPresenter = new ProgrammePresenter(this);
                    }
                    // Unregistering before registering keeps a single connectivity registration
                    // across repeated vids.
                    mPresenter.unregisterConnectivityListenerIf();
                    mPresenter.setVid(videoInfo.vid);
                    mPresenter.registerConnectivityListener();
                } else {
                    setProgramme(mProgramme);
                    LogEx.i(TAG, "setCurrentVid has jujiInfo!");
                }
            } else {
                setProgramme(null);
            }
            // Other videos with a play url get a scheme lookup, later used by `startProj` to open
            // a third-party app.
            if (videoInfo != null && !videoInfo.isYouku && !TextUtils.isEmpty(videoInfo.playUrl)) {
                final SchemeReq req = new SchemeReq();
                final String playUrl = videoInfo.playUrl;
                req.playUrl = playUrl;
                SupportApiBu.api().mtop().sendReq(req, SchemeResult.class, new MtopPublic.IMtopListener<SchemeResult>() {
                    @Override
                    public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                        //ignore
                    }

                    @Override
                    public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull SchemeResult model, MtopPublic.MtopDataSource source) {
                        // Stored only if the current video still has the same play url, so a late
                        // answer for an earlier video is dropped.
                        if (mCurVideo != null && playUrl.equals(mCurVideo.playUrl)) {
                            mCurVideo.schemeResult = model;
                        }
                    }
                });
            }
        }
    }

    /**
     * Preview from the new video's history item or the default picture; trial banner, next-episode
     * button and duration are hidden and the seek bar returns to 0.
     */
    private void resetVideoInfo() {
        if (mCurVideo != null) {
            showHisPic(mCurVideo.historyItem);
        } else {
            mVideoPic.setImageResource(R.drawable.vc_video_pic_default);
        }
        showTrial(null);
        mPlayNext.setVisibility(View.GONE);
        mDurationTextView.setVisibility(View.GONE);
        mSeekBar.setProgress(0);
    }

    /**
     * Fetches stream info for a newly current video to fill language and definition data. The
     * language row is hidden until the answer arrives. A success is applied only if `mCurVideo`
     * still equals the requested video. Success and failure both post `checkDefinitionClickable`
     * to the main handler. Answers after the fragment is detached (`getContext` null) are ignored.
     */
    private void loadVideoInfo(final VideoInfo videoInfo) {
        // Cleared first, so the language row and the definition button reflect no data until the
        // new answer arrives.
        mSdkVideoInfoWrapper = null;
        setLanguage(mSdkVideoInfoWrapper);
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), videoInfo.vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoInfoFail(VideoRequestError error) {
                if (getContext() != null) {
                    LogEx.i("", "setCurrentVid onVideoInfoFail error:" + error);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkDefinitionClickable();
                        }
                    });
                }
            }

            @Override
            public void onVideoUrlInfo(SdkVideoInfo videoUrlInfo) {
                if (getContext() != null) {
                    LogEx.w("", "setCurrentVid onVideoUrlInfo");
                    // An answer for a video that is no longer current is not stored, but the
                    // definition button state is still re-checked below.
                    if (mCurVideo == null || !mCurVideo.equals(videoInfo)) {
                        //如果不是同一个，是旧的返回
                    } else {
                        // `setCurrentLanguage` reads `mSdkVideoInfoWrapper`, so the wrapper must
                        // be assigned first; it then computes `mNewLangCode`, which is pushed back
                        // into the wrapper.
                        mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(videoUrlInfo);
                        setCurrentLanguage(videoUrlInfo);
                        mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);
                        List<UpsPublic.Definition> supportDef = UpsApiBu.api().getSupportDefinitionList(videoUrlInfo);
                        List<UpsPublic.Definition> allDef = UpsApiBu.api().getAllDefinitionList(videoUrlInfo);
                        mDefinitionVideo = videoInfo;
                        mAllDefinitionList = allDef;
                        mSupportDefinitionList = supportDef;
                        setLanguage(mSdkVideoInfoWrapper);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkDefinitionClickable();
                        }
                    });

                }
            }
        });
    }

    /**
     * Also re-derives the episode of the current vid; the next button shows only when that episode
     * has a `nextVideo`.
     */
    private void setProgramme(SRProgramme programme) {
        mProgramme = programme;
        mCurJujiInfo = Utils.findJujiInfo(mProgramme, mCurVideo == null ? null : mCurVideo.vid);
        if (mCurJujiInfo != null && mCurJujiInfo.nextVideo != null) {
            mPlayNext.setVisibility(View.VISIBLE);
        } else {
            mPlayNext.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes every registration made in `onViewCreated` and stops the screenshot loop and the
     * connector.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a return from the purchase flow after the view is gone does not open the
        // purchase dialog.
        mGoToBuy = false;
        stopCapture();
        WifiStateManager.getInstance(getContext()).unregisterWifiStateListener(mWifiStateListener);
        DlnaApiBu.api().proj().unregisterListenerIf(mDlnaProjListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(iIdcCommListener);
        DevmgrApiBu.api().unregisterDlnaDevListener(mDlnaDevListener);
        LocalDevApiBu.api().unregisterDevChangeListener(mDevChangeListener);
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        if (mPresenter != null) {
            mPresenter.unregisterConnectivityListenerIf();
        }
        ControllerDlnaConnector.getInstance().stop();
        mSdkVideoInfoWrapper = null;
    }

    /**
     * Resumed state gates the capture loop and the Wi-Fi tip.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Returning from the purchase flow asks whether the purchase succeeded; "yes" re-projects
        // the current video.
        if (mGoToBuy) {
            mGoToBuy = false;
            showResultOfBuy();
        }
        isResume = true;
        ControllerDlnaConnector.getInstance().onResume();
        // On later resumes the title is refreshed, and tracking restarts when nothing is being
        // projected.
        if (!mIsFirstResume) {
            refreshDeviceTitle();// 一次返回来刷新设备
            if (DlnaApiBu.api().proj().stat() == DlnaPublic.DlnaProjStat.IDLE) {
                startTrack();
            }
        }
        // The search tip is shown on first use only; the Wi-Fi tip check may also start the
        // delayed track retries.
        checkShowSearchTips();
        showWifiInfoIfNeed(false);
        mIsFirstResume = false;
    }

    /**
     * `isResume` false makes `startCapture` refuse, so the loop cannot restart while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        stopCapture();
        ControllerDlnaConnector.getInstance().onPause();
    }

    /**
     * The screenshot button is usable (alpha 1) only while the IDC channel is established; a
     * disconnect stops the loop and dims it to 0.3.
     */
    private final IdcPublic.IIdcCommListener iIdcCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            LogEx.i(TAG, "iIdcCommListener onEstablished");
            mIsIdcOk = true;
            mScreenCaptureWrapper.setClickable(true);
            mScreenCaptureWrapper.setAlpha(1.0f);
        }

        @Override
        public void onDisconnected() {
            LogEx.i(TAG, "iIdcCommListener onDisconnected");
            mIsIdcOk = false;
            stopCapture();
            mScreenCaptureWrapper.setClickable(false);
            mScreenCaptureWrapper.setAlpha(0.3f);
        }
    };

    /**
     * Mirrors the resumed state; checked by `startCapture`, `showWifiInfoIfNeed` and the
     * screenshot-save toast.
     */
    private boolean isResume = false;
    /**
     * Set by the IDC listener's established/disconnected callbacks.
     */
    private boolean mIsIdcOk = false;
    /**
     * Schedules one preview capture after `delayTime` ms. Returns false when paused, when IDC is
     * not ready (starting a connect if a client is known), or when nothing is projected. Returns
     * true when a capture is scheduled or already pending. The PLAYING branch stores the result in
     * `isStartCapture`, so a refused start is retried on the next PLAYING status.
     */
    boolean startCapture(long delayTime) {
        if (!isResume) {
            return false;
        }
        if (!mIsIdcOk) {
            return false;
        }
        // Both the listener flag and the live channel state must agree; the connect started here
        // lets a later call succeed.
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            if (mCurClient != null) {
                IdcApiBu.api().idcComm().connect(mCurClient.getIp(), IdcPublic.IDC_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
            }
            return false;
        }

        // An idle projection has nothing on screen to capture.
        if (DlnaApiBu.api().proj().stat() == DlnaPublic.DlnaProjStat.IDLE) {
            LogEx.i(TAG, "startCapture not Proj return");
            return false;
        }
        // Reported as started, so the caller does not retry while one capture is already queued.
        if (isWaitingCapture) {
            LogEx.i(TAG, "startCapture isWaitingCapture return");
            return true;
        }
        LogEx.i(TAG, "startCapture delayTime:" + delayTime);
        isWaitingCapture = true;
        // Removing first keeps at most one pending capture on the handler.
        mHandler.removeCallbacks(mCaptureRunnable);
        mHandler.postDelayed(mCaptureRunnable, delayTime);
        return true;
    }

    /**
     * Ends the capture loop: the pending run is dropped and both flags reset so the next PLAYING
     * status may start it again.
     */
    void stopCapture() {
        LogEx.i(TAG, "stopCapture");
        mHandler.removeCallbacks(mCaptureRunnable);
        isStartCapture = false;
        isWaitingCapture = false;
        // Outstanding screenshot requests of both handlers are cancelled, so no late response
        // restarts the loop.
        if (IdcApiBu.api().isIdcCmdsAvailable()) {
            IdcApiBu.api().idcCmds().cancelReqIf(mSaveCaptureHandler);
            IdcApiBu.api().idcCmds().cancelReqIf(mCmdRespHandler);
        }
    }

    /**
     * `isStartCapture` means the loop is running; `isWaitingCapture` means a run is queued on the
     * handler.
     */
    private boolean isStartCapture = false;
    private boolean isWaitingCapture = false;
    /**
     * The loop is: this run, then `captureTV`, then the response in `mCmdRespHandler`, then
     * `startCapture(CAPTURE_DELAY_TIME)`, and round again.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            isWaitingCapture = false;
            captureTV(false);
        }
    };
    /**
     * `isYouku` videos are fetched and projected; others can only be handed to a third-party app,
     * using the cached scheme answer first, then the history item; with neither, nothing happens.
     */
    public void startProj(DlnaPublic.DlnaProjScene scence) {
        if (mCurVideo != null) {
            if (mCurVideo.isYouku) {
                requestVideoInfo(mCurClient, mCurVideo.vid, scence);
            } else {
                //其它vid无法播放。
                if (mCurVideo.schemeResult != null) {
                    //已有缓存，直接调用
                    HistoryManager.getInstance().goToThirdApp(null, mCurVideo.schemeResult.model, false);
                } else if (mCurVideo.historyItem != null) {
                    // The history item is passed with the flag set to true, and the scheme result
                    // is passed as null.
                    HistoryManager.getInstance().goToThirdApp(mCurVideo.historyItem, null, true);
                }
            }
        }
    }

    /**
     * Non-forced form: re-projecting what the same device already plays is skipped.
     */
    private void requestVideoInfo(Client client, String vid, DlnaPublic.DlnaProjScene scene) {
        requestVideoInfo(client, vid, scene, false);
    }

    /**
     * Fetches stream info for `vid` and projects it to `client`. It bails out without a client
     * uuid or a vid, and shows the loading view first. Success rebuilds language and definition
     * data, starts playback and shows or hides the trial banner. Failure resets the language code,
     * restores the language row from realVid, hides loading and the trial banner, shows the error
     * and sets IDLE. `force` is used by definition, language, login and purchase changes to
     * restart the same video.
     */
    private void requestVideoInfo(final Client client, final String vid, final DlnaPublic.DlnaProjScene scene,
                                  boolean force) {
        LogEx.i(TAG, "requestVideoInfo client:" + client + " vid:" + vid + " scene:" + scene + " force:" + force);
        if (client == null || TextUtils.isEmpty(client.getDeviceUuid())) {
            LogEx.w(TAG, "requestVideoInfo client invalid!");
            return;
        }
        if (TextUtils.isEmpty(vid)) {
            LogEx.w(TAG, "requestVideoInfo vid invalid!");
            return;
        }
        // Posted, so the loading view changes on the main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showPlayLoading(true);
            }
        });
        // Without `force`, a non-idle projection on the same device is compared first: for
        // example, projecting vid A with realVid A2 and asked for A while `mCurVideo.realVid` is
        // A2, the call returns; if a language change made realVid A3, the old projection is
        // stopped and A is fetched again.
        if (!force && DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE
                && DlnaApiBu.api().proj().req().mDev != null
                && client.getDeviceUuid().equals(DlnaApiBu.api().proj().req().mDev.getDeviceUuid())) {
            //同一设备正在投同一视频，不重复投
            final String curVid = DlnaApiBu.api().proj().req().mVid;
            final String realVid;
            // Without custom props, realVid is "", which only matches an empty
            // `mCurVideo.realVid`.
            if (DlnaApiBu.api().proj().req().mCustomProps != null) {
                realVid = (String) DlnaApiBu.api().proj().req().mCustomProps.get("realVid");
            } else {
                realVid = "";
            }
            if (curVid != null && curVid.equals(vid) && realVid != null && mCurVideo != null
                    && realVid.equals(mCurVideo.realVid)) {
                LogEx.w(TAG, "requestVideoInfo equal current!");
                return;
            }
            // The running projection is stopped before the new one is fetched and started.
            DlnaApiBu.api().proj().stop();
        }
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoUrlInfo(SdkVideoInfo videoUrlInfo) {
                LogEx.i(TAG, "requestVideoInfo onVideoUrlInfo client:" + client + " vid:" + vid);
                if (getContext() == null) {
                    return;
                }
                // Same order as in `loadVideoInfo`: wrapper, language choice, then the language
                // code pushed into the wrapper.
                mSdkVideoInfoWrapper = new SdkVideoInfoWrapper(videoUrlInfo);
                setCurrentLanguage(videoUrlInfo);
                mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);
                List<UpsPublic.Definition> supportDef = UpsApiBu.api().getSupportDefinitionList(videoUrlInfo);
                List<UpsPublic.Definition> allDef = UpsApiBu.api().getAllDefinitionList(videoUrlInfo);
                mAllDefinitionList = allDef;
                mSupportDefinitionList = supportDef;
                setLanguage(mSdkVideoInfoWrapper);
                // `playVideo` picks the definition and start position and sends the DLNA request.
                playVideo(client, mSdkVideoInfoWrapper, scene);
                // A trial clip shows the trial-playing pay banner; a full video hides it.
                if (videoUrlInfo != null) {
                    Trial trial = videoUrlInfo.getTrial();
                    if (trial != null) {//付费试看
                        showTrial(getPayInfoTrialPlaying(videoUrlInfo));
                    } else {
                        showTrial(null);
                    }
                }
            }

            @Override
            public void onVideoInfoFail(VideoRequestError error) {
                LogEx.w(TAG, "requestVideoInfo onVideoInfoFail client:" + client + " vid:" + vid + " error:" + error);
                // Cleared so the next successful fetch chooses the language afresh.
                mNewLangCode = "";
                if (getContext() == null) {
                    return;
                }
                // The language row falls back to the language of the video's realVid from the
                // previous stream info.
                if (mSdkVideoInfoWrapper != null) {
                    if (mCurVideo != null && !TextUtils.isEmpty(mCurVideo.realVid)) {
                        mSdkVideoInfoWrapper.setCurLangCode(mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideo.realVid));
                    }
                    setLanguage(mSdkVideoInfoWrapper);
                }
                showPlayLoading(false);
                showTrial(null);
                showUpsErrorInfo(error);
                mPlayStateManager.setState(PlayStateManager.State.IDLE);
            }
        });
    }


    /**
     * A device switch clears title and video and re-resolves the client. For a device with a uuid,
     * the history flags are reset and its latest entry is queried. `mNeedHisTrack` is false here,
     * so showing that history does not start tracking.
     */
    private LocalDevPublic.DevChangeListener mDevChangeListener = new LocalDevPublic.DevChangeListener() {
        @Override
        public void onChange(LocalDevPublic.LocalDevice localDevice) {

            LogEx.i(TAG, "mDevChangeListener localDevice:" + localDevice);
            setVideoTitle("");
            setCurrentVid(null);
            setCurDevice(localDevice);
            // Without a uuid no history is queried and the page stays empty until tracking or a
            // projection fills it.
            if (localDevice != null && !TextUtils.isEmpty(localDevice.uuid)) {
                mHistoryReady = false;
                mHasShowHis = false;
                mHasTrack = false;
                mNeedHisTrack = false;
                HistoryManager.getInstance().query(localDevice.uuid, 1, mDbOperatorListener);
            }
        }
    };

    /**
     * Reacts to login changes that alter which definitions are playable.
     */
    AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason emReason) {
            LogEx.w(TAG, "onYkLoginStatChanged " + emReason);
            // A manual login as a VIP moves HD3 to the front of the supported list; removing it
            // first avoids a duplicate.
            if (emReason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN && AccountUtils.isVipUser()) {
                if (mSupportDefinitionList != null) {
                    mSupportDefinitionList.remove(UpsPublic.Definition.HD3);
                    mSupportDefinitionList.add(0, UpsPublic.Definition.HD3);
                }
            }
            // After a manual login, a paid episode or a cached HD3 choice triggers a forced
            // re-projection of the current video; a cached HD3 is first stored as the last
            // definition so `playVideo` selects it.
            if (emReason == AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN &&
                    ((mCurVideo != null && mProgramme != null && !mProgramme.isFree(mCurVideo.vid))
                            || (DefinitionMgr.getInst().getCacheQuality() == UpsPublic.Definition.HD3.mQuality))) {
                if (mCurVideo != null && mCurVideo.isYouku && !TextUtils.isEmpty(mCurVideo.vid)) {
                    if (DefinitionMgr.getInst().getCacheQuality() == UpsPublic.Definition.HD3.mQuality) {
                        //如果是HD3，这里要缓存
                        DefinitionMgr.getInst().setLastDefinition(UpsPublic.Definition.HD3.mQuality);
                    }
                    requestVideoInfo(mCurClient, (mCurVideo != null && mCurVideo.isYouku) ? mCurVideo.vid : "",
                            DlnaPublic.DlnaProjScene.LASTUSEDEV, true);
                }
            } else if (emReason == AcctykPublic.YkLoginStatChangeReason.LOGOUT) {
                // Logout resets the cached definition to `Integer.MAX_VALUE` and drops HD3 from
                // the supported list of a loaded video.
                DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
                if (mCurVideo != null && mCurVideo.isYouku && !TextUtils.isEmpty(mCurVideo.vid)
                        && !ListUtil.isEmpty(mSupportDefinitionList)) {
                    mSupportDefinitionList.remove(UpsPublic.Definition.HD3);
                }
            }
        }
    };

    /**
     * Selecting this page's device starts tracking; removing it re-runs `checkStartDLNAConnect`,
     * which may start a reconnect.
     */
    private DevmgrPublic.IDlnaDevListener mDlnaDevListener = new DevmgrPublic.IDlnaDevListener() {
        @Override
        public void onDevSelected(Client client) {
            LogEx.i(TAG, "mDlnaDevListener onDevSelected client:" + client + " mCurLocalDevice:" + mCurLocalDevice);
            if (Utils.isSameDevice(client, mCurLocalDevice)) {
                startTrack();
            }
        }

        @Override
        public void onDevRemoved(Client client) {
            LogEx.i(TAG, "mDlnaDevListener onDevRemoved client:" + client);
            if (Utils.isSameDevice(client, mCurLocalDevice)) {
                LogEx.w(TAG, "mDlnaDevListener onDevRemoved client equal curLocalDevice");
                checkStartDLNAConnect();
            }
        }
    };

    /**
     * Projection callbacks keep the page in step with the active DLNA request.
     */
    private final DlnaPublic.IDlnaProjListener mDlnaProjListener = new DlnaPublic.IDlnaProjListener() {
        @Override
        public void onProjReqStart() {
            LogEx.i(TAG, "mDlnaProjListener onProjReqStart");
            // Each new request becomes the page's current video unless a history query is still
            // pending.
            if (!mIsQueringProgress) {
                updateCommonInfo(DlnaApiBu.api().proj().req());
            }
        }

        @Override
        public void onProjReqResult(int errCode) {

            LogEx.i(TAG, "mDlnaProjListener onProjReqResult:" + errCode);
            // errCode 0 means the request succeeded; any other code sets IDLE.
            if (errCode == 0) {
                // The success event is committed once, and only when a non-empty `fromPage` exists
                // and the projected vid is the vid the page was opened with.
                if (!mHasCheckProjSuccessUt) {
                    mHasCheckProjSuccessUt = true;
                    final DlnaPublic.DlnaProjReq projReq = DlnaApiBu.api().proj().req();
                    final String fromPage = getArguments().getString("fromPage");
                    if (!TextUtils.isEmpty(fromPage) && null != projReq
                            && !TextUtils.isEmpty(projReq.mVid) && projReq.mVid.equals(getArguments().getString("vid"))) {
                        Properties properties = new Properties();
                        properties.put("vid", projReq.mVid);
                        properties.put("fromPage", getArguments().getString("fromPage"));
                        SupportApiBu.api().ut().commitEvt("motou_pair_play_succeed", properties);
                    }
                }
                mPlayStateManager.setState(PlayStateManager.State.PLAYING);
            } else {
                mPlayStateManager.setState(PlayStateManager.State.IDLE);
            }
        }

        @Override
        public void onProjSucc(DlnaPublic.DlnaProjSuccReason emReason, DlnaPublic.DlnaProjSuccMode emMode) {
            LogEx.i(TAG, "mDlnaProjListener onProjSucc");
            showPlayLoading(false);
        }

        // Player updates apply only when the request vid is non-empty and either equals the
        // current vid or is "NULL". PROGRESS feeds `updateProgress`. STAT maps the player state
        // onto `PlayStateManager`. METADATA asks for the player duration.
        @Override
        public void onUpdatePlayerAttr(DlnaPublic.DlnaPlayerAttr emAttr) {

            LogEx.i(TAG, "mDlnaProjListener onUpdatePlayerAttr" + emAttr);

            final DlnaPublic.DlnaProjReq projReq = DlnaApiBu.api().proj().req();
            // Updates for another video are ignored, so a stale projection cannot move this page's
            // seek bar.
            if (null != projReq && mCurVideo != null && !TextUtils.isEmpty(projReq.mVid)
                    && (NULL.equals(projReq.mVid) || projReq.mVid.equals(mCurVideo.vid))) {
                if (DlnaPublic.DlnaPlayerAttr.PROGRESS == emAttr) {
                    int progress = DlnaApiBu.api().proj().getPlayerProgress();
                    int duration = DlnaApiBu.api().proj().req().mDuration;
                    LogEx.i(TAG, "progress:" + progress + " duration:" + duration);
                    updateProgress(progress, duration);
                } else if (DlnaPublic.DlnaPlayerAttr.STAT == emAttr) {
                    final DlnaPublic.DlnaPlayerStat playerStat = DlnaApiBu.api().proj().getPlayerStat();

                    LogEx.i(TAG, "DlnaPlayerStat:" + playerStat);

                    switch (playerStat) {
                        case STOPPED:
                            mPlayStateManager.setState(PlayStateManager.State.STOP);
                            break;
                        case PAUSED_PLAYBACK:
                            mPlayStateManager.setState(PlayStateManager.State.PAUSE);
                            stopCapture();
                            break;
                        case PLAYING:
                            // Storing the result makes a refused start (for example IDC not yet
                            // up) retry on the next PLAYING status, while a running loop is not
                            // restarted.
                            if (!isStartCapture) {
                                isStartCapture = startCapture(200);
                            }
                            //继续设为播放状态
                        case TRANSITIONING:
                            mPlayStateManager.setState(PlayStateManager.State.PLAYING);
                            break;
                    }
                } else if (DlnaPublic.DlnaPlayerAttr.METADATA == emAttr) {
                    // The returned value is not used here; the call only queries the player for
                    // its duration.
                    DlnaApiBu.api().proj().getPlayerDuration();
                }
            }

        }

        // Runs when a projection ends; the realVid hand-off, the capture loop and any pending seek
        // are cleared first.
        @Override
        public void onProjExit(DlnaPublic.DlnaProjExitReason emReason) {
            LogEx.i(TAG, "mDlnaProjListener onProjExit:" + emReason);
            // Cleared so a realVid from the ended stream is not written into the next request.
            mRealVid = "";
            stopCapture();
            mPlayStateManager.stopSeek();
            // NEW_REQ means another request replaces this one, so the state stays PLAYING instead
            // of flashing to stopped.
            if (emReason == DlnaPublic.DlnaProjExitReason.NEW_REQ) {
                mPlayStateManager.setState(PlayStateManager.State.PLAYING);
            } else if (emReason == DlnaPublic.DlnaProjExitReason.PLAYER_COMPLETE) {
                // On completion the next episode is projected if there is one; otherwise the state
                // becomes COMPLETE.
                if (mCurJujiInfo != null && mCurJujiInfo.nextVideo != null) {
                    if (mCurVideo != null) {
                        // With realVid empty, `setCurrentLanguage` looks up the next episode's
                        // realVid from the kept language code, so the chosen language carries
                        // over.
                        mCurVideo.realVid = "";
                    }
                    requestVideoInfo(mCurClient, mCurJujiInfo.nextVideo.vidStr, DlnaPublic.DlnaProjScene.LASTUSEDEV);
                } else {
                    mPlayStateManager.setState(PlayStateManager.State.COMPLETE);
                }
                // The display shows 0 against the last known duration, and the bar is reset to 0.
                mCurProgress = 0;
                mDurationTextView.setText(Utils.getDuration(mCurProgress) + "/" + Utils.getDuration(mDuration));
                mDurationTextView.setVisibility(View.VISIBLE);
                mSeekBar.setProgress(0);
            } else if (emReason == DlnaPublic.DlnaProjExitReason.PLAYER_KICKOUT) {
                // Kicked out by another sender: tracking finds what now plays on the TV and takes
                // it over.
                startTrack();
            } else {
                mPlayStateManager.setState(PlayStateManager.State.STOP);
            }
        }
    };

    private boolean isValidateActivity(Activity activity) {
        return activity != null;
    }

    /**
     * Picking an episode that is not already selected projects it, keeping the current language
     * code as described at `onProjExit`.
     */
    private XuanjiPopup.CallBack xuanjiCallBack = new XuanjiPopup.CallBack() {
        @Override
        public void onItemClick(final SRVideo video, boolean isSelected) {
            // Clearing realVid lets `setCurrentLanguage` derive the new episode's realVid from the
            // kept language code.
            if (!isSelected && video != null) {
                if (mCurVideo != null) {
                    mCurVideo.realVid = "";
                }
                requestVideoInfo(mCurClient, video.vidStr, DlnaPublic.DlnaProjScene.LASTUSEDEV);
            }
        }
    };

    /**
     * One listener for every clickable view; it dispatches by id for cancel and screenshot and by
     * view identity for the rest.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Cancel asks for confirmation first; "yes" stops the projection only if this device
            // is the one projecting (`stopDlna`) and hides the loading view.
            if (id == R.id.vc_cancel_wrapper) {
                final AppDlg appDlg = new AppDlg();
                final Activity activity = getActivity();
                if (isValidateActivity(activity)) {
                    appDlg.setCaller(activity());
                    appDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                    appDlg.dlgView().hideTitle()
                            .setMsg(getString(R.string.vc_cancel_projection_tips))
                            .btns()
                            .reset()
                            .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                            .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                            .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                                @Override
                                public void onDlgBtnClicked(DlgBtnsView container, DlgDef.DlgBtnId emBtnId, Object tag) {
                                    // Both buttons dismiss the dialog; only the positive one stops
                                    // the projection.
                                    if (emBtnId == DlgDef.DlgBtnId.POSITIVE) {
                                        stopDlna();
                                        showPlayLoading(false);
                                    }
                                    appDlg.dismissIf();
                                }
                            })
                            .doInflate();
                    appDlg.showAsPopup();
                }
            } else if (id == R.id.vc_screen_capture_wrapper) {
                ((BasePermissionActivity) getActivity()).commitPermissionReq(mPermissionReq);
            } else if (view == mMoreWrapper) {
                // The popup gets the episode list and the current vid; an episode pick comes back
                // through `xuanjiCallBack`.
                Activity activity = getActivity();
                if (isValidateActivity(activity)) {
                    MorePopup popup = new MorePopup(getContext(), mProgramme, mCurVideo == null ? "" : mCurVideo.vid, xuanjiCallBack);
                    popup.setCaller(activity);
                    popup.prepare();
                    popup.showAsPopup();
                }
            } else if (view == mDeviceTitleWrapper) {
                // The title is refreshed before the device list opens; a device picked there
                // reaches this page through `mDevChangeListener`.
                refreshDeviceTitle();
                final Activity activity = getActivity();
                if (isValidateActivity(activity)) {
                    DeviceListPopup popupSpinner = new DeviceListPopup(getContext(), mCurLocalDevice);
                    popupSpinner.setCaller(activity);
                    popupSpinner.prepare();
                    popupSpinner.showAsPopup();
                }
            } else if (view == mDefinitionWrapper) {
                // Opens only when the definition lists belong to the current video; otherwise a
                // toast says the definitions could not be loaded.
                if (mCurVideo != null && mCurVideo.equals(mDefinitionVideo)) {

                    final DefinitionListPopup definitionListPopup = new DefinitionListPopup(
                            getContext(),
                            mAllDefinitionList,
                            mSupportDefinitionList,
                            mDefinitionString, new DefinitionListPopup.DefinitionCallBack() {
                        @Override
                        public void changeDefinition(UpsPublic.Definition definition) {
                            // The chosen quality is remembered first, so the forced
                            // re-projection's `playVideo` selects it if the stream has it.
                            if (definition != null) {
                                DefinitionMgr.getInst().setLastDefinition(definition.mQuality);
                                requestVideoInfo(mCurClient, (mCurVideo != null && mCurVideo.isYouku) ? mCurVideo.vid : "", DlnaPublic.DlnaProjScene.LASTUSEDEV, true);
                            }
                        }

                        @Override
                        public void loginVIP() {
                            // Picking a locked definition shows the not-VIP dialog when logged in,
                            // or the not-logged-in dialog otherwise.
                            final String vid = mCurVideo == null ? "" : mCurVideo.vid;
                            if (PassportManager.getInstance().isLogin()) {
                                // 已登录
                                AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(), AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_VIP, vid);
                            } else {
                                //未登录
                                AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(), AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_LOGIN, vid);
                            }
                        }
                    });

                    final Activity activity = getActivity();
                    if (isValidateActivity(activity)) {
                        definitionListPopup.setCaller(activity);
                        definitionListPopup.prepare();
                        definitionListPopup.showAsPopup();
                        mDefinitionPopup = new WeakReference<DefinitionListPopup>(definitionListPopup);
                    }

                } else {
                    Toast.makeText(getContext(), R.string.vc_get_definition_fail, Toast.LENGTH_LONG).show();
                }

            } else if (view == mSearchView || view == searchTips) {
                // Tapping the search icon or the tip hides the tip and opens search.
                searchTips.setVisibility(View.GONE);
                SearchActivity.open((BaseActivity) getActivity());
            } else if (view == mPersonalView) {
                // The cached definition is reset to `Integer.MAX_VALUE` before the user centre
                // opens, the same reset as on logout.
                DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
                UiApiBu.userCenter().open(getActivity());
            } else if (view == mPlayNext) {
                // Same as automatic advance at completion: realVid cleared, then the next episode
                // projected.
                if (mCurJujiInfo != null && mCurJujiInfo.nextVideo != null) {
                    if (mCurVideo != null) {
                        mCurVideo.realVid = "";
                    }
                    requestVideoInfo(mCurClient, mCurJujiInfo.nextVideo.vidStr, DlnaPublic.DlnaProjScene.LASTUSEDEV);
                }
            } else if (view == mPlayTips) {
                if (mPlayStateManager != null) {
                    mPlayStateManager.handlePlay();
                }
            } else if (view == mVideoSrcLayout) {
                if (mCurVideo != null && mCurVideo.isYouku && !TextUtils.isEmpty(mCurVideo.vid)) {
                    AccountPermissonMgr.getInst().startYKPlayer(mCurVideo.vid);
                }
            } else if (view == mTrialWrapper) {
                // The tag is the `PayInfo` set by `showTrial`. Without a login, the login dialog
                // opens. Otherwise `mGoToBuy` is set and the app opens, so `onResume` asks about
                // the purchase.
                if (view.getTag() instanceof PayInfo) {
                    final PayInfo info = (PayInfo) view.getTag();
                    if (!YkLogin.getInst().isLogined()) {
                        final String vid = mCurVideo != null ? mCurVideo.vid : "";
                        AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(), AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_LOGIN, vid);
                    } else if (mCurVideo != null && !TextUtils.isEmpty(mCurVideo.vid)) {
                        // Only set when there is a vid to re-project after the purchase.
                        mGoToBuy = true;
                        VideoUtils.goYKApp(mCurVideo.vid);
                    }


                }
            } else if (view == mLanguageWrapper) {
                // Opens only after stream info has been loaded; picking a language sets realVid
                // and the language code for it and force re-projects the same vid.
                if (mSdkVideoInfoWrapper != null) {
                    final Activity activity = getActivity();
                    if (isValidateActivity(activity)) {
                        final LanguagePopup languagePopup = new LanguagePopup(getContext());
                        languagePopup.setData(mSdkVideoInfoWrapper.getLanguageDes());
                        languagePopup.setCurLanguage(mSdkVideoInfoWrapper.getDefaultLangDes());
                        languagePopup.setCallback(new LanguagePopup.LanguageCallback() {
                            @Override
                            public void changeLanguage(String lang) {
                                if (mSdkVideoInfoWrapper != null) {
                                    if (mCurVideo != null) {
                                        // realVid names the language variant, and the new code is
                                        // pushed into the wrapper before the request.
                                        mCurVideo.realVid = mSdkVideoInfoWrapper.getVidByLangDes(lang);
                                    }
                                    mNewLangCode = mSdkVideoInfoWrapper.getLangCodeByDes(lang);
                                    mSdkVideoInfoWrapper.setCurLangCode(mNewLangCode);
                                    requestVideoInfo(mCurClient, (mCurVideo != null && mCurVideo.isYouku) ? mCurVideo.vid : "", DlnaPublic.DlnaProjScene.LASTUSEDEV, true);
                                }
                            }
                        });
                        languagePopup.setCaller(activity);
                        languagePopup.prepare();
                        languagePopup.showAsPopup();
                    }
                }
            }
        }
    };

    /**
     * Asked after returning from the purchase flow; "yes" force re-projects the current video so a
     * purchase made there applies.
     */
    private void showResultOfBuy() {
        final Activity activity = getActivity();
        if (null != activity) {
            final AppDialog dlg = new AppDialog(activity);
            dlg.setNegativeText(R.string.vc_buy_no);
            dlg.setPositiveText(R.string.vc_buy_yes);
            dlg.setTitle(R.string.vc_buy_result_title);
            dlg.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
            dlg.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed first, so an early return below leaves no dialog open.
                    dlg.dismiss();
                    if (mCurClient == null) {
                        LogEx.w(TAG, "current client is null!");
                        return;
                    }
                    if (mCurVideo == null) {
                        LogEx.w(TAG, "current video is null!");
                        return;
                    }
                    requestVideoInfo(mCurClient, mCurVideo.vid, DlnaPublic.DlnaProjScene.LASTUSEDEV, true);
                }
            });
            dlg.show();
        }
    }

    /**
     * Turns a drag on the 0–100 bar into a seek in ms.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags during a non-idle projection seek; `setProgress` calls made by
            // `updateProgress` are not from the user.
            if (fromUser && DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE) {
                beforeSeekProgress = DlnaApiBu.api().proj().getPlayerProgress();
                // For example, duration 600000 ms at bar 25 seeks to 150000 ms.
                seekProgress = (mDuration * progress / 100);
                // The player may still report old positions for a while; `updateProgress` drops up
                // to this many reports near the pre-seek position.
                seekMaxDropTime = 5;//seek之后需要丢弃进度的次数
                DlnaApiBu.api().proj().seek(seekProgress);
            }
            LogEx.i(TAG, "onProgressChanged:" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogEx.i(TAG, "onStartTrackingTouch:");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogEx.i(TAG, "onStopTrackingTouch:");
        }
    };
    /**
     * Seek bookkeeping read by `updateProgress`: the position before the seek, its target and the
     * drops left.
     */
    int beforeSeekProgress;
    int seekProgress;
    int seekMaxDropTime;
    /**
     * Position (ms) the next `playVideo` starts at for the same vid; `setCurrentVid` resets it,
     * and history and updates set it.
     */
    int mCurProgress = 0;
    int mDuration;

    /**
     * Shows a player position (ms) as text and as a 0–100 bar. After a seek, reports closer to the
     * old position than to the target are dropped, up to `seekMaxDropTime` of them.
     */
    void updateProgress(int progress, int duration) {
        LogEx.i(TAG, "progress:" + Utils.getDuration(progress) + " seekMaxDropTime:" + seekMaxDropTime
                + " beforeSeekProgress:" + Utils.getDuration(beforeSeekProgress)
                + " seekProgress:" + Utils.getDuration(seekProgress));

        // For example, before 100000, target 300000: a report of 105000 is dropped; a report of
        // 298000 is accepted and ends the dropping.
        if (seekMaxDropTime > 0) {//seek后丢弃旧的进度
            seekMaxDropTime--;
            // Ties go to the target, so an accepted report also sets the counter to 0.
            if (Math.abs(progress - beforeSeekProgress) < Math.abs(progress - seekProgress)) {
                LogEx.i(TAG, "updateProgress:" + progress + "beforeSeekProgress:" + beforeSeekProgress + " seekProgress:" + seekProgress);
                return;
            }
            seekMaxDropTime = 0;
        }
        mCurProgress = progress;
        mDuration = duration;
        mDurationTextView.setText(Utils.getDuration(mCurProgress) + "/" + Utils.getDuration(mDuration));
        mDurationTextView.setVisibility(View.VISIBLE);
        // A duration of 0 would divide by zero, so the bar keeps its value then; for example
        // 150000 of 600000 gives 25.
        if (duration > 0) {
            mSeekBar.setProgress(progress * 100 / duration);
        }

    }

    /**
     * Makes the active projection request the page's content: title, current video, definition
     * label, progress, definition button and source app.
     */
    private void updateCommonInfo(DlnaPublic.DlnaProjReq projReq) {
        if (projReq != null) {
            if (StrUtil.isValidStr(projReq.mTitle) && !projReq.mTitle.equalsIgnoreCase(NULL)) {
                setVideoTitle(projReq.mTitle);
            } else {
                setVideoTitle("");
            }

            // realVid hand-off: a value stashed by tracking is written into the request's custom
            // props; otherwise the props' value is read back.
            String realVid = mRealVid;
            if (projReq.mCustomProps != null) {
                if (!TextUtils.isEmpty(realVid)) {
                    projReq.mCustomProps.put("realVid", realVid);
                } else {
                    realVid = (String) projReq.mCustomProps.get("realVid");
                }
            }

            // Consumed once, so a later request does not inherit it.
            mRealVid = "";

            // realVid defaults to the request vid; `setCurrentVid` resets the page only when this
            // compares unequal to the current video.
            VideoInfo videoInfo = new VideoInfo(projReq.mVid, projReq.mUrl);
            videoInfo.realVid = TextUtils.isEmpty(realVid) ? projReq.mVid : realVid;
            LogEx.w(TAG, "updateCommonInfo realVid=" + videoInfo.realVid);


            setCurrentVid(videoInfo);

            // The raw text is kept for the popup even when it is "NULL"; the label hides for empty
            // or "NULL".
            mDefinitionString = projReq.mDefinition;
            if (StrUtil.isValidStr(projReq.mDefinition) && !projReq.mDefinition.equals(NULL)) {
                setDefinition(projReq.mDefinition);
            } else {
                setDefinition("");
            }
            // A popup still on screen is moved to the newly projected definition.
            if (mDefinitionPopup != null) {
                DefinitionListPopup popup = mDefinitionPopup.get();
                if (popup != null && popup.getPopupStat() == PopupDef.PopupStat.SHOW) {
                    //如果清晰度展示着，刷新清晰度
                    popup.updateCurDefinition(mDefinitionString);
                }
            }
            // Runs after `setCurrentVid`, which zeroed progress, so the player's real position
            // wins.
            updateProgress(DlnaApiBu.api().proj().getPlayerProgress(), projReq.mDuration);

            checkDefinitionClickable();


            // The source app label is derived from the request url.
            AppSourceMgr.ClientApp client = AppSourceMgr.getClientName(DlnaApiBu.api().proj().req().mUrl);
            updateSourceInfo(client);

        }
    }

    private void setDefinition(String definition) {
        if (TextUtils.isEmpty(definition)) {
            mDefinitionWrapper.setVisibility(View.GONE);
        } else {
            mDefinition.setText(definition);
            mDefinitionWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The language row shows only when the stream offers more than one language, with the default
     * language as its text.
     */
    private void setLanguage(SdkVideoInfoWrapper sdkVideoInfo) {
        if (sdkVideoInfo == null) {
            mLanguageWrapper.setVisibility(View.GONE);
        } else {
            List<String> list = sdkVideoInfo.getLanguageDes();
            // For example, a stream with one language hides the row; with two, it shows the
            // default description.
            if (ListUtil.getListCount(list) <= 1) {
                mLanguageWrapper.setVisibility(View.GONE);
            } else {
                mLanguage.setText(sdkVideoInfo.getDefaultLangDes());
                mLanguageWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateSourceInfo(AppSourceMgr.ClientApp client) {
        mVideoSrcText.setText(client.mClientName);
        mVideoSrcPic.setImageResource(client.mResId);
    }


    private void updateMetadataInfo(Metadata metadata) {
        if (metadata == null) {
            return;
        }
        if (StrUtil.isValidStr(metadata.title) && !metadata.title.equalsIgnoreCase(NULL)) {
            setVideoTitle(metadata.title);
        } else {
            setVideoTitle("");
        }
    }


    /**
     * Clickable only when the current video is `isYouku`, its own definition lists are loaded and
     * stream info exists; otherwise dimmed to 0.3.
     */
    private void checkDefinitionClickable() {
        if (mCurVideo != null && mCurVideo.isYouku && mCurVideo.equals(mDefinitionVideo) && mSdkVideoInfoWrapper != null) {
            mDefinitionWrapper.setAlpha(1.0f);
            mDefinitionWrapper.setClickable(true);
        } else {
            mDefinitionWrapper.setAlpha(0.3f);
            mDefinitionWrapper.setClickable(false);
        }
    }

    /**
     * Hides the view for empty text, and does nothing for a null view.
     */
    private void setText(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends a screenshot request over IDC; without an established channel nothing is sent, and the
     * loop then stops because no response schedules the next run.
     */
    private void captureTV(boolean isNeedShot) {
        if (IdcApiBu.api().idcComm().isEstablished()) {
            LogEx.i(TAG, "need shot captureTV:" + isNeedShot);
            final IdcPacket_Cmd_ScreenShot_Req req = new IdcPacket_Cmd_ScreenShot_Req();
            // Full-size, quality-90 shot for the gallery, answered by `mSaveCaptureHandler`.
            if (isNeedShot) {
                req.mResizeRatio = 10000;//原图
                req.mCompressQuality = 90;//截图质量
                IdcApiBu.api().idcCmds().sendCmdReq(req, mSaveCaptureHandler);
                LogEx.e(TAG, "reqID:" + req.mCmdReqID);
            } else {
                // The preview shot is sized `picWidth`×`picHeigth` at quality 75; the time and the
                // current history item are recorded so the response can file the image under that
                // item.
                lastCaptureTime = SystemClock.uptimeMillis();
                lastHistoryItem = UiVideoBu.getHistoryItem();
                req.mResizeW = picWidth;//图片宽
                req.mResizeH = picHeigth;//图片高
                req.mCompressQuality = 75;//截图质量
                IdcApiBu.api().idcCmds().sendCmdReq(req, mCmdRespHandler);
            }
        }

    }

    /**
     * Recorded per preview capture; not read by the code shown here.
     */
    private long lastCaptureTime = -1;
    private HistoryItem lastHistoryItem;
    private String lastPlayUrl = "";
    /**
     * Count of consecutive preview captures for `lastPlayUrl`, restarted at 0 when the url
     * changes.
     */
    private int hisPicTime = 0;

    /**
     * Starts true, so the title shows no not-connected suffix until `checkDevConnectState` decides
     * otherwise.
     */
    private boolean mDevConnected = true;

    /**
     * Stores the latest Wi-Fi state; a null state is logged and kept.
     */
    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        @Override
        public void onWifiStateChange(WifiStateManager.WifiState wifiState) {
            mWifiState = wifiState;
            if (wifiState != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("onWifiStateChange wifiState");
                sb.append(" connected:").append(mWifiState.connected);
                if (mWifiState.wifiInfo != null) {
                    sb.append(" wifiSSID:").append(mWifiState.wifiInfo.getSSID());
                }
                LogEx.i(TAG, sb.toString());
            } else {
                LogEx.w(TAG, "onWifiStateChange wifiState is null!");
            }
            // The Wi-Fi change feeds the connection flag, which refreshes the title and the Wi-Fi
            // tip when it flips.
            checkDevConnectState();
        }
    };

    private WifiStateManager.WifiState mWifiState;
    /**
     * Handles each preview screenshot response: shows the image and files some of them as history
     * thumbnails.
     */
    IdcPublic.IIdcCmdRespHandler mCmdRespHandler = new IdcPublic.IIdcCmdRespHandler() {
        @Override
        public void onResp(final IdcPacket_CmdRespBase baseResp) {
            // The next capture is scheduled first, so the loop continues even when the rest of
            // this method returns early.
            startCapture(CAPTURE_DELAY_TIME);
            if (baseResp instanceof IdcPacket_Cmd_ScreenShot_Resp) {
                final IdcPacket_Cmd_ScreenShot_Resp resp = (IdcPacket_Cmd_ScreenShot_Resp) baseResp;
                //显示
                Glide.with(getContext()).load(resp.mImgData).asBitmap()
                        .placeholder(mVideoPic.getDrawable())
                        .crossFade().into(mVideoPic);
                // Without a play url, the image is only shown and not saved.
                if (lastHistoryItem == null || TextUtils.isEmpty(lastHistoryItem.playUrl)) {
                    LogEx.i(TAG, "mCmdRespHandler historyItem invalid");
                    return;
                }
                //hisPicTime是同一播放地址连续截图的次数
                if (!lastHistoryItem.playUrl.equals(lastPlayUrl)) {
                    // A new play url restarts the count, so its first shots are saved.
                    lastPlayUrl = lastHistoryItem.playUrl;
                    hisPicTime = 0;
                } else {
                    hisPicTime++;
                }
                LogEx.i(TAG, "mCmdRespHandler hisPicTime:" + hisPicTime);
                // Saves at counts 0 to 3, then at 5, 10, 15…; for example, counts 4 and 6 are
                // skipped.
                if (hisPicTime < 4 || (hisPicTime % 5) == 0) {
                    //前4次以及之后每第5次存图，减少存储个数。
                    final HistoryItem historyItem = lastHistoryItem;
                    // Writing the file runs on the thread pool, off the caller's thread.
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            final String filePath = PhotoSaveUtil.saveToImgByBytes(getContext(),
                                    resp.mImgData,
                                    HistoryUtils.getPictureBasePath(),
                                    HistoryUtils.getPictureName(historyItem));
                            LogEx.i(TAG, "mCmdRespHandler  saveHistoryImage:" + filePath);
                        }
                    });

                }
            }

        }
    };

    /**
     * Handles the full-size screenshot: saves it to the screenshot path on the thread pool and, if
     * still resumed, toasts the outcome on the main looper; an empty path counts as failure.
     */
    IdcPublic.IIdcCmdRespHandler mSaveCaptureHandler = new IdcPublic.IIdcCmdRespHandler() {
        @Override
        public void onResp(final IdcPacket_CmdRespBase baseResp) {
            if (!(baseResp instanceof IdcPacket_Cmd_ScreenShot_Resp)) {
                LogEx.e(TAG, "mSaveCaptureHandler  onResp baseResp error!");
                return;
            }
            final IdcPacket_Cmd_ScreenShot_Resp resp = (IdcPacket_Cmd_ScreenShot_Resp) baseResp;
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final String filePath = PhotoSaveUtil.saveToImgByBytes(getContext(),
                            resp.mImgData,
                            PhotoSaveUtil.getScreenshotPath(),
                            PhotoSaveUtil.getScreenshotName());
                    LogEx.i(TAG, "mSaveCaptureHandler  saveToImgByBytes:" + filePath);
                    // No toast once paused; the file is still saved.
                    if (isResume) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(filePath)) {
                                    Toast.makeText(getContext(), R.string.vc_capture_fail, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.vc_capture_success, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                }
            });
        }
    };

    /**
     * Tracking reports what the TV is playing.
     */
    DlnaPublic.IDlnaTrackingListener mTrackListener = new DlnaPublic.IDlnaTrackingListener() {
        @Override
        public void onTrackingResult(final Client dlnaClient, @NonNull final DlnaPublic.DlnaTrackingResult dlnaTrackingResult) {
            LogEx.i(TAG, "mTrackListener onTrackingResult client:" + dlnaClient + " dlnaTrackingResult:" + dlnaTrackingResult);
            //结果有效才处理
            if (dlnaTrackingResult != null && StrUtil.isValidStr(dlnaTrackingResult.uri)) {
                // Once set, history display is skipped for this fragment until a device change
                // resets it.
                mHasTrack = true;
                handleTrackResult(dlnaTrackingResult);
            }
        }

        @Override
        public void onTrackingFailed(Client dlnaClient) {
            LogEx.i(TAG, "mTrackListener onTrackingFailed");
        }
    };


    /**
     * Re-resolves the client first; with none, tracking does not start.
     */
    private void startTrack() {
        checkStartDLNAConnect();
        LogEx.i(TAG, "startTrack client:" + mCurClient);
        if (mCurClient != null) {
            DlnaApiBu.api().tracking().start(mCurClient, mTrackListener);
        }
    }

    /**
     * Takes over a tracked stream. The source app comes from the uri and the metadata is parsed. A
     * stream identified as `ClientApp.YOUKU` goes to `handleYoukuTrack`. Anything else becomes a
     * url-only current video and is re-projected in NORMAL_2 mode. Exceptions are swallowed, and
     * the source label and title update either way.
     */
    private void handleTrackResult(DlnaPublic.DlnaTrackingResult trackingResult) {
        AppSourceMgr.ClientApp emClient = AppSourceMgr.getClientName(trackingResult.uri);
        Metadata metadata = MetadataParser.getMetadataInfo(trackingResult.metadata);


        final Uri uri = Uri.parse(trackingResult.uri);
        try {

            if (emClient == AppSourceMgr.ClientApp.YOUKU) {
                handleYoukuTrack(uri, metadata, trackingResult.duration);
            } else {
                // A url-only `VideoInfo` is not `isYouku`, so `setCurrentVid` sends a scheme
                // lookup for it.
                setCurrentVid(new VideoInfo("", trackingResult.uri));
                handleOtherTrack(emClient, uri, metadata, trackingResult.duration);
            }
        } catch (Exception e) {
            //防止uri的变化或解析异常
        }

        // Runs even when handling threw, so the source label still follows the tracked uri.
        updateSourceInfo(emClient);
        updateMetadataInfo(metadata);

    }


    /**
     * Live modes clear the current video and re-project the live stream. Otherwise the vid comes
     * from the metadata if present, else from the uri's `vid` query parameter; realVid always
     * comes from the uri.
     */
    private void handleYoukuTrack(Uri uri, Metadata metadata, int duration) {
        if (metadata != null && metadata.youkuInfo != null
                && (metadata.youkuInfo.projMode == DlnaPublic.DlnaProjMode.LIVE_WEEX || metadata.youkuInfo.projMode == DlnaPublic.DlnaProjMode.LIVE_PLAYBACK_WEEX)) {
            // 优酷直播类型
            setCurrentVid(null);
            handleYoukuLiveTrack(metadata.youkuInfo.projMode, uri, metadata, duration);
        } else {
            // The uri's vid names the played variant; the metadata vid, when present, is used as
            // the page's vid.
            String realvid = uri.getQueryParameter("vid");
            String vid = (metadata != null && metadata.youkuInfo != null) ? metadata.youkuInfo.vid : realvid;
            String type = uri.getQueryParameter("type");
            LogEx.i(TAG, "handleYoukuTrack vid :" + vid + " type:" + type + ",realVid=" + realvid);

            final VideoInfo videoInfo = new VideoInfo(vid);
            videoInfo.realVid = realvid;
            // Stashed for the next `updateCommonInfo`, which writes it into the new request's
            // props.
            mRealVid = realvid;

            setCurrentVid(videoInfo);
            resumeProjControl(uri.toString(), vid, type, realvid, duration);
        }
    }

    /**
     * Re-issues the tracked live stream as a TRACKING request without vid or definition, starting
     * at 0.
     */
    private void handleYoukuLiveTrack(DlnaPublic.DlnaProjMode projMode, Uri uri, Metadata metadata, int duration) {
        DlnaPublic.DlnaProjReq dlnaReq = new DlnaPublic.DlnaProjReqBuilder()
                .setClient(mCurClient)
                .setUrl(uri.toString())
                .setTitle(metadata.title)
                .setProjMode(projMode)
                .setVid("")
                .setShowId("")
                .setDuration(duration)
                .setStartPos(0)
                .setProjScene(DlnaPublic.DlnaProjScene.TRACKING)
                .setDefinition("")
                .build();
        DlnaApiBu.api().proj().start(dlnaReq);
    }

    /**
     * Re-issues a stream from another app as a TRACKING request with no vid or definition,
     * starting at 0.
     */
    private void handleOtherTrack(AppSourceMgr.ClientApp clientAPP, Uri uri, Metadata metadata, int duration) {
        // For `ClientApp.TECENT`, the metadata title is replaced by a single space.
        if (clientAPP == AppSourceMgr.ClientApp.TECENT) {
            metadata.title = " ";
        }
        // The language row hides, since there is no stream info for such a video.
        mSdkVideoInfoWrapper = null;
        setLanguage(mSdkVideoInfoWrapper);

        DlnaPublic.DlnaProjReq dlnaReq = new DlnaPublic.DlnaProjReqBuilder()
                .setClient(mCurClient)
                .setUrl(uri.toString())
                .setTitle(metadata.title)
                .setProjMode(DlnaPublic.DlnaProjMode.NORMAL_2)
                .setVid("")
                .setShowId("")
                .setDuration(duration)
                .setStartPos(0)
                .setProjScene(DlnaPublic.DlnaProjScene.TRACKING)
                .setDefinition("")
                .build();
        DlnaApiBu.api().proj().start(dlnaReq);
    }

    /**
     * 获取track到的优酷视频信息，并接管投屏控制
     *
     * @param url  uri
     * @param vid  vid
     * @param type  type
     * @param realVid realVid
     * @param duration duration
     */
    private void resumeProjControl(final String url, final String vid, final String type,
                                   final String realVid, final int duration) {
        // Fetches info for the tracked vid, then takes over control with a TRACKING request built
        // from it.
        UpsApiBu.api().getVideoInfo(LegoApp.ctx(), vid, new UpsPublic.UpsRequestListener() {
            @Override
            public void onVideoInfoFail(VideoRequestError error) {

                if (getContext() != null) {
                    // Error -3007 with video info still takes over, using the info carried in the
                    // error, and shows the trial-playing banner if that info has a trial.
                    if (null != error && error.getErrorCode() == -3007 && error.getVideoInfo() != null) {
                        Trial trial = error.getVideoInfo().getTrial();

                        if (trial != null) {//付费试看
                            showTrial(getPayInfoTrialPlaying(error.getVideoInfo()));
                        } else {
                            showTrial(null);
                        }

                        trackStartProj(error.getVideoInfo(), url, type, realVid);
                    } else {
                        showTrial(null);
                        showUpsErrorInfo(error);
                    }
                    LogEx.i("", "resumeProjControl onVideoInfoFail error:" + error);

                }
            }

            @Override
            public void onVideoUrlInfo(SdkVideoInfo videoUrlInfo) {

                boolean isDiff = false;

                // Tolerance for a duration mismatch; for example, tracked 2700000 against 2640000
                // with vid equal to realVid differs by 60000, which is not more than one minute,
                // so the durations count as the same.
                int delta = TextUtils.equals(vid, realVid) ? ONE_MINITUE : TEN_MINITUE;

                if (videoUrlInfo == null || Math.abs(duration - videoUrlInfo.getDuration()) > delta) {
                    isDiff = true;
                }
                // When the durations match and a trial exists, the trial time becomes the tracked
                // duration in seconds (2700000 gives "2700"), which `trackStartProj` turns back
                // into ms.
                if (!isDiff && videoUrlInfo.getTrial() != null) {
                    videoUrlInfo.getTrial().time = duration / 1000 + "";
                }

                trackStartProj(videoUrlInfo, url, type, realVid);

                // The trial banner is updated only when the durations differ.
                if (videoUrlInfo != null && isDiff) {
                    Trial trial = videoUrlInfo.getTrial();

                    if (trial != null) {//付费试看
                        showTrial(getPayInfoTrialPlaying(videoUrlInfo));
                    } else {
                        showTrial(null);
                    }

                }

            }
        });
    }

    /**
     * Builds the TRACKING request for the tracked url from fetched info and starts it.
     */
    private void trackStartProj(SdkVideoInfo videoUrlInfo, String url, String type, String realVid) {
        if (getContext() == null) {
            return;
        }

        int duration;
        // A trial's time is in seconds and is converted to ms; otherwise the full duration is
        // used.
        if (videoUrlInfo.getTrial() != null) {
            duration = Integer.parseInt(videoUrlInfo.getTrial().time) * 1000;
        } else {
            duration = videoUrlInfo.getDuration();
        }
        // The uri's `type` parameter is mapped to a definition name.
        String definition = UpsApiBu.api().getDefinitionByType(type);
        DlnaPublic.DlnaProjReq dlnaReq = new DlnaPublic.DlnaProjReqBuilder()
                .addCustomProp("showVideoType", videoUrlInfo.getShowVideoType())
                .addCustomProp("category",videoUrlInfo.getShowCategory())
                .addCustomProp("categoryId", String.valueOf(videoUrlInfo.getCid()))
                .addCustomProp("realVid", realVid)
                .setClient(mCurClient)
                .setUrl(url)
                .setTitle(videoUrlInfo.getTitle())
                .setProjMode(DlnaPublic.DlnaProjMode.NORMAL_2)
                .setVid(videoUrlInfo.getVid())
                .setShowId(videoUrlInfo.getShowId())
                .setDuration(duration)
                .setStartPos(0)
                .setProjScene(DlnaPublic.DlnaProjScene.TRACKING)
                .setDefinition(definition)
                .build();
        DlnaApiBu.api().proj().start(dlnaReq);
    }

    /**
     * The presenter's answer replaces the episode list, which also re-evaluates the next-episode
     * button.
     */
    @Override
    public void onProgrammeSuccess(ProgrammeResult result) {
        LogEx.i("", "onProgrammeSuccess");
        if (result != null) {
            setProgramme(result.model);
        } else {
            LogEx.e("", "onProgrammeSuccess result null!");
        }
    }

    @Override
    public void onFail(Exception e) {
        LogEx.i("", "onProgrammeSuccess onFail");
    }

    /**
     * A failed connect goes through `setCurClient(null)`, which shows the not-connected icon once
     * the spinner window has passed.
     */
    @Override
    public void onConnectFail(LocalDevPublic.LocalDevice localDevice) {
        LogEx.w(TAG, "onConnectFail");
        setCurClient(null);
    }

    /**
     * The connected renderer becomes this page's client and starts the IDC connection.
     */
    @Override
    public void onConnectSucceed(LocalDevPublic.LocalDevice localDevice, Client dmr) {
        LogEx.w(TAG, "onConnectSucceed");
        setCurClient(dmr);
    }

    /**
     * Prefers the currently selected local device when it matches the client, since it carries the
     * current Wi-Fi data; otherwise falls back to `mCurLocalDevice`.
     */
    private LocalDevPublic.LocalDevice getCurDeviceLocalInfo() {
        if (mCurClient == null || TextUtils.isEmpty(mCurClient.getDeviceUuid())) {
            return mCurLocalDevice;
        }
        final LocalDevPublic.LocalDevice result = LocalDevApiBu.api().getCurrentSelectDevice();
        if (Utils.isSameDevice(mCurClient, result)) {
            return result;
        } else {
            LogEx.w(TAG, "getCurDeviceLocalInfo client not equal local! client:" + mCurClient + " local:" + result);
            return mCurLocalDevice;
        }
    }

    /**
     * Decides `mDevConnected`. It is true only with a valid Wi-Fi connection, a known device, and
     * either the device's SSID or name equal to the normalised current SSID, or the device equal
     * to the current DLNA client. A flip refreshes the title and the Wi-Fi tip.
     */
    private boolean checkDevConnectState() {
        boolean devConnected = false;
        StringBuilder logsb = new StringBuilder();
        logsb.append("checkWifiState localDevice");
        final LocalDevPublic.LocalDevice localDevice = getCurDeviceLocalInfo();
        if (localDevice != null) {
            logsb.append(" wifiSSID:").append(localDevice.wifiSSID);
            logsb.append(" deviceName:").append(localDevice.deviceName);
        } else {
            logsb.append(" null!");
        }
        LogEx.i(TAG, logsb.toString());
        //1. 真实连接上WIFI
        //2. list是否匹配
        //3. 如果没匹配check dlna connect
        if (mWifiState == null) {
            // Falls back to the manager's current state when no change event has arrived yet.
            mWifiState = WifiStateManager.getInstance(getContext()).getWifiState();
        }
        // Without Wi-Fi or a device, the result stays false.
        if (mWifiState != null && mWifiState.validConnected() && localDevice != null) {
            final String wifiSSID = mWifiState.wifiInfo.getSSID();
            final String formalizeWiFiSSID = DevicesUtils.formalizeWiFiSSID(wifiSSID);
            if (TextUtils.equals(localDevice.wifiSSID, formalizeWiFiSSID)
                    || TextUtils.equals(localDevice.deviceName, formalizeWiFiSSID)) {
                devConnected = true;
            }
            final Client client = DevmgrApiBu.api().getCurrentDlnaClient();
            if (localDevice.equals(client)) {
                devConnected = true;
            }
        }
        // Only a change refreshes the UI, so repeated checks stay cheap.
        if (mDevConnected != devConnected) {
            mDevConnected = devConnected;
            refreshDeviceTitle();
            showWifiInfoIfNeed(false);
        }
        return mDevConnected;
    }

    /**
     * Latches the automatic Wi-Fi tip to once; `forceShow` bypasses it.
     */
    private boolean hasShowWifiInfo = false;

    /**
     * Runs only while resumed and decides whether the Wi-Fi tip is needed: Wi-Fi down, or both
     * SSIDs valid while the device is not connected. If it is not needed, a pending tip is
     * cancelled and the popup hidden. Returns true only when a tip is scheduled.
     */
    private boolean showWifiInfoIfNeed(boolean forceShow) {
        boolean showTip = false;
        LogEx.i(TAG, String.format("showWifiInfoIfNeed isResume:[%b] devConnected[%b] hasShowWifiInfo[%b] force[%b]", isResume, mDevConnected, hasShowWifiInfo, forceShow));
        //1. 是否WIFI已连接
        //2. 是否设备已匹配
        //3. 是否设备已在线，在线取消WIFI Notify
        //4. 是否第一次显示。
        //5. 是否主动显示
        if (isResume) {
            if (mWifiState == null) {
                mWifiState = WifiStateManager.getInstance(getContext()).getWifiState();
            }
            // The tip is also wanted when Wi-Fi is down, even with no device selected.
            boolean wifiConnected = (mWifiState != null && mWifiState.validConnected()) ? true : false;
            boolean wifiValid = false;
            final LocalDevPublic.LocalDevice device = getCurDeviceLocalInfo();
            if (wifiConnected && device != null) {
                String wifiSSID = DevicesUtils.formalizeWiFiSSID(mWifiState.wifiInfo.getSSID());
                wifiValid = (DevicesUtils.validSSID(wifiSSID) && DevicesUtils.validSSID(device.wifiSSID));
            }
            boolean showWifi = false;
            // Without a device, or with an invalid SSID on either side, `wifiValid` stays false
            // and a working Wi-Fi hides the tip.
            if (!wifiConnected) {
                showWifi = true;
            } else if (wifiValid && !mDevConnected) {
                showWifi = true;
            }
            // No tip needed: cancel a pending one and close a shown one.
            if (!showWifi) {
                mHandler.removeCallbacks(showWifiInfoRunnable);
                WifiNotConnectPopup.hideLast();
            } else {
                // If the device already counts as connected, the tip is closed and the track
                // retries restart from count 0.
                if (mDevConnected) {//设备连接成功，关闭提示并开始track
                    mHandler.removeCallbacks(mDelayTrackRunnable);
                    mHandler.removeCallbacks(showWifiInfoRunnable);
                    WifiNotConnectPopup.hideLast();
                    delayTrackCount = 0;
                    delayStartTrack();
                } else if (!hasShowWifiInfo || forceShow) {
                    // The first time, or when forced, the tip is posted after 1 s and any pending
                    // track retry is cancelled.
                    hasShowWifiInfo = true;
                    showTip = true;
                    mHandler.removeCallbacks(mDelayTrackRunnable);
                    mHandler.postDelayed(showWifiInfoRunnable, 1000);
                }
            }
        }
        return showTip;
    }

    /**
     * Counts track retries; `mDelayTrackRunnable` stops and resets it at 10.
     */
    int delayTrackCount = 0;

    /**
     * Retries once per second until `mCurClient` is in the discovered device list; it then
     * connects IDC if needed and starts tracking. After the count reaches 10, the count is reset
     * and no further retry is posted.
     */
    private Runnable mDelayTrackRunnable = new Runnable() {
        @Override
        public void run() {
            // At the tenth run the chain ends, with the count reset for the next start.
            if (delayTrackCount == 10) {//最多重试十次
                delayTrackCount = 0;
            } else {
                // The client must be currently discovered, not only resolved earlier.
                if (mCurClient != null && DlnaApiBu.api().devs().devs().contains(mCurClient)) {
                    //在线状态，连接并开始track
                    delayTrackCount = 0;
                    if (!IdcApiBu.api().idcComm().isEstablished()) {
                        IdcApiBu.api().idcComm().connect(mCurClient.getIp(), IdcPublic.IDC_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
                    }
                    startTrack();
                } else {
                    //不在线,继续重试
                    delayStartTrack();
                }
                delayTrackCount++;
            }
        }
    };

    /**
     * Reuses the last Wi-Fi popup if one exists, updating its network name, so at most one tip is
     * shown.
     */
    private Runnable showWifiInfoRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (isValidateActivity(activity)) {
                String ssid = null;
                LocalDevPublic.LocalDevice localDevice = getCurDeviceLocalInfo();
                if (localDevice != null) {
                    ssid = localDevice.wifiSSID;
                }
                // An existing popup is closed and re-shown for the new activity.
                WifiNotConnectPopup latest = WifiNotConnectPopup.getLast();
                if (latest == null) {
                    latest = new WifiNotConnectPopup(getContext(), ssid);
                } else {
                    latest.closeObj();
                    latest.setWifiName(ssid);
                }
                latest.setCaller(activity);
                latest.prepare();
                latest.showAsPopup();
            }
        }
    };

    /**
     * Each run of the retry chain is spaced 1 s apart.
     */
    private void delayStartTrack() {
        mHandler.postDelayed(mDelayTrackRunnable, 1000);
    }

    /**
     * ============= 来自遥控器的键盘事件 =============
     */
    public void volumeUp() {
        // Remote-key hooks; they do nothing before `onViewCreated` creates the state manager.
        if (mPlayStateManager != null) {
            mPlayStateManager.volumeUpClick();
        }
    }

    public void volumeDown() {
        if (mPlayStateManager != null) {
            mPlayStateManager.volumeDownClick();
        }
    }

    /**
     * Same as tapping the play tip: `PlayStateManager` toggles playback.
     */
    public void handlePlay() {
        if (mPlayStateManager != null) {
            mPlayStateManager.handlePlay();

        }
    }

    /**
     * ============= 来自遥控器的键盘事件 =============
     */

    private UiAppDef.IPermissionReq mPermissionReq = new UiAppDef.IPermissionReq() {
        // The full-size screenshot needs storage write permission; the request goes through the
        // hosting `BasePermissionActivity`.
        @Override
        public List<String> getExpectedPermissions() {
            return Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        @Override
        public void onShowPermissionRationale(BasePermissionActivity caller, String perm) {
            // The rationale step simply continues to the system prompt.
            caller.onPermissionUiResp(UiAppDef.PermissionUiOp.NEXT);
        }

        @Override
        public void onPermissionDenied(BasePermissionActivity caller, String perm) {
            new StdPermissionDeniedUi().show(caller, perm);
        }

        @Override
        public void onFinished(BasePermissionActivity caller, boolean bAllGranted, Object... args) {
            // Granted: take the full-size shot; denied: toast that saving needs the permission.
            if (bAllGranted) {
                captureTV(true);
            } else {
                Toast.makeText(getContext(), getText(R.string.vc_snapshot_fail_by_permission), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * An empty title hides the title and its spacer.
     */
    private void setVideoTitle(String title) {
        mVideoTitle.setText(title);
        mVideoTitleSpace.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mVideoTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }


    /**
     * Hides the loading view after the 15 s timeout set in `showPlayLoading`.
     */
    private Runnable mDismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadingWrapper.setVisibility(View.GONE);
        }
    };

    /**
     * Acts only on a visibility change, so repeated show calls do not extend the 15 s timeout.
     */
    private void showPlayLoading(boolean show) {
        if (mLoadingWrapper != null) {
            final boolean curShow = mLoadingWrapper.getVisibility() == View.VISIBLE;
            // Any change cancels the pending timeout; only a show schedules a new one.
            if (curShow != show) {
                mLoadingWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
                mHandler.removeCallbacks(mDismissLoadingRunnable);
                if (show) {
                    // The loading view is hidden after 15 s at most, even if the projection never
                    // reports success or failure.
                    mHandler.postDelayed(mDismissLoadingRunnable, 15 * 1000);
                }
            }
        }
    }


    /**
     * Binds all views and click listeners, sets the bar to a 0–100 scale and dims the screenshot
     * button until IDC is established.
     */
    private void initView(@NonNull View view) {
        mSearchView = view.findViewById(R.id.vc_search);
        mDeviceTitle = (TextView) view.findViewById(R.id.vc_device_title);
        mDeviceTitleState = view.findViewById(R.id.vc_device_title_state);
        mDeviceTitleWrapper = view.findViewById(R.id.vc_device_title_wrapper);
        mDeviceTitleIcon = view.findViewById(R.id.vc_device_title_icon);
        mPersonalView = view.findViewById(R.id.vc_personal);
        mVideoPic = (ImageView) view.findViewById(R.id.vc_video_pic);
        mDurationTextView = (TextView) view.findViewById(R.id.vc_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.vc_seekbar);
        mVideoTitle = (TextView) view.findViewById(R.id.vc_video_title);
        mVideoTitleSpace = view.findViewById(R.id.vc_title_space);
        mDefinition = (TextView) view.findViewById(R.id.vc_definition);
        mLanguage = (TextView) view.findViewById(R.id.vc_language);
        mDefinitionWrapper = view.findViewById(R.id.vc_definition_wrapper);
        mLanguageWrapper = view.findViewById(R.id.vc_language_wrapper);
        mControlWrapper = view.findViewById(R.id.vc_control_wrapper);
        mControlOutWrapper = view.findViewById(R.id.vc_control_out_wrapper);
        mControlDirection = (ImageView) view.findViewById(R.id.vc_control_direction);
        mControlCenter = (ImageView) view.findViewById(R.id.vc_control_center);
        mScreenCaptureWrapper = view.findViewById(R.id.vc_screen_capture_wrapper);
        mCancelWrapper = view.findViewById(R.id.vc_cancel_wrapper);
        mMoreWrapper = view.findViewById(R.id.vc_more_wrapper);
        mPlayWave = view.findViewById(R.id.vc_play_wave);
        mPlayTips = (TextView) view.findViewById(R.id.vc_play_tips);
        mPlayNext = (TextView) view.findViewById(R.id.vc_play_next);
        mVideoSrcText = (TextView) view.findViewById(R.id.vc_video_src_text);
        mVideoSrcPic = (ImageView) view.findViewById(R.id.vc_video_src_image);
        mVideoSrcLayout = (ViewGroup) view.findViewById(R.id.vc_video_src);

        mTrialWrapper = view.findViewById(R.id.vc_trial_wrapper);
        mTrialText = (TextView) view.findViewById(R.id.vc_trial_text);
        mPayText = (TextView) view.findViewById(R.id.vc_vip_pay);
        mLoadingWrapper = (ViewGroup) view.findViewById(R.id.vc_loading_wrapper);
        searchTips = view.findViewById(R.id.search_indicator_tips);

        mSearchView.setOnClickListener(mOnClickListener);
        searchTips.setOnClickListener(mOnClickListener);
        mDeviceTitleWrapper.setOnClickListener(mOnClickListener);
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mCancelWrapper.setOnClickListener(mOnClickListener);
        mScreenCaptureWrapper.setOnClickListener(mOnClickListener);
        mDefinitionWrapper.setOnClickListener(mOnClickListener);
        mLanguageWrapper.setOnClickListener(mOnClickListener);
        mMoreWrapper.setOnClickListener(mOnClickListener);
        mPlayNext.setOnClickListener(mOnClickListener);
        mPersonalView.setOnClickListener(mOnClickListener);
        mPlayTips.setOnClickListener(mOnClickListener);
        mVideoSrcLayout.setOnClickListener(mOnClickListener);
        mTrialWrapper.setOnClickListener(mOnClickListener);
        Utils.setTextBold(mVideoTitle, true);
        mSeekBar.setMax(100);
        mSeekBar.setProgress(0);
        // Disabled until the IDC listener reports an established channel.
        mScreenCaptureWrapper.setClickable(false);
        mScreenCaptureWrapper.setAlpha(0.3f);
        showTrial(null);
        initViewSize();
        // Set last, as the signal that the history callbacks may now touch views.
        mViewReady = true;
    }


    /**
     * Sizes the square control ring: 0.365817 of screen height, capped at screen width minus 40dp
     * on each side; for example, on 1920×1080 at density 3 the size is 702, under the cap of 840,
     * so 702 is used.
     */
    private void initViewSize() {
        Rect screenSize = DevicesUtils.getScreenSize();
        float ratio = 0.365817f;//视频控制页面的按钮高度占总高度比例
        int size = (int) (screenSize.height() * ratio);
        int margin = DevicesUtils.dip2px(40);
        int maxSize = screenSize.width() - margin * 2;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mControlOutWrapper.getLayoutParams();
        // Width and height are equal, so the ring stays square.
        layoutParams.width = size > maxSize ? maxSize : size;
        layoutParams.height = layoutParams.width;
        mControlOutWrapper.setLayoutParams(layoutParams);
    }

    //==================== 下面检查连接什么的 ================================
    public boolean isDlna() {
        // True when the shared current client is this page's device and a projection is running.
        return Utils.isSameDevice(DevmgrApiBu.api().getCurrentDlnaClient(), mCurLocalDevice) && DlnaApiBu.api().proj().stat() != DlnaPublic.DlnaProjStat.IDLE;
    }

    /**
     * Stops only this device's projection; otherwise does nothing.
     */
    private void stopDlna() {
        if (isDlna()) {
            DlnaApiBu.api().proj().stop();
        }
    }

    /**
     * Shows the search tip on the first resume per preference store and marks it shown at once.
     */
    private void checkShowSearchTips() {
        if (searchTips != null) {
            SharedPreferences tipSp = SpMgr.getInst().versionSp();
            // -1 means the key is unset; 1 is written the first time.
            int isShown = tipSp.getInt("search_tips_key", -1);
            if (isShown == -1) {
                tipSp.edit().putInt("search_tips_key", 1).apply();
                searchTips.setVisibility(View.VISIBLE);
            } else {
                searchTips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses `mNewLangCode`, and may fill realVid, from fresh stream info; `mSdkVideoInfoWrapper`
     * must already hold the new info.
     */
    private void setCurrentLanguage(SdkVideoInfo videoUrlInfo) {
        //是否有指定的vid,split对比，如果不等或者单一的就改语言;若equals语言用新的info中默认的语言;
        if (mCurVideo != null) {
            // When realVid differs from vid: a known realVid gives its language code, while an
            // empty realVid is looked up from the kept code, which carries a language across
            // episodes.
            if (!TextUtils.isEmpty(mCurVideo.vid) && !mCurVideo.vid.equals(mCurVideo.realVid)) {
                if (!TextUtils.isEmpty(mCurVideo.realVid)) {
                    mNewLangCode = mSdkVideoInfoWrapper.getLangCodeByVid(mCurVideo.realVid);
                } else {
                    // For example, with kept code X and an empty realVid, realVid becomes the new
                    // info's vid for X.
                    mCurVideo.realVid = mSdkVideoInfoWrapper.getVidByLangCode(mNewLangCode);
                }
            } else {
                mNewLangCode = videoUrlInfo.getCurrentLanguageCode();
            }
        }
        // If no code was found, the stream's own current language is used.
        if (TextUtils.isEmpty(mNewLangCode)) {
            mNewLangCode = videoUrlInfo.getCurrentLanguageCode();
        }
    }

    private String mNewLangCode = "";

    /**
     * Shows or hides the trial/pay banner.
     */
    private void showTrial(PayInfo info) {
        if (info == null) {
            mTrialWrapper.setVisibility(View.GONE);
        } else {
            mTrialText.setText(info.getTrial());
            mPayText.setText(info.getPayTips());
            mTrialWrapper.setVisibility(View.VISIBLE);
        }
        // The tag lets the banner's click handler read the `PayInfo`, or null when hidden.
        mTrialWrapper.setTag(info);
    }

    private PayInfo getPayInfoTrialPlaying(SdkVideoInfo videoInfo) {
        return VideoUtils.getPayInfo(videoInfo, "trial_playing");
    }

    private PayInfo getPayInfoTrialEnd(SdkVideoInfo videoInfo) {
        return VideoUtils.getPayInfo(videoInfo, "trial_end");
    }

    private void showUpsErrorInfo(VideoRequestError error) {
        if (getContext() != null) {
            // Nothing is shown once the fragment is detached.
            if (null != error && (error.getErrorCode() == -4001 || error.getErrorCode() == -4008)) {
                Toast.makeText(getContext(), getText(R.string.copyright_forbid), Toast.LENGTH_LONG).show();
            } else if (null != error && error.getErrorCode() == -3007) {
                showTrial(getPayInfoTrialEnd(error.getVideoInfo()));
            } else if (null != error && !TextUtils.isEmpty(error.getErrorInfo())) {
                Toast.makeText(getContext(), error.getErrorInfo(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.vc_get_video_info_fail, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds and starts the DLNA request for fetched stream info; without a client or info it
     * hides loading and sets IDLE.
     */
    private void playVideo(Client client, SdkVideoInfoWrapper info, DlnaPublic.DlnaProjScene scence) {
        LogEx.i(TAG, "playVideo client:" + client + " sdkVideoInfo:" + info);
        if (client != null && info != null) {
            UpsPublic.Definition def = UpsPublic.Definition.HD;
            int lastDef = DefinitionMgr.getInst().getLastDefinition();
            if (lastDef == -1) {
                def = UpsPublic.Definition.HD;
            }

            // Definition choice: the remembered quality if the stream has it, else the first
            // present of HD, SD, LC, HD2, HD3, else HD.
            if (info.containPlayStream(lastDef)) {
                def = UpsApiBu.api().getDefinitionByQuality(lastDef);
            } else if (info.containPlayStream(UpsPublic.Definition.HD.mQuality)) {
                def = UpsPublic.Definition.HD;
            } else if (info.containPlayStream(UpsPublic.Definition.SD.mQuality)) {
                def = UpsPublic.Definition.SD;
            } else if (info.containPlayStream(UpsPublic.Definition.LC.mQuality)) {
                def = UpsPublic.Definition.LC;
            } else if (info.containPlayStream(UpsPublic.Definition.HD2.mQuality)) {
                def = UpsPublic.Definition.HD2;
            } else if (info.containPlayStream(UpsPublic.Definition.HD3.mQuality)) {
                def = UpsPublic.Definition.HD3;
            }
            int duration;
            // A trial's time is in seconds (for example "300" gives 300000 ms); otherwise the full
            // duration is used.
            if (info.getTrial() != null) {
                duration = Integer.parseInt(info.getTrial().time) * 1000;
            } else {
                duration = info.getDuration();
            }
            final String projUri = UpsApiBu.api().getUrlByQuality(info.getSdkVideoInfo(), def.mQuality);
            final int startPos;
            // Resumes at `mCurProgress` only for the current `isYouku` vid; for example, current
            // vid A at 90000 resumes there, while the next episode B starts at 0.
            if (info.getVid() == null || (!info.getVid().equals((mCurVideo != null && mCurVideo.isYouku) ? mCurVideo.vid : ""))) {
                startPos = 0;
            } else {
                startPos = mCurProgress;
            }
            LogEx.i(TAG, "playVideo DlnaProjReqBuilder duration:" + duration + " projUri:" + projUri +
                    " vid:" + info.getVid() + " definition:" + def.mDefinition + " startPos:" + startPos);

            DlnaPublic.DlnaProjReqBuilder builder = new DlnaPublic.DlnaProjReqBuilder()
                    .addCustomProp("showVideoType", info.getShowVideoType())
                    .addCustomProp("category", info.getShowCategory())
                    .addCustomProp("categoryId", String.valueOf(info.getCid()))
                    .addCustomProp("realVid", info.getVidByLangDes(info.getDefaultLangDes()))
                    .addCustomProp("langCode", info.getCurLangCode())
                    .setClient(client)
                    .setProjMode(DlnaPublic.DlnaProjMode.NORMAL_2)
                    .setDuration(duration)
                    .setProjScene(scence)
                    .setVid(info.getVid())
                    .setShowId(info.getShowId())
                    .setShowTitle(info.getShowName())
                    .setTitle(info.getTitle())
                    .setDefinition(def.mDefinition)
                    .setStartPos(startPos)
                    .setUrl(projUri);
            int drmType = DrmUtils.getDrmType(info.getSdkVideoInfo(), def.mQuality);
            if (drmType != -1) {
                builder.setDrmCopyrightKey(DrmUtils.getDrmCopyright(info.getSdkVideoInfo(), def.mQuality));
                builder.setDrmType(drmType);
            }
            DlnaPublic.DlnaProjReq dlnaReq = builder.build();
            DlnaApiBu.api().proj().start(dlnaReq);
        } else {
            showPlayLoading(false);
            mPlayStateManager.setState(PlayStateManager.State.IDLE);
        }
    }
}
