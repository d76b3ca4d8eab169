// Stand-in for the video-info (UPS) SDK (not served): the show (programme) part of a video info.
package com.youku.upsplayer.module;

public class Show {
    public String id;
    public String encodeid;
    public String title;
    public String video_type;
    public String showcategory;
}
