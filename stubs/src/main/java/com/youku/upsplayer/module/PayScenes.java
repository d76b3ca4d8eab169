// Stand-in for the video-info (UPS) SDK (not served): the pay scenes of a pay info result.
package com.youku.upsplayer.module;

public class PayScenes {
    public Scene[] scenes;
}
