package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.DmrDevice;

/**
 * Renderer list changes of the current network.
 */
public interface DeviceObserver {
    void onDeviceAdded(DmrDevice device);

    void onDeviceRemoved(DmrDevice device);

    /**
     * The device was already known and one of its fields (name, ip ...) changed.
     */
    void onDeviceUpdated(DmrDevice device);
}
