package com.taobao.motou.dev.util;

import com.taobao.motou.dev.model.HurlRequest;
import com.youku.playerservice.data.MediaMap;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.util.DrmManager;
import com.youku.upsplayer.module.Stream;

public class DrmUtils {

    public static final String YK_DRM_KEY_INDEX = "23570660";

    public static String getDrmCopyright(SdkVideoInfo videoInfo, int quality) {
        Stream stream = getStreamByQualityH264Only(videoInfo, quality);
        if (stream != null && stream.stream_ext != null) {
            // The values are joined in the order R1, server value, key; a null field becomes the
            // text null in the result.
            return DrmManager.getR1() + "," + stream.encryptR_server + "," + stream.stream_ext.copyright_key;
        }
        return null;
    }

    /**
     * Sets all three fields or none; with no stream or no stream_ext the request keeps its
     * previous values.
     */
    public static void appendDrmCopyright(HurlRequest request, SdkVideoInfo videoInfo, int quality) {
        Stream stream = getStreamByQualityH264Only(videoInfo, quality);
        if (stream != null && stream.stream_ext != null) {
            request.setDrmSignR1(DrmManager.getR1());
            request.setEncryptRServer(stream.encryptR_server);
            request.setCopyrightKey(stream.stream_ext.copyright_key);
        }
    }

    public static int getDrmType(SdkVideoInfo videoInfo, int quality) {
        Stream stream = getStreamByQualityH264Only(videoInfo, quality);
        int drmType = -1;
        if (stream != null) {
            final int COPYRIGHT_DRM = 0x0002;
            if (stream.drm_type.equals("copyrightDRM")) {
                drmType = COPYRIGHT_DRM;
            }
            final int CHINA_DRM = 0x0003;
            if (stream.drm_type.equals("chinaDRM")) {
                drmType = CHINA_DRM;
            }
        }
        return drmType;
    }

    /**
     * Returns an exact format match at once, otherwise the stream whose quality weight is closest;
     * on a tie the first one found stays, since only a strictly smaller gap replaces it.
     */
    public static Stream getStreamByQualityH264Only(SdkVideoInfo videoInfo, int quality) {
        Stream stream = null;
        if (videoInfo != null && videoInfo.getVideoInfo().getStream() != null && videoInfo.getVideoInfo().getStream().length != 0) {
            // Starting at the maximum gap means a stream is only taken when its weight difference
            // is below that bound.
            int gap = SdkVideoInfo.QUALITY_WEIGHT_MAX_GAP;
            String audioLanguageCode = videoInfo.getCurrentLanguageCode();
            for (Stream s : videoInfo.getVideoInfo().getStream()) {
                // Streams whose type has no H.264 mapping are skipped.
                MediaMap.MediaFormat mediaFormat = MediaMap.getMediaH264(s.stream_type);
                if (mediaFormat == null) {
                    continue;
                }
                // Only streams in the current audio language are considered; if none match, null
                // is returned.
                if (s.audio_lang.equalsIgnoreCase(audioLanguageCode)) {
                    // 寻找最接近清晰度由quality设定
                    if (mediaFormat.format == quality) {
                        return s;
                    }

                    // E.g. weights 3 and 5 give differ 2; a later stream with differ 1 replaces
                    // it, and a further one with differ 1 does not.
                    int differ = Math.abs(SdkVideoInfo.QualityWeight.getQualityWeight(mediaFormat.format).weight - SdkVideoInfo.QualityWeight.getQualityWeight(
                            quality).weight);
                    if (differ < gap) {
                        gap = differ;
                        stream = s;
                    }
                }
            }
        }
        return stream;
    }
}
