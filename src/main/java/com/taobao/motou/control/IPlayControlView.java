/*
 * Callbacks a playback control screen implements so that playback logic can update it. They cover
 * loading and error display, video and language or definition details, device and miracast status,
 * history, trial and progress, and the outcome of resuming projection control. Some methods return
 * values, such as isValid and checkDevConnectState, so the caller can query the screen's state as
 * well as push updates to it.
 */
package com.taobao.motou.control;

import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.SdkVideoInfoWrapper;
import com.taobao.motou.dev.model.DevPlayerStat;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

public interface IPlayControlView {
    void showPlayLoading(boolean visible);

    void showUpsErrorInfo(VideoRequestError error);

    void showVideoInfo(VideoInfo videoInfo);

    void setLanguages(SdkVideoInfoWrapper result);

    void showVideoTitle(String title);

    void setPlayState(PlayStateManager.State state);

    void setDeviceTitleStateIcon(boolean hintStateIcon, boolean isOnline);

    void updateDeviceTitle();

    /*
     *  判断远端设备播放是否处于空闲
     */
    boolean checkDevConnectState(boolean isPlayVideo);

    void updateCommonInfo(HurlRequest req);

    void updateDevPlayerStat(DevPlayerStat devPlayerStat);

    boolean isValid();

    void registerMiracastConnectivityListener();

    void refreshMiraCastStatus();

    void updateSourceInfo(AppSourceMgr.ClientApp clientApp);

    void showCompleteUI();

    void showPlayNextView(boolean show);

    void showHisPic(HistoryItem item);

    void showHisData(HistoryItem item);

    void onPlayReqResult(int code);

    void showTrial(PayInfo payInfo);

    void updateProgress(long duration, long position);

    /**
     * On success the SDK video info arrives together with a flag, while resumeProjControlFail
     * receives the request error instead.
     */
    void resumeProjControlSuccess(SdkVideoInfo sdkVideoInfo, boolean needResumeProjCtrl);

    void checkDefinitionClickable();

    void resumeProjControlFail(VideoRequestError error);

    void sendHurlUT(String url);

    /**
     * This method takes a full VideoInfo, whereas setDefinition below takes only a quality string.
     */
    void setDefinitionVideo(VideoInfo videoInfo);

    void stopSeek();

    void stopCapture();

    void setDefinition(String videoQuality);
}
