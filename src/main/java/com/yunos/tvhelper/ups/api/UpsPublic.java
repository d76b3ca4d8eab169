package com.yunos.tvhelper.ups.api;

import android.content.Context;

import com.youku.playerservice.PlayerConfig;
import com.youku.playerservice.VideoInfoRequest;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;

/**
 * Types of the video-info (UPS) module.
 */
public class UpsPublic {

    /**
     * Definitions the app offers: the player's quality number, the display name, and the key
     * found in a video's stream type names.
     */
    public enum Definition {
        LC(MediaMap.FORMAT_LC, "流畅", "3gphd"),
        SD(MediaMap.FORMAT_SD, "标清", "flvhd"),
        HD(MediaMap.FORMAT_HD, "高清", "mp4hd"),
        HD2(MediaMap.FORMAT_HD2, "超清", "mp4hd2"),
        HD3(MediaMap.FORMAT_HD3, "1080P", "mp4hd3");

        public final int mQuality;
        public final String mDefinition;
        public final String mDefinitionKey;

        Definition(int quality, String definition, String definitionKey) {
            mQuality = quality;
            mDefinition = definition;
            mDefinitionKey = definitionKey;
        }
    }

    /**
     * Result of IUpsApi.getVideoInfo, on the main thread.
     */
    public interface UpsRequestListener {
        void onVideoUrlInfo(SdkVideoInfo info);

        void onVideoInfoFail(VideoRequestError error);
    }

    /**
     * Request of a video's URL info from the UPS service.
     */
    public static class VideoUrlInfoRequst extends VideoInfoRequest {
        public VideoUrlInfoRequst(Context ctx, PlayerConfig config, PlayTimeTrack track, int retryTimes) {
            super(ctx, config, track, retryTimes);
        }
    }
}
