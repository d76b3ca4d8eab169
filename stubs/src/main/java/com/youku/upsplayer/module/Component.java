// Stand-in for the video-info (UPS) SDK (not served): one component of a pay scene.
package com.youku.upsplayer.module;

public class Component {
    public String code;
    public String text;
}
