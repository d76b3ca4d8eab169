// Stand-in for the video-info (UPS) SDK (not served): the video part of a video info.
package com.youku.upsplayer.module;

import com.alibaba.fastjson.JSONObject;

public class Video {
    public String id;
    public String encodeid;
    public String title;
    public double seconds;
    public String category_letter_id;
    /** Stream types per audio language code, e.g. {"default": ["mp4hd2", "mp4hd"]}. */
    public JSONObject stream_types;
}
