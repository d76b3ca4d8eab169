package com.taobao.motou.dev.model;

/**
 * Definitions of a projection (a cast) to the device.
 */
public class DevProject {
    /**
     * How the device plays the cast. The name travels to the device and comes back as the
     * MediaInfo private projection mode.
     */
    public enum DevProjMode {
        NORMAL,
        NORMAL_2,
        LIVE_WEEX,
    }

    /**
     * Why a request exists: LASTUSEDEV is a cast the phone sends to the device in use; TRACKING
     * describes what the device already plays, found by following its play status.
     */
    public enum DevProjScene {
        LASTUSEDEV,
        TRACKING,
    }
}
