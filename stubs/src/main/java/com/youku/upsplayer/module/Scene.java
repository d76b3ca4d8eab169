// Stand-in for the video-info (UPS) SDK (not served): one pay scene.
package com.youku.upsplayer.module;

public class Scene {
    public String scene;
    public Component[] components;
}
