// Stand-in for the video-info (UPS) SDK (not served): the trial part of a video info (trial length in seconds, its text).
package com.youku.upsplayer.module;

public class Trial {
    public String time;
    public String trial_str;
    public String type;
}
