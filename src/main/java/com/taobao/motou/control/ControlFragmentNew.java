/*
 * Drives the phone-side remote-control page for a video being cast to a device. It turns play
 * events from the shared PlayController (title, progress, definition, language, trial, play state)
 * into view updates, and turns taps, seeks and popups back into PlayController or device-bridge
 * calls. Wi-Fi, Miracast, screen-on and capture callbacks are registered as the page's view and
 * resume lifecycle moves, and removed again in the matching teardown methods. Shared flags such as
 * mDevConnected, isResume, mGoToBuy and the seek fields connect these callbacks, so the order of
 * calls in onViewCreated, onResume and onPause matters.
 */
package com.taobao.motou.control;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.GenericRequest;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.activity.SearchActivity;
import com.taobao.motou.common.miracast.MiracastUT;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.play.CaptureMgr;
import com.taobao.motou.common.play.ControllerDlnaConnector;
import com.taobao.motou.common.play.DefinitionMgr;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.IPlayControlView;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.common.play.VideoUtils;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.common.widget.DrawerView;
import com.taobao.motou.common.widget.PlayControllerBar;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.dev.util.CompatUtils;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.DeviceUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.utils.AccountPermissonMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.update.ui.UpdateUiLogic;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.lang.ref.WeakReference;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlFragmentNew extends PageFragment implements IPlayControlView {

    private static final String TAG = "ControlFragment";
    /**
     * Preference key set to true once the drop-down tip was visible and the drawer was then
     * opened; showSourceBubble waits for it before showing any source bubble.
     */
    private static final String DROP_DOWN_TIP_KEY = "drop_down_tip";
    /**
     * Preference keys recording that the source bubble was tapped away for app casts and for H5
     * casts; once both are true the bubble and its layout listener are no longer set up.
     */
    private static final String SOURCE_APP_KEY = "source_app_bubble";
    private static final String SOURCE_H5_KEY = "source_h5_bubble";

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONTROL;
    }

    /**
     * The content layout is inflated straight into the container the base page provides, so the
     * views are found later in onViewCreated through initView.
     */
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.activity_video_control, container);
    }

    /**
     * Bridge to the target device, used here for seeking, stopping Miracast, reading the current
     * hurl request and re-searching DLNA devices after a Wi-Fi change.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private MiracastManager mMiracastMgr = MiracastManager.getInstance();
    private CaptureMgr mCaptureMgr = CaptureMgr.getInstance();
    /**
     * Set from the PlayController singleton in onViewCreated before initView runs; most callbacks
     * and getters below dereference it directly.
     */
    private PlayController mPlayController;

    /**
     * Main-looper handler for the loading timeout, the delayed track retries and the Wi-Fi
     * runnable, so all of them run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True until the first onResume finishes, which lets onResume skip a device-title refresh on
     * the very first resume.
     */
    private boolean mIsFirstResume = true;
    /**
     * True while the automatic app-update dialog is on screen; tryShowUpgradeTip returns early
     * during that time so the two dialogs never stack.
     */
    private boolean mAutoUpgradeDlgShow = false;
    /**
     * Language code chosen most recently in the language popup; it is also written into the SDK
     * video wrapper before the video is replayed.
     */
    private String mNewLangCode = "";

    /**
     * Mirrors the resumed state: onResume sets it and onPause clears it. startCapture,
     * showWifiInfoIfNeed and tryShowUpgradeTip act only while it is true.
     */
    private boolean isResume = false;

    /**
     * Last connected SSID; a null value marks the first Wi-Fi connect, on which the DLNA device
     * list is not cleared and re-searched.
     */
    private String mCurrentSSID;
    private String mDefinitionString;
    /**
     * Video the current definition string belongs to, set from updateCommonInfo; the definition
     * popup opens and is clickable only when it equals the current video.
     */
    private VideoInfo mDefinitionVideo;
    /**
     * Set at the end of initView; showVideoData, updateCommonInfo and updateSourceInfo ignore
     * calls until then because they touch views that are not bound yet.
     */
    private boolean mViewReady;

    ImageView mSearchView;                  //

    TextView mDeviceTitle;                  //
    View mDeviceTitleState;                 //

    TextView mSystemInfoTitle;              //

    View mDeviceTitleIcon;                  //

    View mDeviceTitleWrapper;               //

    ImageView mPersonalView;                //

    ImageView mVideoPic;                    //
    TextView mDurationTextView;             //
    SeekBar mSeekBar;                       //
    TextView mVideoTitle;                   //
    View mVideoTitleSpace;                  //
    LinearLayout mCenterInfoContainer;
    TextView mDefinition;                   //
    TextView mLanguage;                     //
    View mDefinitionWrapper;                //
    View mLanguageWrapper;                  //
    View mControlWrapper;                   //
    View mControlOutWrapper;                //
    ImageView mControlDirection;            //
    ImageView mControlCenter;               //

    View mScreenCaptureWrapper;             //
    View mCancelWrapper;                    //
    View mMoreWrapper;                      //
    View mPlayWave;                         //
    TextView mPlayTips;                     //
    TextView mPlayNext;                     //
    TextView mVideoSrcText;                 //
    TextView mSourceBubble;                 //
    ImageView mVideoSrcPic;                 //
    ViewGroup mVideoSrcLayout;              //
    View mTrialWrapper;                     //
    TextView mTrialText;
    TextView mPayText;
    ViewGroup mLoadingWrapper;              //
    ImageView mDropDown;
    View mDropDownTip;
    DrawerView mDrawerView;
    private PlayControllerBar mPlayBar;
    private PlayStateManager mPlayStateManager;
    private RecommendUI mRecommendUI;
    TextView mProgressTip;
    /**
     * Weak reference to the open definition popup, so updateCommonInfo can refresh its selected
     * item without keeping a dismissed popup alive.
     */
    private WeakReference<DefinitionListPopup> mDefinitionPopup;

    /**
     * Every captured frame from the device is shown both in the large video picture and in the
     * drawer's play bar.
     */
    private CaptureMgr.CaptureCallback captureCallback = new CaptureMgr.CaptureCallback() {
        @Override
        public void onCaptureUpdate(Bitmap bitmap) {
            mVideoPic.setImageBitmap(bitmap);
            mPlayBar.setImage(bitmap);
        }
    };

    /**
     * Registered for screen-on in onViewCreated, so the system info title is re-read from
     * preferences whenever the screen turns back on.
     */
    private BroadcastReceiver mInfoChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateInfo();
        }
    };

    /**
     * Single click handler for every control bound in initView; most branches first read the
     * current video from PlayController and check that the activity is still attached before
     * opening a popup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final VideoInfo curInfo = getCurrentVideoInfo();
            int id = v.getId();
            // Asks for confirmation before cancelling the projection; the dialog cannot be closed
            // by touching outside it.
            if (id == R.id.vc_cancel_wrapper) {
                final AppDlg dlg = new AppDlg();
                Activity activity = getActivity();
                if (!isValidateActivity(activity)) {
                    return;
                }
                dlg.setCaller(activity());
                dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                dlg.dlgView()
                        .hideTitle()
                        .setMsg(getString(R.string.vc_cancel_projection_tips))
                        .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                        .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                            @Override
                            public void onDlgBtnClicked(DlgBtnsView btnsView, DlgDef.DlgBtnId btnId, Object extra) {
                                // Only the positive button acts; the negative button just reaches
                                // the dismiss call at the end.
                                if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                    // When Miracast mirroring is active, the positive button stops
                                    // mirroring instead of stopping playback and returns after
                                    // dismissing.
                                    if (mMiracastMgr.isConnected()) {
                                        mDeviceBridge.stopMiracast();
                                        MiracastUT.sendCloseUT();
                                        dlg.dismissIf();
                                        return ;
                                    } else {
                                        // Otherwise playback on the device is stopped and any
                                        // loading overlay is hidden, since no play result will
                                        // follow.
                                        mPlayController.stopPlay();
                                        showPlayLoading(false);
                                    }
                                }
                                dlg.dismissIf();
                            }
                        })
                        .doInflate();
                dlg.showAsPopup();

            } else if (id == R.id.vc_screen_capture_wrapper) {
                ((BasePermissionActivity) getActivity()).commitPermissionReq(mStoragePermissionReq);

            } else if (v == mMoreWrapper) {

                Activity activity = getActivity();
                if (!isValidateActivity(activity)) {
                    return;
                }
                // Speed control is offered only when the device client reports speed support and
                // playback is either PLAYING or PAUSE; with no client it is off.
                DevPlayState state = mPlayController.getPlayStat();
                boolean isPlaying = state == DevPlayState.PLAYING || state == DevPlayState.PAUSE;
                boolean supportSpeed = (getCurrentClient() != null ?
                        getCurrentClient().supportSetSpeed() : false) && isPlaying;

                MorePopup morePopup = new MorePopup(getContext(), mPlayController.getProgramme()
                        , curInfo == null ? "" : curInfo.vid, supportSpeed, xuanjiCallBack);

                // Live videos get a live variant of the more popup.
                if (curInfo != null && curInfo.isLive()) {
                    morePopup.setLive(true);
                }
                morePopup.setCaller(activity);
                morePopup.prepare();
                morePopup.showAsPopup();

            } else if (v == mDeviceTitleWrapper) {
                Activity activity = getActivity();
                if (!isValidateActivity(activity)) {
                    return;
                }
                UiApiBu.trunk().openDeviceList(activity);
            } else if (v == mDefinitionWrapper) {
                // The definition list is shown only when the definition string in mDefinitionVideo
                // belongs to the video now playing; otherwise a failure toast is shown and both
                // videos are logged.
                if (curInfo != null && curInfo.equals(mDefinitionVideo)) {
                    DefinitionListPopup definitionPopup = new DefinitionListPopup(getContext(),
                            mPlayController.getAllDefinitions(),
                            mPlayController.getSupportDefinitions(),
                            mDefinitionString,
                            new DefinitionListPopup.DefinitionCallBack() {
                                @Override
                                public void changeDefinition(UpsPublic.Definition definition) {
                                    // A null choice from the popup leaves playback unchanged.
                                    if (definition == null) {
                                        return;
                                    }
                                    // real change definition
                                    VideoInfo info = getCurrentVideoInfo();
                                    // The chosen quality is stored as the last definition before
                                    // the replay, so playByVid picks it up when it requests the
                                    // video again.
                                    DefinitionMgr.getInst().setLastDefinition(definition.mQuality);
                                    DeviceClient client = getCurrentClient();
                                    // Non-Youku videos are replayed with an empty vid; the last
                                    // argument asks PlayController to replay on the last used
                                    // device.
                                    mPlayController.playByVid(client, info != null && info.isYouku ? info.vid : ""
                                            , DevProject.DevProjScene.LASTUSEDEV, true);
                                }

                                @Override
                                public void loginVIP() {
                                    VideoInfo info = getCurrentVideoInfo();
                                    String vid = info == null ? "" : info.vid;
                                    // Logged-in users get the not-VIP permission dialog, others
                                    // get the not-logged-in one; both carry the current vid, or an
                                    // empty string when no video is known.
                                    if (PassportManager.getInstance().isLogin()) {
                                        AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(),
                                                AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_VIP, vid);
                                    } else {
                                        AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(),
                                                AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_LOGIN, vid);
                                    }
                                }
                            });
                    // The popup is built before the activity check, so a detached fragment builds
                    // it but never shows it.
                    Activity activity = getActivity();
                    if (!isValidateActivity(activity)) {
                        return;
                    }
                    definitionPopup.setCaller(activity);
                    definitionPopup.prepare();
                    definitionPopup.showAsPopup();
                    // The popup is kept only weakly, so updateCommonInfo can update it while it is
                    // showing.
                    mDefinitionPopup = new WeakReference<DefinitionListPopup>(definitionPopup);
                } else {
                    Toast.makeText(getContext(), R.string.vc_get_definition_fail, Toast.LENGTH_LONG).show();
                    LogEx.w(TAG, "curVideo=" + curInfo + ",mDefinitionVideo=" + mDefinitionVideo);
                }
            } else if (v == mSearchView) {
                SearchActivity.open((BaseActivity) getActivity());
            } else if (v == mPersonalView) {
                // The cache definition is set to Integer.MAX_VALUE before the user center opens.
                DefinitionMgr.getInst().setCacheDefinition(Integer.MAX_VALUE);
                UiApiBu.userCenter().open(getActivity());
            } else if (v == mPlayNext) {
                mPlayController.playNext();
            } else if (v == mPlayTips) {
                // The play-tips text acts as a play/pause toggle through the state manager, which
                // is null until onViewCreated creates it.
                if (mPlayStateManager != null) {
                    mPlayStateManager.handlePlay();
                }
            } else if (v == mVideoSrcLayout || v == mSourceBubble) {
                // jump
                if (curInfo == null || !curInfo.isYouku || TextUtils.isEmpty(curInfo.vid)) {
                    // Unknown, non-Youku or vid-less videos open their source through
                    // VideoUtils.jumpOther; Youku videos with a vid open in the Youku player.
                    VideoUtils.jumpOther(curInfo);
                } else {
                    AccountPermissonMgr.getInst().startYKPlayer(curInfo.vid);
                }

                // Tapping the source area also acknowledges the source bubble, so it is not shown
                // again for this cast type.
                hiddenSourceBubble();
            } else if (v == mTrialWrapper) {
                // The tag is the PayInfo set by showTrial; a null tag means no trial banner, and
                // the tap is ignored.
                if (v.getTag() instanceof PayInfo) {
                    // Not logged in: the login permission dialog is shown and no purchase flow
                    // starts.
                    if (!YkLogin.getInst().isLogined()) {
                        String vid = (curInfo != null) ? curInfo.vid : "";
                        AccountPermissonMgr.getInst().showAccountPermissionDlg(getActivity(),
                                AccountPermissonMgr.AccountPermisson.ACCOUNT_NOT_LOGIN, vid);
                        return;
                    }
                    if (curInfo != null && !TextUtils.isEmpty(curInfo.vid)) {
                        // The flag makes the next onResume ask whether the purchase succeeded, and
                        // offer a replay.
                        mGoToBuy = true;
                        VideoUtils.goYKApp(curInfo.vid);
                    }
                }
            } else if (v == mLanguageWrapper) {
                // Language choice requires SDK video info; without it the tap does nothing.
                final SdkVideoInfoWrapper info = getSdkVideoInfoWrapper();
                if (info != null) {
                    Activity activity = getActivity();
                    if (!isValidateActivity(activity)) {
                        return;
                    }
                    LanguagePopup languagePopup = new LanguagePopup(getContext());
                    languagePopup.setData(info.getLanguageDes());
                    languagePopup.setCurLanguage(info.getDefaultLangDes());
                    languagePopup.setCallback(new LanguagePopup.LanguageCallback() {
                        @Override
                        public void changeLanguage(String languageDes) {
                            // change language
                            SdkVideoInfoWrapper sdkVideoInfoWrapper = getSdkVideoInfoWrapper();
                            if (sdkVideoInfoWrapper == null) {
                                return;
                            }

                            VideoInfo videoInfo = getCurrentVideoInfo();
                            if (videoInfo != null) {
                                // The vid for the chosen language replaces realVid, and
                                // updateCommonInfo later writes it into the request's custom
                                // props.
                                videoInfo.realVid = sdkVideoInfoWrapper.getVidByLangDes(languageDes);
                            }
                            // The language code is stored both here and in the wrapper, so
                            // updateCommonInfo reads it back as the current language.
                            mNewLangCode = sdkVideoInfoWrapper.getLangCodeByDes(languageDes);
                            sdkVideoInfoWrapper.setCurLangCode(mNewLangCode);

                            // The video is replayed on the current client to switch audio;
                            // non-Youku videos pass an empty vid as in the definition flow.
                            mPlayController.playByVid(getCurrentClient(),
                                    videoInfo != null && videoInfo.isYouku ? videoInfo.vid : ""
                                    , DevProject.DevProjScene.LASTUSEDEV, true);
                        }
                    });
                    languagePopup.setCaller(activity);
                    languagePopup.prepare();
                    languagePopup.showAsPopup();
                }
            } else if (v == mDropDown || mDropDownTip == v) {
                // The drop-down arrow or its tip switches the header to bar mode and opens the
                // drawer's play bar.
                showBar(true);
                mDrawerView.showPlayBar(true);
            }
        }
    };
    /**
     * True while the user drags the seek bar; updateProgress ignores device progress then, so the
     * thumb does not jump under the finger.
     */
    boolean seekUserTouchMode;
    int seekProgress;
    int beforeSeekProgress;
    /**
     * Number of progress reports still checked after a seek. Reports closer to the pre-seek
     * position than to the target are dropped as stale, until one lands near the target or the
     * count runs out.
     */
    int seekMaxDropTime;
    /**
     * Episode-picker callback from the more popup. It needs state 2, connected, otherwise it shows
     * the device-not-found dialog; tapping the episode already playing does nothing.
     */
    private XuanjiPopup.CallBack xuanjiCallBack = new XuanjiPopup.CallBack() {
        @Override
        public void onItemClick(SRVideo video, boolean curPlaying) {
            // 2：设备已连接
            if (mDeviceState != 2) {
                DialogUtil.showDevNotFound(getActivity());
                return ;
            }

            if (!curPlaying && video != null) {
                mPlayController.playJujiVideo(video);
            }
        }
    };
    /**
     * Drag-to-seek logic: a drag converts the bar position into milliseconds, shows it as a tip,
     * and sends one seek when the finger lifts.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            boolean isIdle = mPlayController.isIdel();
            // Programmatic updates from updateProgress arrive with fromUser false, and drags while
            // the player is idle are ignored, so seekProgress changes only on real drags during
            // playback.
            if (fromUser && !isIdle) {
                beforeSeekProgress = (int) mPlayController.getProgress();
                // Bar position scaled to milliseconds: with a max of 1000 and a 600000 ms
                // duration, progress 250 gives round(600000 * 250 / 1000) = 150000 ms.
                seekProgress = Math.round(mPlayController.getDuration() * progress * 1.0f / mSeekBar.getMax());
                // Arms the stale-report filter in updateProgress for the next five reports,
                // remembering the position before the seek in beforeSeekProgress.
                seekMaxDropTime = 5;
                if(mProgressTip.getVisibility() != View.VISIBLE){
                    mProgressTip.setVisibility(View.VISIBLE);
                }
                mProgressTip.setText(Utils.getDuration(seekProgress));
            }
            if (fromUser) {
                LogEx.i(TAG, "onProgressChanged:" + progress + " seekTo:" + seekProgress + " isIdle:" + isIdle);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogEx.i(TAG, "onStartTrackingTouch:");
            // From here until the finger lifts, device progress updates are skipped.
            seekUserTouchMode = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogEx.i(TAG, "onStopTrackingTouch: " + seekProgress);
            mProgressTip.setVisibility(View.GONE);
            // The seek target goes straight to the device bridge in milliseconds, the same unit
            // updateProgress uses.
            mDeviceBridge.seek(seekProgress);
            updateProgress(seekProgress, mPlayController.getDuration());
            seekUserTouchMode = false;
        }
    };

    // 是否连接设备
    private boolean mDevConnected = true;

    /**
     * True while the version-mismatch dialog is considered shown; it stops updateDeviceTitle and
     * onResume from opening a second one.
     */
    private boolean mIsShowUpgradeTip = false;

    /**
     * Ensures showWifiInfoIfNeed schedules its Wi-Fi runnable once per fragment unless asked to
     * force it.
     */
    private boolean hasShowWifiInfo = false;

    private final int BSSID_LENGTH = 17;

    private Runnable showWifiInfoRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Binds this view to PlayController, builds the views and state manager, starts the controller
     * from the page's "parameter" JSON argument, then listens for Wi-Fi changes and screen-on.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHasCheckProjSuccessUt = false;
        // The controller must be set before initView, because initView calls updateProgress, which
        // writes progress into PlayController.
        mPlayController = PlayController.getInstance();
        mPlayController.registerPlayEventListener(this);
        initView(view);
        mPlayStateManager = new PlayStateManager( this);

        // If the argument is missing or not valid JSON, the exception is logged and init is
        // skipped.
        String parameterJson = getArgumentsEx(false).getString("parameter", "");
        try {
            JSONObject parameter = new JSONObject(parameterJson);
            mPlayController.init(parameter);
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }

        // Both registrations are undone in onDestroyView.
        WifiStateManager.getInstance(getContext()).registerWifiStateListener(mWifiStateListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(mInfoChanged, intentFilter);
    }

    /**
     * Device report of title and play times in whole seconds; ignored until the views are ready.
     */
    @Override
    public void showVideoData(String title, String subTitle, String currentTime, String allTime) {
        if (!mViewReady) {
            return;
        }
        showVideoTitle(title);
        int currentTimeInt = 0;
        int allTimeInt = 0;
        try {
            // Seconds become milliseconds, e.g. "12" and "600" give 12000 and 600000. A parse
            // failure leaves the value at 0, and a zero total hides the seek bar in
            // updateProgress.
            currentTimeInt = Integer.parseInt(currentTime) * 1000;
            allTimeInt = Integer.parseInt(allTime) * 1000;
        } catch (Exception ignored) {
        }
        updateProgress(currentTimeInt, allTimeInt);
        updateSourceInfo(mPlayController.getCurPlayClientApp());
    }

    /**
     * Shows the video cover, or the default picture when there is no URL or when Miracast
     * mirroring is active.
     */
    @Override
    public void showVideoPic(String pic) {
        if (mVideoPic == null || getContext() == null) {
            return;
        }
        // A Glide request left in the view tag from an earlier load is cleared first, so a slower
        // earlier load cannot replace the new picture.
        Object obj = mVideoPic.getTag();
        if (obj instanceof GenericRequest<?, ?, ?, ?>) {
            ((GenericRequest<?, ?, ?, ?>) obj).clear();
            mVideoPic.setTag(null);
        }

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.vc_video_pic_default);
        if (!TextUtils.isEmpty(pic) && !MiracastManager.getInstance().isConnected()) {
            HistoryUtils.showHistoryPic(pic, mVideoPic, drawable, getContext());
        } else {
            mVideoPic.setImageDrawable(drawable);
        }
    }


    /**
     * Refreshes the connection state and the device name. A disconnected device gets a suffix and
     * another colour and closes the upgrade dialog; a connected device may trigger the upgrade
     * tip.
     */
    @Override
    public void updateDeviceTitle() {
        // State 2 marks connected, 1 not connected; this also shows or hides the drawer's play bar
        // through showDevState.
        if(mDevConnected){
            showDevState(2);
        }else{
            showDevState(1);
        }
        if (mDeviceTitle == null || null == getContext()) {
            return;
        }
        LocalDevPublic.LocalDevice curClient = getCurLocalDevice();
        DeviceClient deviceClient = getCurrentClient();
        // Without a local device the title reads as no device.
        String deviceName = curClient != null ? curClient.displayName : getResources().getString(R.string.vc_no_device);
        LogEx.i(TAG, "refreshDeviceTitle:" + deviceName);
        if (!mDevConnected) {
            deviceName += getResources().getString(R.string.vc_not_connect);
            mDeviceTitle.setText(deviceName);
            mDeviceTitle.setTextColor(getResources().getColor(R.color.textcolor_device_list_cur));
            dismissVersionMismatchDlg();
        } else {
            mDeviceTitle.setText(deviceName);
            mDeviceTitle.setTextColor(getResources().getColor(R.color.textcolor_titlebar));
            // The upgrade tip is offered only once at a time, and only when the device's model
            // version requires an app upgrade.
            if(!mIsShowUpgradeTip && deviceClient!=null&&DeviceUtils.shouldUpgradeApp(deviceClient.getModelVersion())){
                tryShowUpgradeTip();
            }
        }
    }

    /**
     * Controls the small status icon next to the device title: a looping loading animation while
     * loading, or a disconnected state when validation ends without loading.
     */
    @Override
    public void setDeviceTitleStateIcon(boolean validate, boolean isLoading) {
        // A running frame animation is stopped before the background is cleared, so it does not
        // keep running detached from the view.
        if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mDeviceTitleState.getBackground()).stop();
        }
        mDeviceTitleState.setBackground(null);
        if (validate) {
            mDeviceTitleState.setVisibility(View.VISIBLE);
            if (isLoading) {
                mDeviceTitleState.setBackgroundResource(R.drawable.vc_loading);
                if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDeviceTitleState.getBackground()).start();
                }
            } else {
                // Valid but not loading means the device check ended unconnected, so the title
                // switches to the disconnected style.
                mDevConnected = false;
                updateDeviceTitle();
            }
        } else {
            mDeviceTitleState.setVisibility(View.GONE);
        }
    }

    /**
     * Three cases. A null video clears all video fields. A non-Youku video shows its source app
     * and a title from the device request, with no definition or language. A Youku video shows
     * definition and languages from the SDK info.
     */
    @Override
    public void showVideoInfo(VideoInfo info) {
        LogEx.i(TAG, "setCurrentVid:" + (info == null ? "null" : info));
        if(info == null){
            setLanguages(null);
            setDefinition("");
            showVideoTitle("");
            updateSourceInfo(null);
        }else if (!info.isYouku) {
            // The title is taken only while something is playing: it is blanked for the Tencent
            // source app, otherwise read from the device's current request when there is one.
            AppSourceMgr.ClientApp sourceApp = mPlayController.getCurPlayClientApp();
            if (!mPlayController.isIdel()) {
                if (sourceApp == AppSourceMgr.ClientApp.TECENT) {
                    showVideoTitle("");
                } else if (mDeviceBridge.req() != null) {
                    showVideoTitle(mDeviceBridge.req().getTitle());
                }
            }

            updateSourceInfo(sourceApp);
            setLanguages(null);
            setDefinition("");
        } else {
            // Without SDK video info yet, the previous definition and language views are left
            // untouched.
            SdkVideoInfoWrapper wrapper = getSdkVideoInfoWrapper();
            if (wrapper != null) {
                setDefinition(mPlayController.getDefinition(wrapper).mDefinition);
                setLanguages(wrapper);
            }
        }
    }

    @Override
    public void showPlayNextView(boolean visible) {
        mPlayNext.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Undoes the registrations from onViewCreated and initView and stops capture. The pending
     * purchase flag is dropped, so a recreated view does not show the buy result dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGoToBuy = false;

        mCaptureMgr.stopCapture();
        WifiStateManager.getInstance(getContext()).unregisterWifiStateListener(mWifiStateListener);
        mRecommendUI.cancelRequest();

        mPlayController.unregisterPlayEventListener(this);
        mPlayBar.unregisterPlayEventListener();
        // unregisterReceiver throws when the receiver is not registered, so the failure is
        // ignored.
        try {
            getContext().unregisterReceiver(mInfoChanged);
        } catch (Exception ignored) {
        }

    }

    /**
     * Unregisters first, so refreshing never leaves the listener registered twice.
     */
    @Override
    public void refreshMiraCastStatus() {
        mMiracastMgr.unregisterListener();
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
    }

    /**
     * Restores everything onPause stopped, and also handles the auto-update dialog, a pending
     * purchase result and the deferred device-title refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set before startCapture below, which only captures while resumed.
        isResume = true;

        CaptureMgr.getInstance().registerCaptureCallbacks(captureCallback);
        // The auto-update dialog takes priority; while it shows, mAutoUpgradeDlgShow blocks the
        // version-mismatch tip, and its dismiss listener offers that tip afterwards if it is still
        // needed.
        if (UpdateChecker.getInst().shouldShowUpdateDialog() && !mIsShowUpgradeTip) {


            final BaseActivity activity = (BaseActivity) getActivity();
            if(isValidateActivity(activity)){
                UpdateUiLogic updateUiLogic = new UpdateUiLogic(activity);
                updateUiLogic.setNegativeText(R.string.update_next_day);
                mAutoUpgradeDlgShow = true;
                updateUiLogic.start(true);
                // The listener is set after start(true), which already shows the dialog.
                updateUiLogic.setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mAutoUpgradeDlgShow = false;
                        DeviceClient client = getCurrentClient();
                        if (!mIsShowUpgradeTip && client != null && DeviceUtils.shouldUpgradeApp
                                (client.getModelVersion())) {
                            tryShowUpgradeTip();
                        }
                    }
                });
            }
        }

        // Screen capture is enabled only for a connected device that is not idle; a disconnected
        // device keeps the disabled state unchanged here.
        if (mDevConnected) {
            enableScreenCapture(!mPlayStateManager.isIdel());
        }
        // Capture starts with no delay; startCapture still requires the resumed state and the
        // app's own device type.
        startCapture(0);
        // Returning from the purchase started by the trial banner asks whether buying worked; the
        // flag is cleared first so the dialog appears once.
        if (mGoToBuy) {
            mGoToBuy = false;
            showResultOfBuy();
        }
        ControllerDlnaConnector.getInstance().onResume();
        // The first resume skips the refresh.
        if (!mIsFirstResume) {
            updateDeviceTitle();    // 刷新设备名称，状态...
        }

        // Not forced, so the Wi-Fi runnable is scheduled only if it was never scheduled in this
        // fragment.
        showWifiInfoIfNeed(false);
        mIsFirstResume = false;
        registerMiracastConnectivityListener();

        OccultManager.getInstance(getContext()).checkSupportOccult();

        mRecommendUI.refreshHistory();
    }

    /**
     * Capture runs only while resumed and only when the current device is the app's own type; the
     * argument is the delay passed to CaptureMgr.
     */
    private void startCapture(int mSleepTime) {
        if(isResume && CompatUtils.currentIsOwnDevice())
            mCaptureMgr.startCapture(mSleepTime);
    }

    /**
     * Stops capture, the DLNA connector and the Miracast listener, and removes the capture
     * callback registered in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        isResume = false;

        mCaptureMgr.stopCapture();
        ControllerDlnaConnector.getInstance().onPause();
        unrigisterMiracastConnectivityListener();

        CaptureMgr.getInstance().unregisterCaptureCallbacks(captureCallback);
    }

    /**
     * Set when the user leaves for the purchase flow from the trial banner; read and cleared by
     * onResume.
     */
    private boolean mGoToBuy;
    /**
     * A null PayInfo hides the trial banner; the PayInfo is always kept as the tag so the banner
     * click can tell whether it is active.
     */
    @Override
    public void showTrial(PayInfo payInfo) {
        if (payInfo == null) {
            mTrialWrapper.setVisibility(View.GONE);
        } else {
            mTrialText.setText(payInfo.getTrial());
            mPayText.setText(payInfo.getPayTips());
            mTrialWrapper.setVisibility(View.VISIBLE);
        }
        mTrialWrapper.setTag(payInfo);
    }

    public void showPlayBar(boolean show){
        if(mDrawerView != null){
            mDrawerView.showPlayBar(show);
        }
    }
    /**
     * Both helpers pick pay info from the SDK video info by scene key: the trial-in-progress texts
     * and the trial-ended texts.
     */
    private PayInfo getPayInfoTrialPlaying(SdkVideoInfo sdkVideoInfo) {
        return VideoUtils.getPayInfo(sdkVideoInfo, "trial_playing");
    }

    private PayInfo getPayInfoTrialEnd(SdkVideoInfo sdkVideoInfo) {
        return VideoUtils.getPayInfo(sdkVideoInfo, "trial_end");
    }

    @Override
    public void showUpsErrorInfo(VideoRequestError error) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (error != null && (error.getErrorCode() == -4001
                || error.getErrorCode() == -4008)) {
            Toast.makeText(context, getText(R.string.copyright_forbid), Toast.LENGTH_LONG).show();
        } else if (error != null && (error.getErrorCode() == -3007
                || error.getErrorCode() == -3001)) {
            showTrial(getPayInfoTrialEnd(error.getVideoInfo()));
        } else if (error != null && !TextUtils.isEmpty(error.getErrorInfo())) {
            Toast.makeText(context, error.getErrorInfo(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.vc_get_video_info_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds every view, attaches listeners, sets initial values and marks the views ready. The
     * seek listener is attached before updateProgress(0, 0), which therefore fires it only with
     * fromUser false.
     */
    private void initView(View view) {
        mRecommendUI = new RecommendUI(getActivity(), view);
        mSearchView = (ImageView)view.findViewById(R.id.vc_search);

        mDeviceTitle = (TextView) view.findViewById(R.id.vc_device_title);
        mDeviceTitleState = view.findViewById(R.id.vc_device_title_state);
        mDeviceTitleWrapper = view.findViewById(R.id.vc_device_title_wrapper);
        mDeviceTitleIcon = view.findViewById(R.id.vc_device_title_icon);

        mPersonalView = (ImageView)view.findViewById(R.id.vc_personal);

        mVideoPic = (ImageView) view.findViewById(R.id.vc_video_pic);
        mDurationTextView = (TextView) view.findViewById(R.id.vc_duration);
        mSeekBar = (SeekBar) view.findViewById(R.id.vc_seekbar);
        mVideoTitle = (TextView) view.findViewById(R.id.vc_video_title);
        mVideoTitleSpace = view.findViewById(R.id.vc_title_space);
        mCenterInfoContainer = (LinearLayout)view.findViewById(R.id.vc_center_info);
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
        mSourceBubble  = (TextView) view.findViewById(R.id.source_bubble);
        mVideoSrcPic = (ImageView) view.findViewById(R.id.vc_video_src_image);
        mVideoSrcLayout = (ViewGroup) view.findViewById(R.id.vc_video_src);
        mTrialWrapper = view.findViewById(R.id.vc_trial_wrapper);
        mTrialText = (TextView) view.findViewById(R.id.vc_trial_text);
        mPayText = (TextView) view.findViewById(R.id.vc_vip_pay);
        mLoadingWrapper = (ViewGroup) view.findViewById(R.id.vc_loading_wrapper);

        mDropDown = (ImageView) view.findViewById(R.id.vc_drop_down);
        mDropDownTip = view.findViewById(R.id.drop_down_tip);

        mSystemInfoTitle = (TextView) view.findViewById(R.id.vc_info_title);

        mDrawerView = (DrawerView) view.findViewById(R.id.drawer_view);
        mPlayBar = (PlayControllerBar) view.findViewById(R.id.play_bar);
        mProgressTip = (TextView) view.findViewById(R.id.progress_tip);

        // The play bar listens for play events itself; onDestroyView removes that listener.
        mPlayBar.registerPlayEventListener();
        mSearchView.setOnClickListener(mOnClickListener);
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
        mSourceBubble.setOnClickListener(mOnClickListener);
        mTrialWrapper.setOnClickListener(mOnClickListener);
        mDropDown.setOnClickListener(mOnClickListener);
        mDropDownTip.setOnClickListener(mOnClickListener);

        Utils.setTextBold(mVideoTitle, true);

        // Screen capture starts disabled; onResume and enableScreenCapture enable it once there is
        // playback on an own-type device.
        mScreenCaptureWrapper.setClickable(false);
        mScreenCaptureWrapper.setAlpha(0.3f);

        // Zero progress hides the duration and seek bar, and a null trial hides the banner, until
        // real data arrives.
        updateProgress(0, 0);
        showTrial(null);
        initViewSize();
        updateInfo();
        // Set before the recommend request and drawer setup, so later play callbacks may update
        // the views from here on.
        mViewReady = true;
        mRecommendUI.requestRecommend(true, false);

        mDrawerView.setRootView(view);
        // Opening the drawer while not connected hides the play bar. Closing it shows the
        // drop-down tip until that tip has been acknowledged; opening it while the tip is visible
        // acknowledges it.
        mDrawerView.setOnScrollListener(new DrawerView.OnScrollListener() {
            @Override
            public void onScrollComplete(boolean open) {
                // 2：设备已连接
                if(mDeviceState != 2 && open){
                    mPlayBar.setVisibility(View.INVISIBLE);
                }
                showBar(open);
                if (!open) {
                    if(!SharedPreferenceUtils.getBoolean(DROP_DOWN_TIP_KEY, false)){
                        mDropDownTip.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (mDropDownTip.getVisibility() == View.VISIBLE) {
                        SharedPreferenceUtils.apply(DROP_DOWN_TIP_KEY, true);
                    }
                    mDropDownTip.setVisibility(View.GONE);
                }
            }

            // The header switches to bar mode as soon as a drag starts, before the scroll ends.
            @Override
            public void onScrollStart() {
                showBar(true);
            }
        });

        // While either source bubble is still unacknowledged, its position is recomputed after
        // each layout pass, except while the drawer is scrolling.
        if(mVideoSrcLayout.getViewTreeObserver().isAlive()){
            boolean appSource = SharedPreferenceUtils.getBoolean(SOURCE_APP_KEY, false);
            boolean h5Source = SharedPreferenceUtils.getBoolean(SOURCE_H5_KEY, false);
            if(!appSource || !h5Source){
                mVideoSrcLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(mDrawerView.isScrolling()){
                            return ;
                        }
                        showSourceBubble();
                    }
                });
            }
        }
    }

    /**
     * Shows the system info title from preferences, or hides it when the title is empty; the link
     * is opened in an external browser.
     */
    private void updateInfo() {
        if (mSystemInfoTitle == null) {
            return;
        }
        // info[0]：标题，info[1]：点击后打开的链接
        final String[] info = SharedPreferenceUtils.getInfo();
        if (TextUtils.isEmpty(info[0])) {
            mSystemInfoTitle.setVisibility(View.GONE);
        } else {
            mSystemInfoTitle.setVisibility(View.VISIBLE);
            mSystemInfoTitle.setText(info[0]);
            mSystemInfoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty link leaves the title as plain text.
                    if (TextUtils.isEmpty(info[1])) {
                        return;
                    }
                    UiApiBu.h5().openExtBrowser(getActivity(), info[1]);
                }
            });
        }
    }

    /**
     * Sizes the square control pad as the smaller of a fixed share of screen height and the screen
     * width less 40 dp on each side.
     */
    private void initViewSize() {
        Rect scRec = DevicesUtils.getScreenSize();

        // E.g. a 1080x1920 screen at density 3: 1920 * 0.365817 gives 702, and 1080 - 2 * 120 =
        // 840, so the pad is 702 by 702 px.
        int controlLen = (int) (scRec.height() * 0.365817f);
        int margin = DevicesUtils.dip2px(40);
        int maxWidth = scRec.width() - 2 * margin;

        ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) mControlOutWrapper.getLayoutParams();
        int width = maxWidth > controlLen ? controlLen : maxWidth;
        mLayoutParams.width = width;
        mLayoutParams.height = width;
        mControlOutWrapper.setLayoutParams(mLayoutParams);
    }

    /**
     * Reacts to Wi-Fi changes: on connect it re-searches devices, rechecks the connection and
     * starts tracking with retries; on disconnect it marks the device not connected and stops
     * tracking and capture.
     */
    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.AdaptWifiStateListener() {
        @Override
        public void onWifiChange(boolean connected, String wifiSSID) {
            super.onWifiChange(connected, wifiSSID);
            if (connected) {
                // Only reconnects after the first clear and re-search the DLNA device list; the
                // first connect just records the SSID.
                if (mCurrentSSID != null) {

                    mDeviceBridge.clearDlnaDevices();
                    mDeviceBridge.search();
                }
                mCurrentSSID = wifiSSID;


            }
            LogEx.i(TAG, "onWifiStateChange wifiState connected:" + connected + " wifiSSID:" + wifiSSID);
            // Wi-Fi is back but the device is not yet connected, so the state shows as connecting
            // (0).
            if(connected && !mDevConnected){
                showDevState(0);
            }
            checkDevConnectState(true);
            if (connected) {
                mPlayController.checkStartDLNAConnect();
                delayStartTrack();
            }else{
                // Losing Wi-Fi forces the STOP play state, which also stops capture through
                // setPlayState.
                showDevState(1);
                mPlayController.stopTrack();
                setPlayState(DevPlayState.STOP);
                mCaptureMgr.stopCapture();
            }

        }
    };

    /**
     * True only when a local device with a non-empty uuid is selected and the controller is not
     * idle.
     */
    public boolean isDlnaPlaying() {
        LocalDevPublic.LocalDevice curClient = getCurLocalDevice();
        if (curClient == null || TextUtils.isEmpty(curClient.uuid)) {
            return false;
        }
        return !mPlayController.isIdel();
    }

    /**
     * Single path for showing device progress. It skips updates during a drag and filters stale
     * reports after a seek, then stores the values in PlayController and updates the duration text
     * and seek bar.
     */
    @Override
    public void updateProgress(long currentTime, long allTime) {
        if (seekUserTouchMode) {
            LogEx.i(TAG, "updateProgress:" + Utils.getDuration(currentTime) + " seekUserTouchMode, skip");
            return;
        }

        // E.g. seeking from 100000 to 300000 ms: a report of 102000 is 2000 from the old spot and
        // 198000 from the target, so it is dropped; a report of 299000 is kept and ends the
        // filtering.
        if (seekMaxDropTime > 0) {
            seekMaxDropTime--;
            if (Math.abs(currentTime - beforeSeekProgress) < Math.abs(currentTime - seekProgress)) {
                LogEx.i(TAG, "updateProgress:" + currentTime + "beforeSeekProgress:" + beforeSeekProgress + " seekProgress:" + seekProgress);
                return;
            } else {
                seekMaxDropTime = 0;
            }
        }
        LogEx.i(TAG, "updateProgress:" + Utils.getDuration(currentTime) + " idle:" + mPlayController.isIdel());

        mPlayController.setCurrentProgress(currentTime, allTime);
        // Totals of 2000 ms or less, including 0 from a reset or failed parse, hide the duration
        // and seek bar, so even the 0/0 reset never divides by zero.
        if (allTime <= 2000) {
            mDurationTextView.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
        } else {
            mDurationTextView.setText(Utils.getDuration(currentTime) + "/" + Utils.getDuration(allTime));
            mDurationTextView.setVisibility(mPlayController.isIdel() ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(mPlayController.isIdel() ? View.GONE : View.VISIBLE);
            if (allTime > 0) {
                // Maps milliseconds to bar units: 150000 of 600000 ms on a bar with max 1000 gives
                // round(1000 * 150000 / 600000) = 250.
                mSeekBar.setProgress(Math.round(mSeekBar.getMax() * 1.0f * currentTime / allTime));
            }
        }
    }

    /**
     * Applies the device's current request: title, definition and progress. It also moves the
     * realVid and language code between PlayController and the request's custom props, so they
     * survive in the request.
     */
    @Override
    public void updateCommonInfo(HurlRequest info) {
        if (!mViewReady) {
            return;
        }
        if (info == null) {
            return;
        }
        String title = info.getTitle(), vid = info.getVid(), definition = info.getDefinitionName(),
                url = info.getPlayUrl();
        // A literal "null" title from the device is shown as no title.
        if (!TextUtils.isEmpty(title) && !title.equalsIgnoreCase("null")) {
            showVideoTitle(title);
        } else {
            showVideoTitle("");
        }
        // A realVid set by PlayController wins and is copied into the request; otherwise one saved
        // earlier in the request is reused.
        String realVid = mPlayController.getRealVid();
        String curLangCode = mPlayController.getSdkVideoInfoWrapper() != null ?
                mPlayController.getSdkVideoInfoWrapper().getCurLangCode() : "";
        if (!TextUtils.isEmpty(realVid)) {
            info.addCustomProp("realVid", realVid);
        } else {
            realVid = info.getCustomProp("realVid", "");
        }
        if (!TextUtils.isEmpty(curLangCode)) {
            info.addCustomProp("langCode", curLangCode);
        }
        // Cleared after use, so a later request without a language switch does not inherit this
        // realVid.
        mPlayController.setRealVid("");

        VideoInfo videoInfo = new VideoInfo(vid, url);
        // Without any realVid the plain vid is used, so realVid is never empty when vid is set.
        videoInfo.realVid = TextUtils.isEmpty(realVid) ? vid : realVid;
        LogEx.w(TAG, "updateCommonInfo realVid=" + videoInfo.realVid);
        // Records which video this definition belongs to; the definition click and
        // checkDefinitionClickable compare it with the current video.
        setDefinitionVideo(videoInfo);
        mDefinitionString = definition;
        setDefinition(definition);

        // An open definition popup is kept in step with the new definition without being reopened.
        if (mDefinitionPopup != null) {
            DefinitionListPopup poP = mDefinitionPopup.get();
            if (poP != null) {
                if (poP.getPopupStat() == PopupDef.PopupStat.SHOW) {
                    poP.updateCurDefinition(mDefinitionString);
                }
            }
        }

        // Progress is re-read from PlayController rather than from the request.
        updateProgress(mPlayController.getProgress(), mPlayController.getDuration());
        checkDefinitionClickable();
        updateSourceInfo(mPlayController.getCurPlayClientApp());

    }

    /**
     * Hides the definition control for null, empty or literal "null" text.
     */
    @Override
    public void setDefinition(String definition) {
        if("null".equalsIgnoreCase(definition)){
            definition = null;
        }
        if (TextUtils.isEmpty(definition)) {
            mDefinitionWrapper.setVisibility(View.GONE);
        } else {
            mDefinition.setText(definition);
            mDefinitionWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The language control appears only when there are at least two languages to choose from; zero
     * or one hides it.
     */
    @Override
    public void setLanguages(SdkVideoInfoWrapper wrapper) {
        if (wrapper == null) {
            mLanguageWrapper.setVisibility(View.GONE);
        } else {
            if (ListUtil.getListCount(wrapper.getLanguageDes()) <= 1) {
                mLanguageWrapper.setVisibility(View.GONE);
            } else {
                String lang = wrapper.getDefaultLangDes();
                mLanguage.setText(lang);
                mLanguageWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the source app name and icon, or hides the source area for null, then recomputes the
     * source bubble from the new visibility.
     */
    @Override
    public void updateSourceInfo(AppSourceMgr.ClientApp clientApp) {
        if (!mViewReady) {
            return;
        }
        // set data
        if (clientApp == null) {
            mVideoSrcLayout.setVisibility(View.GONE);
        } else {
            mVideoSrcLayout.setVisibility(View.VISIBLE);
            mVideoSrcText.setText(clientApp.mClientName);
            mVideoSrcPic.setImageResource(clientApp.mResId);
        }

        showSourceBubble();
    }

    /**
     * Maps device play states onto the state manager and stops screen capture for every state
     * except PLAYING and IDLE.
     */
    @Override
    public void setPlayState(DevPlayState state) {

        // Guards calls made before onViewCreated creates the state manager.
        if(mPlayStateManager ==null){
            return ;
        }
        switch (state) {
            case COMPLETE:
                mPlayStateManager.setState(PlayStateManager.State.COMPLETE);
                mCaptureMgr.stopCapture();
                break;
            case IDLE:
                mPlayStateManager.setState(PlayStateManager.State.IDLE);
                break;
            case STOP:
                mPlayStateManager.setState(PlayStateManager.State.STOP);
                mCaptureMgr.stopCapture();
                break;
            case PAUSE:
                mPlayStateManager.setState(PlayStateManager.State.PAUSE);
                mCaptureMgr.stopCapture();
                break;
            case PLAYING:
                // PLAYING starts capture with a 200 delay before the state manager switches.
                startCapture(200);
                mPlayStateManager.setState(PlayStateManager.State.PLAYING);
                break;
        }
    }

    /**
     * The definition control is active only for a Youku video whose stored definition belongs to
     * it and whose SDK info is loaded; otherwise it is dimmed to 0.3 and ignores taps.
     */
    @Override
    public void checkDefinitionClickable() {
        VideoInfo currentVideoInfo = getCurrentVideoInfo();
        SdkVideoInfoWrapper sdkVideoInfoWrapper = getSdkVideoInfoWrapper();
        if (currentVideoInfo != null && currentVideoInfo.isYouku && currentVideoInfo.equals(mDefinitionVideo) && sdkVideoInfoWrapper != null) {
            mDefinitionWrapper.setAlpha(1.0f);
            mDefinitionWrapper.setClickable(true);
        } else {
            mDefinitionWrapper.setAlpha(0.3f);
            mDefinitionWrapper.setClickable(false);
        }
    }

    /**
     * Switches the header between bar style and the default style: the icons change, and the bar
     * style also hides the source bubble.
     */
    private void showBar(boolean show) {
        mRecommendUI.showDeviceOrCatetory(show);
        if(show){
            mSearchView.setImageResource(R.drawable.ic_search);
            mPersonalView.setImageResource(R.drawable.ic_mine);
            mSourceBubble.setVisibility(View.GONE);
        }else{
            mSearchView.setImageResource(R.drawable.vc_search_btn);
            mPersonalView.setImageResource(R.drawable.vc_admin);
        }
    }

    /**
     * Resets progress to 0/0, which hides the bar and duration, and marks the play state COMPLETE.
     */
    @Override
    public void showCompleteUI() {
        updateProgress(0, 0);
        setPlayState(DevPlayState.COMPLETE);
        mCaptureMgr.stopCapture();
    }

    @Override
    public void setDefinitionVideo(VideoInfo videoInfo) {
        mDefinitionVideo = videoInfo;
    }

    /**
     * Code 0 means the play request succeeded; any other code returns the state to IDLE and
     * reports the failure with the code as sub-error, sent only when a current video is known.
     */
    @Override
    public void onPlayReqResult(int code) {
        IFirstHurlScreenUT ut = SupportApiBu.api().firstHurlScreenUT();
        if (code == 0) {
            mPlayStateManager.setState(PlayStateManager.State.PLAYING);
        } else {
            mPlayStateManager.setState(PlayStateManager.State.IDLE);
            sendHurlUT("motou_pair_play_failed_dlna_err");
            ut.appendEvent(String.format(" ] error=[-105] subError=[%d]//", code));
            VideoInfo info = getCurrentVideoInfo();
            if (info != null) {
                ut.sendUT(info.vid);
            }
        }
    }

    /**
     * Set after the play-succeeded event is sent, so later events from this view are not reported;
     * onViewCreated resets it.
     */
    private boolean mHasCheckProjSuccessUt;
    /**
     * Commits a projection event only when the page was opened from "pair", a current vid is
     * known, and the success event has not been sent yet.
     */
    @Override
    public void sendHurlUT(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        LogEx.i(TAG, "sendHurlUT mHasCheckProjSuccessUt=" + mHasCheckProjSuccessUt);
        if (mHasCheckProjSuccessUt) {
            return;
        }

        String vid = "";
        if (getCurrentVideoInfo() != null) {
            vid = getCurrentVideoInfo().vid;
        }
        String page = mPlayController.getJumpFromPage();
        // The success flag is set before the event is committed, so the success event itself is
        // still sent once.
        if ("pair".equals(page) && !TextUtils.isEmpty(vid)) {
            if ("motou_pair_play_succeed".equals(event)) {
                mHasCheckProjSuccessUt = true;
            }

            Properties args = new Properties();
            args.put("vid", vid);
            args.put("fromPage", page);
            SupportApiBu.api().ut().commitEvt(event, args);
        }
    }

    /**
     * Shows the trial-playing banner only in trial state: with trial info present it shows the
     * banner, without it hides it. Outside trial state the banner is left as it was.
     */
    @Override
    public void resumeProjControlSuccess(SdkVideoInfo sdk, boolean trialState) {
        if (sdk == null) {
            return;
        }
        if (trialState) {
            if (sdk.getTrial() != null) {
                showTrial(getPayInfoTrialPlaying(sdk));
            } else {
                showTrial(null);
            }
        }
    }

    /**
     * Error -3007 with video info keeps or hides the trial-playing banner like the success path;
     * any other failure hides the banner and shows the error text through showUpsErrorInfo.
     */
    @Override
    public void resumeProjControlFail(VideoRequestError error) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (error != null && error.getErrorCode() == -3007 && error.getVideoInfo() != null) {
            if (error.getVideoInfo().getTrial() != null) {
                showTrial(getPayInfoTrialPlaying(error.getVideoInfo()));
            } else {
                showTrial(null);
            }
        } else {
            showTrial(null);
            showUpsErrorInfo(error);
        }
        LogEx.i("", "resumeProjControl onVideoInfoFail error:" + error);
    }

    /**
     * 获取当前选择的设备，与当前客户端不一致时取播放控制器中的本地设备
     *
     * @return 当前选择的设备
     */
    private LocalDevPublic.LocalDevice getCurDeviceLocalInfo() {
        DeviceClient deviceClient = getCurrentClient();
        if (deviceClient != null && !TextUtils.isEmpty(deviceClient.getDeviceUuid())) {
            LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();
            // The globally selected device is used only when it matches the client with the uuid;
            // otherwise, or with no uuid, the controller's local device is returned.
            if (Utils.isSameDevice(deviceClient, localDevice)) {
                return localDevice;
            }
            LogEx.w(TAG, "getCurDeviceLocalInfo client not equal local! client:" + deviceClient + " local:" + localDevice);
        }
        return getCurLocalDevice();
    }

    /**
     * Connected means Wi-Fi is up and a device client exists; the title and Wi-Fi handling are
     * refreshed only when that value changes.
     */
    @Override
    public void checkDevConnectState(boolean showWifiInfo) {
        boolean devConnected = WifiStateManager.getInstance(LegoApp.ctx()).isWifiConnected() && getCurrentClient() != null;
        if (mDevConnected != devConnected) {
            mDevConnected = devConnected;
            updateDeviceTitle();
            showWifiInfoIfNeed(false);
        }
    }

    /**
     * @return true：已安排显示WiFi提示，false：未显示
     */
    private boolean showWifiInfoIfNeed(boolean forceShow) {
        LogEx.i(TAG, String.format("showWifiInfoIfNeed isResume:[%b] devConnected[%b] hasShowWifiInfo[%b] force[%b]", isResume, mDevConnected, hasShowWifiInfo, forceShow));

        // Nothing is scheduled while the page is not resumed; the method returns true only when it
        // posts the Wi-Fi runnable.
        if (!isResume) {
            return false;
        }

        boolean connected = WifiStateManager.getInstance(getContext()).isWifiConnected();
        LocalDevPublic.LocalDevice localDevice = getCurDeviceLocalInfo();

        // Stays false unless Wi-Fi is up, a local device exists, and both the phone's formalized
        // SSID and the device's SSID pass validSSID.
        boolean sameSSID = false;
        if (connected && localDevice != null) {
            String phoneSSID = DevicesUtils.formalizeWiFiSSID(WifiStateManager.getInstance(getContext()).getConnectedSSID());
            sameSSID = DevicesUtils.validSSID(phoneSSID) && DevicesUtils.validSSID(localDevice.wifiSSID);
        }

        // 未连接WiFi，或SSID有效但设备未连接时需要弹框
        boolean shouldShowDlg = !connected || (sameSSID && !mDevConnected);
        // 不弹框需要去掉显示
        if (!shouldShowDlg) {
            mHandler.removeCallbacks(showWifiInfoRunnable);
            WifiNotConnectPopup.hideLast();
        }

        // 连接成功后释放资源
        if (mDevConnected) {
            // Once connected, pending Wi-Fi and tracking runnables are cancelled and the retry
            // count reset; tracking restarts only if the condition above still holds.
            mHandler.removeCallbacks(mDelayTrackRunnable);
            mHandler.removeCallbacks(showWifiInfoRunnable);
            WifiNotConnectPopup.hideLast();
            delayTrackCount = 0;

            if (shouldShowDlg) {
               delayStartTrack();
            }
            return false;
        }

        // Posting cancels pending tracking retries and shows the Wi-Fi info after one second;
        // without forceShow this happens once per fragment.
        if (!hasShowWifiInfo || forceShow) {
            hasShowWifiInfo = true;
            mHandler.removeCallbacks(mDelayTrackRunnable);
            mHandler.postDelayed(showWifiInfoRunnable, 1000);
            return true;
        }
        return false;
    }

    private String formatBSSID(String source) {
        String ssid = source;
        if (!TextUtils.isEmpty(source)) {
            if (source.length() == BSSID_LENGTH) {
                ssid = source.substring(0, source.length() - 2);
            } else {
                ssid = "";
            }
        }
        return ssid;
    }

    /**
     * Counts tracking retries in mDelayTrackRunnable; reset to 0 when tracking starts or when the
     * limit stops the retries.
     */
    int delayTrackCount = 0;

    /**
     * Schedules one tracking attempt a second from now.
     */
    private void delayStartTrack() {
        mHandler.postDelayed(mDelayTrackRunnable, 1000);
    }

    /**
     * Retries every second until the current client's device appears in the bridge, then starts
     * tracking. Counting from 0, ten attempts reschedule and the eleventh stops the retries.
     */
    private Runnable mDelayTrackRunnable = new Runnable() {
        @Override
        public void run() {
            if(delayTrackCount == 10){
                delayTrackCount = 0;
                return ;
            }
            DeviceClient client = getCurrentClient();
            if(client == null || mDeviceBridge.getDeviceByUuid(client.getDeviceUuid()) == null){
                delayStartTrack();
            }else{
                delayTrackCount = 0;
                mPlayController.startTrack();
            }
            delayTrackCount++;
        }
    };

    /**
     * Volume and play keys are forwarded to the state manager, and ignored before onViewCreated
     * creates it.
     */
    public void volumeUp() {
        if (mPlayStateManager != null) {
            mPlayStateManager.volumeUpClick();
        }
    }

    public void volumeDown() {
        if (mPlayStateManager != null) {
            mPlayStateManager.volumeDownClick();
        }
    }

    public void handlePlay() {
        if (mPlayStateManager != null) {
            mPlayStateManager.handlePlay();
        }
    }

    /**
     * Title text "unknown" is treated as no title; an empty title hides both the title and its
     * spacer.
     */
    @Override
    public void showVideoTitle(String title) {
        if ("unknown".equalsIgnoreCase(title)) {
            title = null;
        }
        mVideoTitle.setText(title);
        mVideoTitleSpace.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        mVideoTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Posted to the main thread so callers on any thread may call it; a repeat call for the state
     * already shown does nothing.
     */
    @Override
    public void showPlayLoading(final boolean loading) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mLoadingWrapper == null){
                    return;
                }
                if (((mLoadingWrapper.getVisibility() == View.VISIBLE) == loading)) {
                    return;
                }

                mLoadingWrapper.setVisibility(loading ? View.VISIBLE : View.GONE);
                // Showing the overlay schedules an automatic hide after 20000 ms; hiding cancels
                // that timer, so a stale timer never fires after a new show.
                mHandler.removeCallbacks(mDismissLoadingRunnable);
                if (loading) {
                    mHandler.postDelayed(mDismissLoadingRunnable, 20000);
                }
            }
        });

    }

    private Runnable mDismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadingWrapper.setVisibility(View.GONE);
        }
    };

    /**
     * Asks whether the purchase worked; confirming replays the current video on the current client
     * so the paid stream is requested again.
     */
    private void showResultOfBuy() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final AppDialog dlg = new AppDialog(activity);
        dlg.setNegativeText(R.string.vc_buy_no);
        dlg.setPositiveText(R.string.vc_buy_yes);
        dlg.setTitle(R.string.vc_buy_result_title);
        dlg.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();

            }
        });
        // Replay needs both a client and a current video; if either is missing it only logs.
        dlg.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                DeviceClient deviceClient = getCurrentClient();
                if (deviceClient == null) {
                    LogEx.w(TAG, "current client is null!");
                    return;
                }
                VideoInfo curInfo = getCurrentVideoInfo();
                if (curInfo == null) {
                    LogEx.w(TAG, "current video is null!");
                    return;
                }
                mPlayController.playByVid(deviceClient, curInfo.vid, DevProject.DevProjScene.LASTUSEDEV, true);
            }
        });
        dlg.show();
    }

    /**
     * Getters that delegate to PlayController, so the fragment keeps no video or device state of
     * its own.
     */
    public VideoInfo getCurrentVideoInfo() {
        return mPlayController.getCurrentVideoInfo();
    }

    public DevPlayState getPlayState() {
        return mPlayController.getPlayStat();
    }

    private DeviceClient getCurrentClient() {
        return mPlayController.getCurrentClient();
    }

    private LocalDevPublic.LocalDevice getCurLocalDevice() {
        return mPlayController.getCurrentLocalDev();
    }

    private SdkVideoInfoWrapper getSdkVideoInfoWrapper() {
        return mPlayController.getSdkVideoInfoWrapper();
    }

    /**
     * Version-mismatch dialog kept so it can be dismissed when the device disconnects and so a
     * second one is not stacked.
     */
    AppDialog mVersionMismatchDlg;

    /**
     * Shows the upgrade-required dialog, only while resumed, with the activity present and neither
     * the auto-update dialog nor this dialog already on screen.
     */
    private void tryShowUpgradeTip() {
        final Activity activity = getActivity();
        if(!isValidateActivity(activity)){
            return ;
        }
        if (!isResume || mAutoUpgradeDlgShow) {
            return;
        }
        if (mVersionMismatchDlg != null && mVersionMismatchDlg.isShowing()) {
            return ;
        }
        mVersionMismatchDlg = new AppDialog(activity);
        mVersionMismatchDlg.setCanceledOnTouchOutside(false);
        // Cancelling the dialog closes the whole activity; the dialog cannot be closed by touching
        // outside it.
        mVersionMismatchDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                try {
                    activity.finish();
                } catch (Exception e) {
                }
            }
        });
        mVersionMismatchDlg.setTitle(R.string.upgrade_tip_title);
        mVersionMismatchDlg.setNeutralText(R.string.go_upgrade);
        mVersionMismatchDlg.setMessage(R.string.upgrade_tip);
        mVersionMismatchDlg.setNeutralTextColor(ResUtils.getColor(R.color.app_highlight_color));
        // Going to settings resets the flag and drops the dialog, so it can be offered again on
        // return.
        mVersionMismatchDlg.setNeutralListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.openAppSettingActivity(activity);
                mVersionMismatchDlg.dismiss();
                mIsShowUpgradeTip = false;
                mVersionMismatchDlg = null;
            }
        });
        mVersionMismatchDlg.show();
        mIsShowUpgradeTip = true;
    }

    /**
     * Closes the version dialog when it is showing and clears the flag, so a later reconnect may
     * show it again.
     */
    private void dismissVersionMismatchDlg() {
        if (mVersionMismatchDlg != null && mVersionMismatchDlg.isShowing()) {
            mIsShowUpgradeTip = false;
            mVersionMismatchDlg.dismiss();
            mVersionMismatchDlg = null;
        }
    }

    /**
     * Positions and shows the one-time source bubble. It requires the source area to be visible,
     * the bubble for this cast type still unacknowledged, and the drop-down tip already
     * acknowledged.
     */
    private void showSourceBubble(){
        Rect rect = new Rect();
        mVideoSrcText.getGlobalVisibleRect(rect);
        boolean show = false;
        //是否有数据源
        show = mVideoSrcLayout.getVisibility() == View.VISIBLE;
        if(!show){
            mSourceBubble.setVisibility(View.GONE);
            return ;
        }

        boolean appSource = SharedPreferenceUtils.getBoolean(SOURCE_APP_KEY, false);
        boolean h5Source = SharedPreferenceUtils.getBoolean(SOURCE_H5_KEY, false);
        //是否已显示过
        if(!appSource || !h5Source){

        }else{
            return ;
        }
        //是否显示过下拉提示气泡
        if (!SharedPreferenceUtils.getBoolean(DROP_DOWN_TIP_KEY, false)) {
            return ;
        }

        //判断是app/h5 显示哪种提示气泡没有显示过
        show = mPlayController.isH5Cast() ? (!h5Source && SupportApiBu.api().orange().h5cast().isSupportH5Cast())
                : !appSource;
        // H5 casts also need H5 cast support from remote config; app casts only need their flag
        // unset.
        if(show){
            // Placed above the source text, offset up by sketch_7 plus sketch_88 from the text's
            // bottom and left by sketch_136 from its center.
            int top = rect.bottom - ResUtils.getDimensionPixelSize(R.dimen.sketch_7) - ResUtils.getDimensionPixelSize(R.dimen.sketch_88);
            int leftMax = rect.centerX() - ResUtils.getDimensionPixelSize(R.dimen.sketch_136);

            mSourceBubble.setX(leftMax);
            mSourceBubble.setY(top);
            mSourceBubble.setVisibility(View.VISIBLE);
        } else if(mSourceBubble.getVisibility() != View.GONE){
            mSourceBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Only a visible bubble is acknowledged, under the key for the current cast type, so tapping
     * the source with no bubble shown records nothing.
     */
    private void hiddenSourceBubble(){
        if(mSourceBubble.getVisibility() == View.VISIBLE){
            if(mPlayController.isH5Cast()){
                SharedPreferenceUtils.apply(SOURCE_H5_KEY, true);
            }else{
                SharedPreferenceUtils.apply(SOURCE_APP_KEY, true);
            }

            mSourceBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Capture is enabled only when requested and the current device is the app's own type;
     * otherwise it is dimmed to 0.3 and ignores taps.
     */
    public void enableScreenCapture(boolean enable) {
        if (enable && CompatUtils.currentIsOwnDevice()) {
            mScreenCaptureWrapper.setClickable(true);
            mScreenCaptureWrapper.setAlpha(1.0f);
        } else {
            mScreenCaptureWrapper.setClickable(false);
            mScreenCaptureWrapper.setAlpha(0.3f);
        }
    }

    private void enableMore(boolean enable){
        if(enable || CompatUtils.currentIsOwnDevice()){
            mMoreWrapper.setClickable(true);
            mMoreWrapper.setAlpha(1.0f);
        }else{
            mMoreWrapper.setClickable(false);
            mMoreWrapper.setAlpha(0.3f);
        }
    }

    @Override
    public void registerMiracastConnectivityListener() {
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
    }

    /**
     * A device switch hides the play-next button and the trial banner left from the previous
     * device.
     */
    @Override
    public void onDeviceChanged() {
        showPlayNextView(false);
        showTrial(null);
    }

    public void unrigisterMiracastConnectivityListener() {
        mMiracastMgr.unregisterListener();
    }

    /**
     * Miracast changes update the controls and tell the state manager whether mirroring is on.
     */
    private MiracastManager.OnMiracastConnectivityListener mOnMiracastConnectivityListener = new MiracastManager
            .OnMiracastConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            refreshUIByMiracastStatus(isConnected);
            mPlayStateManager.setMiracast(isConnected);
        }
    };

    /**
     * Mirroring on disables capture, clears the play tips and trial banner, and notifies the
     * controller; mirroring off with no current video clears the titles and reloads history.
     */
    private void refreshUIByMiracastStatus(boolean isMiracastEnabled) {
        if (isMiracastEnabled) {
            enableScreenCapture(false);
            mPlayController.notifyMiracast();
            mPlayTips.setText("");
            showTrial(null);
        } else if (getCurrentVideoInfo() == null) {
            showVideoTitle("");
            mPlayBar.showVideoTitle("");
            mPlayController.checkLoadHistory();
        }
    }



    /**
     * @param state 0：连接中，1：未连接，2：已连接
     */
    private void showDevState(int state){
        setDevState(state);
        // Any state other than connected hides the play bar: INVISIBLE in bar style, so layout
        // keeps its space, GONE otherwise. Connected shows it only in bar style.
        if(state != 2){
            if(mDrawerView.isBarStyle()){
                mPlayBar.setVisibility(View.INVISIBLE);
            }else{
                mPlayBar.setVisibility(View.GONE);
            }
        }else if(mDrawerView.isBarStyle()){
            mPlayBar.setVisibility(View.VISIBLE);
        }
    }

    private boolean isValidateActivity(Activity activity) {
        return activity != null;
    }

    /**
     * 控制面板截屏权限申请回调
     */
    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {
        // Storage-permission request made from the screen-capture button; the description is shown
        // when asking for the permission.
        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_save_capture_storage);
        }

        @Override
        public String getExpectedPermission() {
            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        // Granted permission saves a capture to local storage; denial only shows a toast.
        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... args) {
            if (granted) {
                mCaptureMgr.captureToLocal();
            } else {
                Toast.makeText(getContext(), getText(R.string.vc_snapshot_fail_by_permission), Toast.LENGTH_LONG).show();
            }
        }
    };
}
