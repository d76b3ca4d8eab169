package com.youku.dlnadmc;

import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.callback.DeviceObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one device observer given to the stack; it passes each event on to every observer added
 * here. The list may change from inside a callback.
 */
public class MultiDeviceObserver implements DeviceObserver {
    private final CopyOnWriteArrayList<DeviceObserver> mObservers = new CopyOnWriteArrayList<DeviceObserver>();

    /**
     * @return false for null or an observer already added
     */
    public boolean addDeviceObserver(DeviceObserver observer) {
        return null != observer && mObservers.addIfAbsent(observer);
    }

    public boolean removeDeviceObserver(DeviceObserver observer) {
        return mObservers.remove(observer);
    }

    @Override
    public void onDeviceAdded(DmrDevice device) {
        for (DeviceObserver observer : mObservers) {
            observer.onDeviceAdded(device);
        }
    }

    @Override
    public void onDeviceRemoved(DmrDevice device) {
        for (DeviceObserver observer : mObservers) {
            observer.onDeviceRemoved(device);
        }
    }

    @Override
    public void onDeviceUpdated(DmrDevice device) {
        for (DeviceObserver observer : mObservers) {
            observer.onDeviceUpdated(device);
        }
    }
}
