/*
 * Shows a compact playback bar with the current video's poster, its title and a play, pause or
 * replay icon, and turns taps into remote key events or a new projection. onFinishInflate looks up
 * the child views and sends taps on play, forward and backward through one shared listener.
 * Forward and backward send LEFT and RIGHT key events to the device bridge, while play goes
 * through handlePlay. As an IPlayControlView, the bar receives state, title, poster and completion
 * updates from PlayController once registerPlayEventListener has been called, and most other
 * callbacks are left empty. mState is written only by setState and decides what the next play tap
 * does.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.GenericRequest;
import com.taobao.motou.common.R;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.IPlayControlView;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

public class PlayControllerBar extends RelativeLayout implements IPlayControlView {

    private final String TAG = "PlayControllerBar";

    /**
     * Device bridge fetched once in the constructor and used for every key event the bar sends.
     */
    private IDeviceBridge                 mDeviceBridge;
    private FrameLayout                   mPlay;
    private FrameLayout                   mForward;
    private FrameLayout                   mBackward;
    private ImageView                     mPoster;
    private TextView                      mTitle;
    /**
     * Last state passed to setState. It is null until the first call, and handlePlay then takes
     * the not-playing branch and tries to start a projection.
     */
    private DevPlayState                  mState;
    private PlayController                mPlayController;
    private ImageView                     mPlayIcon;
    private View.OnClickListener          mOnClickListener       = new OnClickListener() {
                                                                     @Override
                                                                     public void onClick(View
                                                                                                 v) {
                                                                         // If the Miracast manager shows its tip for ENTER,
                                                                         // the tap ends here and no key event or projection
                                                                         // is started for any of the three buttons.
                                                                         if (MiracastManager
                                                                                 .getInstance
                                                                                         ().tryShowMiracastTip(IBKey.ENTER)) {
                                                                             return;
                                                                         }
                                                                         if (v == mPlay) {
                                                                             handlePlay();
                                                                         } else if (v ==
                                                                                 mBackward) {
                                                                             mDeviceBridge
                                                                                     .sendClickEventIf(
                                                                                             IBKey
                                                                                                     .LEFT);
                                                                         } else if (v ==
                                                                                 mForward) {
                                                                             mDeviceBridge
                                                                                     .sendClickEventIf(
                                                                                             IBKey
                                                                                                     .RIGHT);
                                                                         }
                                                                     }
                                                                 };

    /**
     * Both constructors fetch the same singletons, so the bar behaves alike whether it is built in
     * code or inflated from XML. Child views are resolved later, in onFinishInflate.
     */
    public PlayControllerBar(Context context) {
        super(context);
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        this.mPlayController = PlayController.getInstance();
    }

    public PlayControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        this.mPlayController = PlayController.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation. Calling setTitle, setState or showVideoPic
        // before this point would dereference null fields.
        super.onFinishInflate();
        mTitle = (TextView) findViewById(R.id.title);
        mPlay = (FrameLayout) findViewById(R.id.play);
        mForward = (FrameLayout) findViewById(R.id.forward);
        mBackward = (FrameLayout) findViewById(R.id.backward);
        mPoster = (ImageView) findViewById(R.id.poster);
        mPlayIcon = (ImageView) findViewById(R.id.play_icon);

        mPlay.setOnClickListener(mOnClickListener);
        mForward.setOnClickListener(mOnClickListener);
        mBackward.setOnClickListener(mOnClickListener);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Maps each listed state to its icon. A state missing from the switch leaves the icon
     * unchanged but is still stored in mState.
     */
    public void setState(DevPlayState state) {
        switch (state) {
            case PLAYING:
                mPlayIcon.setImageResource(R.drawable.ic_bar_pause);
                break;
            case PAUSE:
            case STOP:
            case IDLE:
                mPlayIcon.setImageResource(R.drawable.ic_bar_play);
                break;
            case COMPLETE:
                mPlayIcon.setImageResource(R.drawable.ic_bar_replay);
                break;
        }
        this.mState = state;
    }

    public void setImage(Bitmap image) {
        mPoster.setImageBitmap(image);
    }

    /**
     * Has two paths. During a DLNA session it sends ENTER to the device and mirrors the toggle
     * locally. Otherwise it stops or starts projection based on mState.
     */
    private void handlePlay() {
        if (isDlnaPlaying()) {
            if (sendKeyClick(IBKey.ENTER)) {
                // The local state flips only when the key event was actually sent, and only
                // between PLAYING and PAUSE. COMPLETE, STOP or IDLE stay as they are.
                if (mState == DevPlayState.PLAYING) {
                    setState(DevPlayState.PAUSE);
                } else if (mState == DevPlayState.PAUSE) {
                    setState(DevPlayState.PLAYING);
                }
            }
            LogEx.w(TAG, "handlePlay, Dlna is playing, pause");
            return;
        }
        // Outside a DLNA session, a tap while PLAYING only sets the icon and mState to IDLE. No
        // key or stop request is sent from this method.
        if (mState == DevPlayState.PLAYING) {
            setState(DevPlayState.IDLE);
        } else {
            // A projection needs a current video. Without one the user gets a toast and the state
            // is left unchanged.
            if (mPlayController.getCurrentVideoInfo() == null) {
                ToastUtils.toastShort(R.string.empty_current_video_tip);
                return;
            } else {
                // The state moves to PLAYING only when startProj reports success, so a failed
                // start keeps the play icon showing.
                if (mPlayController
                        .startProj(DevProject.DevProjScene.LASTUSEDEV)) {
                    setState(DevPlayState.PLAYING);
                }
            }
        }
    }

    private boolean sendKeyClick(IBKey key) {
        return mDeviceBridge.sendClickEventIf(key);
    }

    /**
     * Counts as DLNA playback only when a local device with a non-empty uuid is selected and the
     * controller is not idle. For example, a selected device whose uuid is null gives false.
     */
    private boolean isDlnaPlaying() {
        LocalDevPublic.LocalDevice localDevice =
                mPlayController.getCurrentLocalDev();
        if (localDevice == null ||
                TextUtils.isEmpty(localDevice.uuid)) {
            return false;
        } else {
            return !mPlayController.isIdel();
        }
    }

    @Override
    public void setPlayState(DevPlayState state) {
        // Interface entry point for controller pushes. It updates the icon the same way as a local
        // tap does.
        setState(state);
    }

    @Override
    public void setDeviceTitleStateIcon(boolean isShow, boolean isWifi) {

    }

    public void registerPlayEventListener() {
        // Controller callbacks reach this view only after this call. unregisterPlayEventListener
        // removes the same instance.
        PlayController.getInstance().registerPlayEventListener(PlayControllerBar.this);
    }

    public void unregisterPlayEventListener() {
        PlayController.getInstance().unregisterPlayEventListener(PlayControllerBar.this);
    }


    /**
     * This override and the other empty ones mean the bar ignores those controller events.
     */
    @Override
    public void onPlayReqResult(int resultType) {

    }

    public void showHistoryPic(HistoryItem historyItem) {

    }

    @Override
    public void onDeviceChanged() {

    }

    @Override
    public void resumeProjControlSuccess(SdkVideoInfo sdkVideoInfo, boolean magicVideo) {

    }

    @Override
    public void resumeProjControlFail(VideoRequestError error) {

    }


    @Override
    public void updateSourceInfo(AppSourceMgr.ClientApp clientApp) {

    }

    @Override
    public void checkDevConnectState(boolean isLocalDlna) {

    }

    @Override
    public void updateProgress(long progress, long duration) {

    }

    @Override
    public void checkDefinitionClickable() {

    }

    @Override
    public void registerMiracastConnectivityListener() {

    }

    @Override
    public void refreshMiraCastStatus() {

    }

    @Override
    public void sendHurlUT(String pageName) {

    }

    @Override
    public void updateCommonInfo(HurlRequest hurlRequest) {
        // A null request, an empty title, or the literal text "null" in any letter case (for
        // example "NULL") shows an empty title. This replaces any text left from an earlier video.
        if (null != hurlRequest && !TextUtils.isEmpty(hurlRequest.getTitle()) && !hurlRequest
                .getTitle().equalsIgnoreCase("null")) {
            showVideoTitle(hurlRequest.getTitle());
        } else {
            showVideoTitle("");
        }
    }

    @Override
    public void setDefinition(String definition) {

    }

    @Override
    public void setDefinitionVideo(VideoInfo videoInfo) {

    }

    @Override
    public void setLanguages(SdkVideoInfoWrapper sdkVideoInfo) {

    }

    @Override
    public void showVideoPic(String url) {
        // A Glide request stored in the poster's tag from an earlier call is cleared and the tag
        // reset before the new picture is chosen.
        Object obj = mPoster.getTag();
        if (obj instanceof GenericRequest) {
            GenericRequest request = (GenericRequest) obj;
            request.clear();
            mPoster.setTag(null);
        }
        // Uses the default poster when there is no url or while Miracast is connected. Otherwise
        // HistoryUtils loads the url and is given the same default drawable.
        if (TextUtils.isEmpty(url) || MiracastManager.getInstance().isConnected()) {
            mPoster.setImageResource(R.drawable.poster_default_h);
        } else {
            HistoryUtils.showHistoryPic(url, mPoster, ResUtils.getDrawable(R.drawable.poster_default_h), getContext());
        }
    }

    @Override
    public void showVideoInfo(VideoInfo videoInfo) {

    }

    @Override
    public void showVideoData(String name, String desc, String snapShotUrl, String sdkSimpleVideoInfo) {
        // Only the name is used. The description, snapshot url and video info arguments are
        // ignored here.
        setTitle(name);
    }

    @Override
    public void showPlayLoading(boolean visible) {

    }

    @Override
    public void showCompleteUI() {
        // Completion is shown as the replay icon. The next play tap then follows the not-playing
        // path in handlePlay.
        setPlayState(DevPlayState.COMPLETE);
    }

    @Override
    public void showTrial(PayInfo payInfo) {

    }

    @Override
    public void showPlayNextView(boolean isNext) {

    }

    @Override
    public void showVideoTitle(String name) {
        setTitle(name);
    }

    @Override
    public void showUpsErrorInfo(VideoRequestError error) {

    }

    @Override
    public void updateDeviceTitle() {

    }
}
