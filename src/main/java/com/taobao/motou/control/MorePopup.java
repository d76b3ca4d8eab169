/*
 * Builds the "more" options popup for the player controller. It shows or hides rows for Xuanji,
 * device settings, miracast, cast photo, mode switch, occult and playback speed, based on device
 * capability checks, the current device and the programme's video count. Speed buttons are
 * highlighted from mTargetSpeed, and a 100 ms main-thread loop repaints them while the popup is
 * open. The occult switch goes through a busy flag, an 8 s timeout and the OccultManager
 * connectivity callback, and all three end in refreshOccultStatus. The static mOccultChecked
 * carries the switch state across popup instances.
 */
package com.taobao.motou.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.motou.activity.DeviceSettingActivity;
import com.taobao.motou.common.activity.MiracastActivity;
import com.taobao.motou.common.activity.ModeSwitchActivity;
import com.taobao.motou.common.app.widget.OccultDialog;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.occult.OccultUT;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.dev.util.CompatUtils;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;

public class MorePopup extends PopupBase {

    private static final String TAG = "MorePopup";
    // 设备能力接口
    IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private Context mCtx;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // 当前剧集视频列表
    private SRProgramme mProgramme;
    private String mCurVid;
    private boolean mShowSpeed;
    private boolean mIsLive;

    /**
     * Passed through unchanged to XuanjiPopup when the Xuanji row is clicked.
     */
    private XuanjiPopup.CallBack mXuanjiCallBack;

    private View mXuanjiWrapper;
    private View mSeparation;

    private View mSettingWrapper;
    private View mSpeedWrapper;
    private View mMiracastWrapper;
    private View mCastPhotoWrapper;
    /**
     * Parallel to mSpeedIDs and mSpeeds: index i holds the view for mSpeedIDs[i], which stands for
     * mSpeeds[i] percent.
     */
    private TextView[] mSpeedTextViews = new TextView[5];
    /**
     * Speed as an integer percent, e.g. 125 for 1.25x. The occult switch refuses to act unless
     * this is exactly 100.
     */
    private int mTargetSpeed;
    /**
     * Set when an occult start/stop is sent. Cleared by the connectivity callback, the 8 s timeout
     * or the miracast early exit, and while set, further switch clicks are ignored.
     */
    private boolean mInExecuteCmd = false;

    private int[] mSpeedIDs = {
            R.id.vc_speed_80,
            R.id.vc_speed_100,
            R.id.vc_speed_125,
            R.id.vc_speed_150,
            R.id.vc_speed_200
    };

    private int[] mSpeeds = {
            80, 100, 125, 150, 200
    };

    private View mOccultWrapper;

    private View mModeWrapper;

    private MySwitch mOccultSwitch;
    /**
     * Static, so it outlives this popup and seeds the switch of the next MorePopup in
     * onContentViewCreated.
     */
    private static boolean mOccultChecked = false;

    private SharedPreferences mOccultPreferences;

    private OccultManager mOccultManager;

    private ProgressBar mOccultProgressBar;
    private View mSeparationOccult;

    /**
     * Reschedules itself every 100 ms until loopSpeed(false) removes it. Each pass repaints the
     * highlight from mTargetSpeed.
     */
    private Runnable loopSpeedRunable = new Runnable() {
        @Override
        public void run() {
            setSpeed();

            mHandler.postDelayed(this, 100);
        }
    };

