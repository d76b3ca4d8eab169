/*
 * Declares the callbacks a play-control screen implements so other code can push state to it:
 * device title and connection, loading, progress, errors, video details, definitions and
 * languages, completion, Miracast status, play state and trial payment info. It has no behaviour
 * of its own; every method is abstract and returns void, beside one string constant.
 */
package com.taobao.motou.common.play;

import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;

/**
 * @description: 用户控制
 */

public interface IPlayControlView {

    public final static String UT_PLAY_SUCCEED = "motou_pair_play_succeed";

    public void updateDeviceTitle();

    public void checkDefinitionClickable();

    public void setDeviceTitleStateIcon(boolean isOffLine, boolean isAutoHide);

    void updateCommonInfo(HurlRequest request);

    void checkDevConnectState(boolean isCheckConnectState);

    public void showPlayLoading(boolean isShow);

    public void updateProgress(final long progressValue, final long totalTime);
    
    public void showPlayNextView(boolean isShow);
    
    public void showUpsErrorInfo(VideoRequestError error);
    
    public void showVideoData(String from, String title, String videoId, String vid) ;
    
    public void showVideoPic(String pic);
    
    public void showVideoTitle(String title);

    public void setDefinition(String definition);

    public void setLanguages(SdkVideoInfoWrapper infoWrapper);

    /**
     * VideoInfo values passed here compare by decoded vid or by play URL, as VideoInfo.equals
     * defines.
     */
    public void setDefinitionVideo(VideoInfo videoInfo);

    public void showCompleteUI();

    public void onDeviceChanged();

    public void resumeProjControlFail(VideoRequestError error);

    public void resumeProjControlSuccess(final SdkVideoInfo videoInfo, boolean isLocal);

    void refreshMiraCastStatus();
    
    /**
     * Takes the same DevPlayState values that CaptureMgr reads from PlayController.
     */
    void setPlayState(DevPlayState bundle);
    
    void sendHurlUT(String from);
    
    void onPlayReqResult(int reuslt);
    
    void registerMiracastConnectivityListener();
    
    void showVideoInfo(VideoInfo videoInfo);
    
    void updateSourceInfo(AppSourceMgr.ClientApp clientName);
    
    void showTrial(PayInfo info);
}
