// Stand-in for the video-info (UPS) SDK (not served): one audio language of a video, with the video id to play it.
package com.youku.upsplayer.module;

public class AudioLang {
    public String lang;
    public String langcode;
    public String vid;
}