    private OccultManager.OnOccultConnectivityListener mOnOccultConnectivityListener = new OccultManager.OnOccultConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean occultOpened) {
            // Clears the busy flag before refreshing, so the user can toggle again once the
            // manager reports a state.
            mInExecuteCmd = false;

            refreshOccultStatus(occultOpened);
        }
    };


    /**
     * ctx is later cast to Activity, and to BaseActivity for cast photo, so it must be an activity
     * of that kind.
     */
    public MorePopup(Context ctx, SRProgramme programme, String curVid, boolean showSpeed, XuanjiPopup.CallBack xuanjiCallBack) {
        mCtx = ctx;
        mProgramme = programme;
        mCurVid = curVid;
        mShowSpeed = showSpeed;

        mXuanjiCallBack = xuanjiCallBack;
    }

    /**
     * mIsLive is only read in onContentViewCreated, so this changes the speed row only if called
     * before the content view is built.
     */
    public void setLive(boolean isLive) {
        mIsLive = isLive;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vc_more_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        mXuanjiWrapper = contentView.findViewById(R.id.vc_more_xuanji_wrapper);
        mSettingWrapper = contentView.findViewById(R.id.vc_more_setting_wrapper);
        mSeparation = contentView.findViewById(R.id.vc_more_separation);
        mSpeedWrapper = contentView.findViewById(R.id.vc_speed_wrapper);
        mMiracastWrapper = contentView.findViewById(R.id.vc_miracast_wrapper);
        mCastPhotoWrapper = contentView.findViewById(R.id.vc_photo_wrapper);
        mOccultWrapper = contentView.findViewById(R.id.vc_occult_wrapper);
        mModeWrapper = contentView.findViewById(R.id.mode_wrapper);
        mOccultSwitch = (MySwitch) contentView.findViewById(R.id.occult_switch);
        mOccultProgressBar = (ProgressBar) contentView.findViewById(R.id.occult_progressbar);
        mSeparationOccult = contentView.findViewById(R.id.vc_occult_separation);

        // Must be assigned before the capability checks below and before any click handler, since
        // all of them call mOccultManager.
        mOccultManager = OccultManager.getInstance(mCtx);

        if (MiracastManager.getInstance().isSupportMiracast()) {
            mMiracastWrapper.setVisibility(View.VISIBLE);
        } else {
            mMiracastWrapper.setVisibility(View.GONE);
        }

        if (DevBridgeManager.getInstance().getDeviceBridge().isSupport("com.youku.dop.player.playLocalImage", 1)) {
            mCastPhotoWrapper.setVisibility(View.VISIBLE);
        } else {
            mCastPhotoWrapper.setVisibility(View.GONE);
        }

        if (DevBridgeManager.getInstance().getDeviceBridge().isSupport("supportDingMode", 1)) {
            mModeWrapper.setVisibility(View.VISIBLE);
        } else {
            mModeWrapper.setVisibility(View.GONE);
        }

        if (mOccultManager.isSupportOccult()) {
            mOccultWrapper.setVisibility(View.VISIBLE);
            mSeparationOccult.setVisibility(View.VISIBLE);
        } else {
            mOccultWrapper.setVisibility(View.GONE);
            mSeparationOccult.setVisibility(View.GONE);
        }

        if (!CompatUtils.currentIsOwnDevice()) {
            mSettingWrapper.setVisibility(View.GONE);
        } else {
            mSettingWrapper.setVisibility(View.VISIBLE);
        }
        // The speed row and its separator appear only when speed was requested and the stream is
        // not live.
        if (mShowSpeed && !mIsLive) {
            mSeparation.setVisibility(View.VISIBLE);
            mSpeedWrapper.setVisibility(View.VISIBLE);
        } else {
            mSpeedWrapper.setVisibility(View.GONE);
            mSeparation.setVisibility(View.GONE);
        }

        // Binds each speed TextView to the shared click listener, which later finds the matching
        // index by view identity.
        for (int i = 0; i < mSpeedTextViews.length; i++) {
            mSpeedTextViews[i] = (TextView) contentView.findViewById(mSpeedIDs[i]);
            mSpeedTextViews[i].setOnClickListener(onClickListener);
        }

        // Converts the player's float rate to percent and rounds it, e.g. 1.25f * 100 = 125, which
        // highlights the third button. A rate such as 1.1 gives 110, which matches no entry, so no
        // button is highlighted.
        mTargetSpeed = Math.round(mDeviceBridge.getPlayerPlaySpeed()*100);
        setSpeed();
        loopSpeed(true);

        mXuanjiWrapper.setOnClickListener(onClickListener);
        mSettingWrapper.setOnClickListener(onClickListener);
        mMiracastWrapper.setOnClickListener(onClickListener);
        mCastPhotoWrapper.setOnClickListener(onClickListener);
        mModeWrapper.setOnClickListener(onClickListener);

        mOccultSwitch.setOnClickListener(mOccultListener);
        mOccultPreferences = mCtx.getSharedPreferences("occult", Context.MODE_PRIVATE);

        // 选集需要大于1个视频
        if (mProgramme == null
                || mProgramme.sites == null
                || mProgramme.sites.size() <= 0
                || mProgramme.sites.get(0).videos == null
                || mProgramme.sites.get(0).videos.size() <= 1) {
            mXuanjiWrapper.setClickable(false);
            mXuanjiWrapper.setAlpha(0.3f);
        } else {
            mXuanjiWrapper.setClickable(true);
            mXuanjiWrapper.setAlpha(1.0f);
        }

        Log.e(TAG, "setChecked:"+mOccultChecked);

        mOccultSwitch.setChecked(mOccultChecked);
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        // Stops the speed repaint loop and unregisters this popup from the OccultManager, so
        // neither keeps calling into the dismissed views.
        super.onPopupDismissedIf(param);

        loopSpeed(false);
        if (mOccultManager != null) {
            mOccultManager.registerListener(null);
        }
    }

    private void loopSpeed(boolean loop) {
        // Removes any pending copy first, so calling this twice never leaves two loops running.
        mHandler.removeCallbacks(loopSpeedRunable);
        if (loop) {
            mHandler.postDelayed(loopSpeedRunable, 100);
        }
    }

    private void setSpeed() {
        for (int i = 0; i < mSpeedTextViews.length; i++) {
            // Highlights only the entry equal to mTargetSpeed and paints every other entry in the
            // normal title color.
            if (mTargetSpeed == mSpeeds[i]) {
                mSpeedTextViews[i].setTextColor(mCtx.getResources().getColor(R.color.delete_select));
            } else {
                mSpeedTextViews[i].setTextColor(mCtx.getResources().getColor(R.color.textcolor_video_title));
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Branches by view identity. Every view that is not one of the wrappers is treated as
            // a speed button.
            if (view == mXuanjiWrapper) {
                XuanjiPopup popup = new XuanjiPopup(mCtx, mProgramme, mCurVid, mXuanjiCallBack);
                popup.setCaller((Activity) mCtx);
                popup.prepare();
                popup.showAsPopup();
            } else if (view == mSettingWrapper) {
                DeviceSettingActivity.open((Activity) mCtx);
            } else if (view == mMiracastWrapper) {
                MiracastActivity.open((Activity) mCtx, "more_miracast");
            } else if (view == mCastPhotoWrapper) {
                UiApiBu.video().openCastPhoto((BaseActivity) mCtx);
            } else if (view == mModeWrapper) {
                ModeSwitchActivity.open((Activity) mCtx);
            } else {
                // Speed changes are blocked while local occult playback runs. This path returns
                // before dismissIf, so the popup stays open.
                if (mOccultManager.isLocalOccultRunning()) {
                    ToastUtils.toastShort("电视传音中，暂不支持开启倍速");
                    return;
                }

                for (int i = 0; i < mSpeedTextViews.length; i++) {
                    if (mSpeedTextViews[i] == view) {
                        mTargetSpeed = mSpeeds[i];
                        // Sends the percent back as a float rate, e.g. 150 becomes 1.5f.
                        mDeviceBridge.setPlaySpeed(mTargetSpeed*1f/100f);
                    }
                }
            }

            // Reached by every branch except the blocked speed change, so one selection closes the
            // popup.
            dismissIf();
        }
    };

    private View.OnClickListener mOccultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a device connection the tap only shows a toast. The switch's visual state is
            // left as it is.
            if (!mDeviceBridge.isIdcEstablished()) {
                ToastUtils.toastShort(com.taobao.motou.common.R.string.dev_disconnect);
                return;
            }
            // Occult needs normal speed. At any other speed the switch is forced off and a warning
            // is shown.
            if (mTargetSpeed != 100) {
                mOccultSwitch.setChecked(false);
                ToastUtils.toastShort(com.taobao.motou.common.R.string.occult_warn1);
                return;
            }

            // 打开首次使用电视传音，会弹出一个警告窗口~
            if (mOccultPreferences.getBoolean("firstUse", true)) {
                SharedPreferences.Editor editor = mOccultPreferences.edit();
                editor.putBoolean("firstUse", false);
                editor.commit();
                showDialog(mCtx);

                return;
            }

            // 如果上一个操作还没有执行完，就不能再执行下一个操作了
            if (mInExecuteCmd) {
                return;
            }
            mInExecuteCmd = true;

            mOccultProgressBar.setVisibility(View.VISIBLE);
            mOccultSwitch.setVisibility(View.INVISIBLE);
            // Clears every pending callback on this handler, including the speed repaint loop,
            // before arming the 8 s timeout.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(mOccultTimeoutRunnable, 8000);

            // Not connected means this tap is a start request, and connected means a stop request.
            // mOccultChecked is set optimistically, and the callback or timeout corrects it.
            if (!mOccultManager.isConnected()) {
                // 镜像投屏时，不支持开启电视传音
                if (MiracastManager.getInstance().isConnected()) {
                    ToastUtils.toastShort("镜像投屏中，不支持打开电视传音");
                    mOccultProgressBar.setVisibility(View.INVISIBLE);
                    mOccultSwitch.setVisibility(View.VISIBLE);
                    mOccultSwitch.setChecked(false);
                    mInExecuteCmd = false;
                    return;
                }

                mOccultChecked = true;
                mOccultManager.registerListener(mOnOccultConnectivityListener);
                mOccultManager.startOccult();
                OccultUT.sendStartUT();
            } else {
                mOccultChecked = false;
                // Stop registers no listener here. It relies on a listener left registered by an
                // earlier start in this popup, or on the timeout.
                mOccultManager.stopOccult();
                OccultUT.sendCloseUT();
            }
        }
    };

    private void showDialog(Context context) {
        final OccultDialog dialog = new OccultDialog(context);
        // Cancel only unchecks the switch. The firstUse flag has already been cleared, so the
        // dialog will not appear again.
        dialog.setNegativeListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOccultSwitch.setChecked(false);
                        dialog.dismiss();
                    }
                }
        );

        dialog.setPositiveListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On disconnect the dialog stays open, so the user can retry or cancel.
                        if (!mDeviceBridge.isIdcEstablished()) {
                            ToastUtils.toastShort(com.taobao.motou.common.R.string.dev_disconnect);
                            return;
                        }
                        // Starts only when not already connected. This path does not set
                        // mInExecuteCmd or arm the timeout, and relies on the listener to update
                        // the UI.
                        if (!mOccultManager.isConnected()) {
                            mOccultChecked = true;

                            mOccultSwitch.setChecked(true);
                            mOccultManager.registerListener(mOnOccultConnectivityListener);
                            mOccultManager.startOccult();
                        }

                        dialog.dismiss();
                    }
                }
        );

        dialog.show();
    }

    /**
     * Swaps the progress bar back to the switch and writes the result to both mOccultChecked and
     * the switch. setChecked is called only when the state actually differs.
     */
    private void refreshOccultStatus(boolean occultOpened) {
        Log.e(TAG, "refreshOccultStatus connect:"+occultOpened);
        mOccultSwitch.setVisibility(View.VISIBLE);
        mOccultProgressBar.setVisibility(View.INVISIBLE);

        if (occultOpened) {
            mOccultChecked = true;
            if (!mOccultSwitch.isChecked()) {
                mOccultSwitch.setChecked(true);
            }
        } else {
            mOccultChecked = false;

            if (mOccultSwitch.isChecked()) {
                mOccultSwitch.setChecked(false);
            }

            // 连接已经断开，则主动结束本地播放
            if (mOccultManager.isLocalOccultRunning()) {
                Log.d(TAG, "before stopOccult");
                mOccultManager.stopOccult();
                Log.d(TAG, "after stopOccult");
            }
        }
    }

    /**
     * Fires 8 s after a switch tap if no callback arrived first. It clears the busy flag and syncs
     * the UI with whatever isConnected reports at that moment.
     */
    private Runnable mOccultTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mInExecuteCmd = false;
            refreshOccultStatus(mOccultManager.isConnected());
        }
    };
}
