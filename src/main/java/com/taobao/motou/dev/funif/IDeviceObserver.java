package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DeviceClient;

/**
 * Renderers of the current network appearing, changing and going. Called on the main thread.
 */
public interface IDeviceObserver {
    void onAdded(DeviceClient device);

    void onUpdate(DeviceClient device);

    void onRemove(DeviceClient device);
}
