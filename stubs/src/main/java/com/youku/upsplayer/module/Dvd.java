// Stand-in for the video-info (UPS) SDK (not served): the DVD part of a video info (audio languages, head and tail points).
package com.youku.upsplayer.module;

public class Dvd {
    public AudioLang[] audiolang;
    public String head;
    public String tail;
}
