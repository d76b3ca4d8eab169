// Stand-in for the player-service SDK (not served): maps UPS stream types to the player's quality (format) numbers.
package com.youku.playerservice.data;

import java.util.HashMap;
import java.util.Map;

public class MediaMap {
    /** Quality numbers; higher visual quality is told by QualityWeight, not by these. */
    public static final int FORMAT_HD2 = 0;
    public static final int FORMAT_HD = 1;
    public static final int FORMAT_SD = 2;
    public static final int FORMAT_HD3 = 4;
    public static final int FORMAT_LC = 5;

    private static final Map<String, MediaFormat> H264 = new HashMap<String, MediaFormat>();

    static {
        H264.put("3gphd", new MediaFormat("3gphd", FORMAT_LC));
        H264.put("flvhd", new MediaFormat("flvhd", FORMAT_SD));
        H264.put("mp4hd", new MediaFormat("mp4hd", FORMAT_HD));
        H264.put("mp4hd2", new MediaFormat("mp4hd2", FORMAT_HD2));
        H264.put("mp4hd3", new MediaFormat("mp4hd3", FORMAT_HD3));
    }

    /** The format of an H.264 stream type, or null for a type the player does not know. */
    public static MediaFormat getMediaH264(String streamType) {
        return null == streamType ? null : H264.get(streamType);
    }

    public static class MediaFormat {
        public final String name;
        public final int format;

        MediaFormat(String name, int format) {
            this.name = name;
            this.format = format;
        }
    }
}
