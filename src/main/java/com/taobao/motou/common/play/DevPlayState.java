package com.taobao.motou.common.play;

/**
 * Play state of the device as the control views show it. PlayController maps the transport state
 * to it (1 STOP, 2 and 3 PLAYING, 4 PAUSE); IDLE means no usable device or request, COMPLETE that
 * the video ended with no next episode.
 */
public enum DevPlayState {
    IDLE,
    STOP,
    PLAYING,
    PAUSE,
    COMPLETE
}
