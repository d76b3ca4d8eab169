// Stand-in for the player-service SDK (not served): requests a video's info and streams from the
// video-info (UPS) service - here its in-process replacement com.taobao.motou.stub.ups.UpsServer -
// and reports on the main thread, the language being the first one of the video.
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.motou.stub.ups.UpsServer;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.VideoInfo;

public class VideoInfoRequest {

    public interface Callback {
        void onSuccess(SdkVideoInfo info);

        void onFailure(VideoRequestError error);

        void onStat(ConnectStat stat);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public VideoInfoRequest(Context ctx, PlayerConfig config, PlayTimeTrack track, int retryTimes) {
    }

    public void request(final PlayVideoInfo playVideoInfo, final Callback callback) {
        final ConnectStat stat = new ConnectStat();
        SdkVideoInfo info = null;
        VideoRequestError error = null;
        try {
            VideoInfo vi = UpsServer.videoInfo(playVideoInfo.getVid());
            stat.response_code = 200;
            info = new SdkVideoInfo(vi, vi.getDvd().audiolang[0].langcode);
        } catch (UpsServer.UpsException e) {
            stat.response_code = 200;
            error = new VideoRequestError(e.code, e.getMessage(), 200, stat, null);
        }
        final SdkVideoInfo finalInfo = info;
        final VideoRequestError finalError = error;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStat(stat);
                if (null != finalInfo) {
                    callback.onSuccess(finalInfo);
                } else {
                    callback.onFailure(finalError);
                }
            }
        });
    }
}
