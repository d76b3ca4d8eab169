/*
 * Drives a circular on-screen remote pad. A touch listener maps each touch point to a center or
 * direction zone, updates the pad images, and turns presses into key clicks sent through the
 * device bridge, or into play, pause and projection actions. A small State value mirrors playback
 * and picks the center icon, the wave animation, the tips text and whether screen capture is
 * enabled. The constructor attaches the listener and then sets IDLE, so the fragment's control
 * views must exist before it runs. While a direction is held and the bridge supports click events,
 * the key repeats on the main thread.
 */
package com.taobao.motou.control;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.motou.common.play.CaptureMgr;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class PlayStateManager {

    private static final String TAG = "PlayStateManager";

    private static final boolean MOCK_LONG_CLICK = true;

    public enum State {
        IDLE, PLAYING, PAUSE, COMPLETE, STOP
    }

    /**
     * Starts null, so the constructor's setState(IDLE) counts as a change and the views get their
     * first images.
     */
    private State mState;
    private ControlFragmentNew mFragment;

    /**
     * Flag checked by the repeat runnable. It goes true on a direction press and false on release
     * or on a center press, which stops the repeat chain.
     */
    private boolean mLongPressed = false;
    /**
     * Number of repeats since the last press. It picks the repeat interval.
     */
    private int mLongClickCount = 0;
    /**
     * Runs on the main looper, the same thread as the touch callbacks, so the repeat runnable and
     * touch handling never run at once.
     */
    private Handler mLongClickHandler = new Handler(Looper.getMainLooper());
    private Handler mSeekHandler = new Handler(Looper.getMainLooper());

    private static final int VOLUME_INCREMENT = 5;
    /**
     * Every key from this pad goes through this bridge instance, captured when the manager is
     * built.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private boolean mIsInMiracast;//是否在投屏中

    public PlayStateManager(ControlFragmentNew fragment) {
        mFragment = fragment;
        mFragment.mControlWrapper.setOnTouchListener(mControlWrapperTouchListener);
        setState(State.IDLE);
    }

    /**
     * Returns false and touches nothing for null or for the current state. Otherwise it stores the
     * center icons for setControlPress, updates the wave and tips, sets capture enablement, and
     * returns true.
     */
    public boolean setState(State state) {
        if(state == null)
            return false;

        if(state == mState)
            return false;

        mState = state;

        switch (mState) {
            case IDLE:
                centerRes = R.drawable.vc_play;
                centerPressRes = R.drawable.vc_play_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                mFragment.mPlayWave.setVisibility(View.GONE);
                // The wave background may be any drawable. Its animation is only started or
                // stopped when it is an AnimationDrawable.
                if (mFragment.mPlayWave.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable)mFragment.mPlayWave.getBackground()).stop();
                }
                mFragment.mPlayTips.setVisibility(View.VISIBLE);
                mFragment.mPlayTips.setText(R.string.continue_play);
                break;
            case PLAYING:
                centerRes = R.drawable.vc_pause;
                centerPressRes = R.drawable.vc_pause_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                mFragment.mPlayWave.setVisibility(View.VISIBLE);
                if (mFragment.mPlayWave.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable)mFragment.mPlayWave.getBackground()).start();
                }
                mFragment.mPlayTips.setVisibility(View.GONE);
                break;
            case COMPLETE:
                centerRes = R.drawable.vc_replay;
                centerPressRes = R.drawable.vc_replay_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                mFragment.mPlayWave.setVisibility(View.GONE);
                if (mFragment.mPlayWave.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable)mFragment.mPlayWave.getBackground()).stop();
                }
                mFragment.mPlayTips.setVisibility(View.VISIBLE);
                mFragment.mPlayTips.setText(R.string.replay);
                break;
            case STOP:
            // STOP and PAUSE share the play icon. The tips line is blank when the fragment has no
            // current video.
            case PAUSE:
                centerRes = R.drawable.vc_play;
                centerPressRes = R.drawable.vc_play_press;
                mFragment.mControlCenter.setImageResource(centerRes);
                mFragment.mPlayWave.setVisibility(View.GONE);
                if (mFragment.mPlayWave.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable)mFragment.mPlayWave.getBackground()).stop();
                }
                mFragment.mPlayTips.setVisibility(View.VISIBLE);
                if(mFragment.getCurrentVideoInfo() != null)
                    mFragment.mPlayTips.setText(R.string.continue_play);
                else
                    mFragment.mPlayTips.setText("");
                break;
        }

        // Capture is enabled only while playing or paused. IDLE, STOP and COMPLETE disable it.
        switch (mState) {
            case IDLE:
            case STOP:
            case COMPLETE:
                setCancelEnable(false);
                break;
            case PLAYING:
            case PAUSE:
                setCancelEnable(true);
                break;

        }

        return true;
    }

    /**
     * True only for STOP and IDLE. PAUSE and COMPLETE count as not idle.
     */
    public boolean isIdel() {
        return mState == State.STOP || mState == State.IDLE;
    }

    public void setMiracast(boolean isMiracast) {
        mIsInMiracast = isMiracast;
    }

    private void setCancelEnable(boolean enable){
        mFragment.enableScreenCapture(enable);
    }

    /**
     * NULL means no zone is pressed: the finger is outside the pad, or it was lifted.
     */
    enum ControlBtn {
        NULL, LEFT, RIGHT, UP, DOWN, CENTER
    }

    /**
     * Rewritten by setState. The initial values match the IDLE icons.
     */
    private int centerRes = R.drawable.vc_play;
    private int centerPressRes = R.drawable.vc_play_press;

    /**
     * Radius of the center zone, as a fraction of half the wrapper width. With bigDiamRatio at
     * 1.0, the outer ring reaches exactly half the width.
     */
    private static double smallDiamRatio = 0.47154471278190613;
    private static double bigDiamRatio = 1.0; // outline radius

    /**
     * Consumes every event it gets. It only acts when the zone differs from lastBtn, so moving
     * within one zone fires once.
     */
    View.OnTouchListener mControlWrapperTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ControlBtn btn = ControlBtn.NULL;

            int w = mFragment.mControlWrapper.getWidth();
            int h = mFragment.mControlWrapper.getHeight();
            // Both radii come from the width only, so on a non-square wrapper the zones stay
            // circles sized by the width.
            double centerX = w / 2.0f;
            double centerY = h / 2.0f;
            double smallRadius = smallDiamRatio * centerX;
            double bigRadius = bigDiamRatio * centerX;
            // The y difference is flipped so that positive means above the center.
            double xDistance = event.getX() - centerX, yDistance = centerY - event.getY();
            double distance = Math.sqrt(xDistance * xDistance + yDistance * yDistance);

            // Example: width 400 gives centerX 200, smallRadius about 94.3 and bigRadius 200. A
            // touch at (200, 50) gives x 0, y 150 and distance 150, which lands in the ring; since
            // |y| > |x| and y > 0, the zone is UP. Distances beyond bigRadius leave it NULL.
            if (distance <= smallRadius) {
                btn = ControlBtn.CENTER;
            } else if (distance <= bigRadius) {
                // On a diagonal tie (|x| == |y|), the vertical branch wins.
                if (Math.abs(xDistance) > Math.abs(yDistance)) {
                    if (xDistance > 0) {
                        btn = ControlBtn.RIGHT;
                    } else {
                        btn = ControlBtn.LEFT;
                    }
                } else {
                    if (yDistance > 0) {
                        btn = ControlBtn.UP;
                    } else {
                        btn = ControlBtn.DOWN;
                    }
                }
            }

            // Lift or cancel forces NULL, so releasing always counts as a zone change even over a
            // button.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                btn = ControlBtn.NULL;
            }

            if (lastBtn != btn) {
                setControlPress(btn);
                if (btn != null) {
                    LogEx.i(TAG, "ControlBtnClick:" + btn);
                    // A center press cancels any repeat still pending from an earlier direction
                    // press.
                    if (btn != ControlBtn.NULL) { // press
                        if (btn == ControlBtn.CENTER) {
                            mLongPressed = false;
                            mLongClickHandler.removeCallbacksAndMessages(null);
                        }
                        boolean showMiracastTip = false;
                        if (btn == ControlBtn.CENTER
                                || btn == ControlBtn.LEFT
                                || btn == ControlBtn.RIGHT) {
                            showMiracastTip = true;
                        }
                        // For center, left and right, the Miracast manager first gets a chance to
                        // show its tip; when it returns true, the press is consumed and no action
                        // runs. Up and down skip this check.
                        if (showMiracastTip && MiracastManager.getInstance().tryShowMiracastTip(IBKey.ENTER)) {
                            // do nothing
                        } else {
                            if (btn == ControlBtn.CENTER) {
                                handlePlay();
                            } else {
                                onDirectionBtnClick(btn, true);
                            }
                        }
                    } else if (btn != ControlBtn.CENTER) { // release
                        onDirectionBtnClick(btn, false);
                    }
                }
                lastBtn = btn;
            }
            return true;
        }
    };

    private ControlBtn lastBtn = ControlBtn.NULL;

    /**
     * The pressed center image shows only for CENTER. Every other zone restores the current center
     * icon and sets the direction highlight.
     */
    private void setControlPress(ControlBtn btn) {
        switch (btn) {
            case UP:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_up);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case DOWN:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_down);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case LEFT:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_left);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case RIGHT:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_right);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
            case CENTER:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_normal);
                mFragment.mControlCenter.setImageResource(centerPressRes);
                break;
            case NULL:
                mFragment.mControlDirection.setImageResource(R.drawable.vc_control_direction_normal);
                mFragment.mControlCenter.setImageResource(centerRes);
                break;
        }
    }

    /**
     * Sends one click at once. With click-event support, it also arms a repeat that first fires
     * 800 ms later, then every 300 ms for repeats 1 to 5, every 150 ms for 6 to 10 and every 100
     * ms after that. Example: repeats land at 800, 1100, 1400, 1700 and 2000 ms, then 2300, 2450
     * and so on.
     */
    private void onDirectionBtnClick(final ControlBtn btn, boolean down) {
        LogEx.i(TAG, "onControlBtnClick:" + btn + " down:" + down);
        handleDirectionBtnClick(btn);
        if (mDeviceBridge.supportClickEvent()) {
            // A release call passes false, so a runnable already queued returns without sending or
            // reposting.
            mLongPressed = down;
            mLongClickCount = 0;
            // Cleared before posting, so only one repeat chain exists at a time. Without
            // click-event support nothing repeats.
            mLongClickHandler.removeCallbacksAndMessages(null);

            mLongClickHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mLongPressed) {
                        return;
                    }
                    mLongClickCount++;
                    LogEx.i(TAG, "onControlBtnClick:" + btn + " mLongClickCount:" + mLongClickCount);

                    handleDirectionBtnClick(btn);

                    if (mLongClickCount > 10) {
                        mLongClickHandler.postDelayed(this, 100);
                    } else if (mLongClickCount > 5) {
                        mLongClickHandler.postDelayed(this, 150);
                    } else {
                        mLongClickHandler.postDelayed(this, 300);
                    }
                }
            }, 800);
        }
    }

    /**
     * CENTER and NULL have no case, so they send nothing.
     */
    private void handleDirectionBtnClick(ControlBtn btn) {
        switch (btn) {
            case UP:
                volumeUpClick();
                break;
            case DOWN:
                volumeDownClick();
                break;
            case LEFT:
                doLeftClick();
                break;
            case RIGHT:
                doRightClick();
                break;
        }
    }

    public void volumeUpClick() {
        sendKeyClick(IBKey.VOLUP);
    }

    public void volumeDownClick() {
        sendKeyClick(IBKey.VOLDOWN);
    }

    /**
     * While DLNA is playing, a current item with isYouku set and an empty vid gets a toast instead
     * of a LEFT key.
     */
    private void doLeftClick() {
        VideoInfo videoInfo = mFragment.getCurrentVideoInfo();
        if (mFragment.isDlnaPlaying() && null != videoInfo
            && videoInfo.isYouku && TextUtils.isEmpty(videoInfo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }

        sendKeyClick(IBKey.LEFT);
    }

    /**
     * Same guard as doLeftClick, for the RIGHT key.
     */
    private void doRightClick() {
        VideoInfo videoInfo = mFragment.getCurrentVideoInfo();
        if (mFragment.isDlnaPlaying() && null != videoInfo
            && videoInfo.isYouku && TextUtils.isEmpty(videoInfo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }

        sendKeyClick(IBKey.RIGHT);
    }

    /**
     * A missing current item, or one with isYouku set and an empty vid, only shows a toast. The
     * second guard applies whether or not DLNA is playing.
     */
    public void handlePlay() {
        if(mFragment.getCurrentVideoInfo() == null){
            LogEx.w(TAG, "handlePlay, getCurrentVideoInfo null");
            ToastUtils.toastShort(R.string.empty_current_video_tip);
            return;
        }

        VideoInfo videoInfo = mFragment.getCurrentVideoInfo();
        if (videoInfo.isYouku && TextUtils.isEmpty(videoInfo.vid)) {
            ToastUtils.toastShort(R.string.not_support_operation_for_live);
            return;
        }

        // Under DLNA, capture stops if the device reports PLAYING, then ENTER is sent. Only when
        // the send succeeds does the state toggle between PLAYING and PAUSE, and resuming also
        // reloads the play URL. IDLE, STOP and COMPLETE are left unchanged.
        if (mFragment.isDlnaPlaying()) {
            if(mFragment.getPlayState() == DevPlayState.PLAYING)
                CaptureMgr.getInstance().stopCapture();

            if (sendKeyClick(IBKey.ENTER)) {
                if (mState == State.PLAYING) {
                    setState(State.PAUSE);
                } else if (mState == State.PAUSE) {
                    setState(State.PLAYING);
                    PlayController.getInstance().reloadPlayUrl();
                }
            }
            LogEx.w(TAG, "handlePlay, Dlna is playing, pause");
            return;
        }

        // Outside DLNA, PLAYING just drops to IDLE locally, with no key sent. Other states need
        // mDeviceState equal to 2, else a dialog shows. The state becomes PLAYING only if
        // startProj returns true.
        if (mState == State.PLAYING) {
            setState(State.IDLE);
        } else {
            if(PageFragment.mDeviceState != 2) {
                DialogUtil.showDevNotFound(mFragment.getActivity());
                return;
            }
            if(PlayController.getInstance().startProj(DevProject.DevProjScene.LASTUSEDEV)){
                setState(State.PLAYING);
            }
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * With click support, the bridge's result is returned. Otherwise a down and an up event are
     * sent and true is always returned, so callers treat the send as successful.
     */
    private boolean sendKeyClick(IBKey key) {
        if (mDeviceBridge.supportClickEvent()) {
            return mDeviceBridge.sendClickEventIf(key);
        } else {
            mDeviceBridge.sendKeyEventIf(key, true);
            mDeviceBridge.sendKeyEventIf(key, false);
            return true;
        }
    }

}
