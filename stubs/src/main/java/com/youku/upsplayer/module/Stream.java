// Stand-in for the video-info (UPS) SDK (not served): one stream of a video (one type, one audio language).
package com.youku.upsplayer.module;

public class Stream {
    public String stream_type;
    public String audio_lang;
    public String m3u8_url;
    public String drm_type = "";
    public String encryptR_server;
    public StreamExt stream_ext;
    public long milliseconds_video;

    public static class StreamExt {
        public String copyright_key;
    }
}
