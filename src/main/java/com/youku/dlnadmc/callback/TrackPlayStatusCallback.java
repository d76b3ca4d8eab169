package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

/**
 * Called by TrackManager with each play status polled from the tracked device.
 */
public interface TrackPlayStatusCallback {
    void onTrackPlayStatus(String udn, PlayStatus playStatus);

    /**
     * A poll of the tracked device failed. Nothing is done unless the callback overrides it.
     */
    default void onTrackError(String udn, int errorCode) {
    }
}
