package com.taobao.motou.localdev.biz;

import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer in use. It is kept in step with DongleLocalStorage: choosing a renderer binds it
 * there (or selects it, when it is already bound), so the choice is stored and survives a
 * restart; a selection or bind made there replaces the renderer here. Listeners of both are told
 * through this class.
 */
class CurrentDeviceStorage {
    private static final String TAG = "CurrentDeviceStorage";

    private static CurrentDeviceStorage sInstance;

    private DeviceClient mCurrentClient;
    private final List<LocalDevPublic.DevChangeListener> mDevChangeListeners = new ArrayList<>();
    /**
     * Set while this class itself updates DongleLocalStorage, whose own notifications are then
     * not passed on a second time.
     */
    private boolean mSyncing;

    static synchronized CurrentDeviceStorage getInstance() {
        if (null == sInstance) {
            sInstance = new CurrentDeviceStorage();
        }
        return sInstance;
    }

    private CurrentDeviceStorage() {
        DongleLocalStorage.getInstance().registerDevChangeListener(mStorageListener);
    }

    /**
     * @param client the renderer to use, or null for none
     */
    public void setCurrentDevice(DeviceClient client) {
        LocalDevPublic.LocalDevice prev = null != mCurrentClient
                ? new LocalDevPublic.LocalDevice(mCurrentClient) : DongleLocalStorage.getInstance().getCurrentDevice();
        boolean changed = (null == client) ? (null != prev) : (null == prev || !prev.equals(client));
        LogEx.i(TAG, "setCurrentDevice " + client + " changed:" + changed);
        mCurrentClient = client;

        if (null != client) {
            mSyncing = true;
            try {
                LocalDevPublic.LocalDevice stored = findStored(client);
                if (null != stored) {
                    DongleLocalStorage.getInstance().selectDevice(stored);
                } else {
                    DongleLocalStorage.getInstance().bindDevice(DongleLocalStorage.toDongleDevice(client));
                }
            } finally {
                mSyncing = false;
            }
        }

        if (changed) {
            triggerChange(null == client ? null : new LocalDevPublic.LocalDevice(client));
        }
    }

    public DeviceClient getCurrentDevice() {
        return mCurrentClient;
    }

    /**
     * The renderer in use took a new name.
     */
    public void rename(String newName) {
        if (null == mCurrentClient || TextUtils.isEmpty(newName)) {
            return;
        }
        String old = mCurrentClient.getFriendlyName();
        if (mCurrentClient.getClient() instanceof DmrDevice) {
            ((DmrDevice) mCurrentClient.getClient()).setFriendlyName(newName);
        }
        mSyncing = true;
        try {
            DongleLocalStorage.getInstance().rename(newName);
        } finally {
            mSyncing = false;
        }
        if (!TextUtils.equals(old, newName)) {
            triggerUpdate(new LocalDevPublic.LocalDevice(mCurrentClient), LocalDevPublic.DevChangeListener.UPDATE_NAME);
        }
    }

    public void registerDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        if (!mDevChangeListeners.contains(listener)) {
            mDevChangeListeners.add(listener);
        }
    }

    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        mDevChangeListeners.remove(listener);
    }

    private LocalDevPublic.LocalDevice findStored(DeviceClient client) {
        for (LocalDevPublic.LocalDevice dev : DongleLocalStorage.getInstance().getAllLocalDevices()) {
            if (null != dev && dev.equals(client)) {
                return dev;
            }
        }
        return null;
    }

    private void triggerChange(LocalDevPublic.LocalDevice dev) {
        for (LocalDevPublic.DevChangeListener listener : new ArrayList<>(mDevChangeListeners)) {
            listener.onChange(dev);
        }
    }

    private void triggerUpdate(LocalDevPublic.LocalDevice dev, int type) {
        for (LocalDevPublic.DevChangeListener listener : new ArrayList<>(mDevChangeListeners)) {
            listener.onUpdate(dev, type);
        }
    }

    /**
     * Selections, binds and updates made in DongleLocalStorage by others.
     */
    private LocalDevPublic.DevChangeListener mStorageListener = new LocalDevPublic.DevChangeListener() {
        @Override
        public void onChange(LocalDevPublic.LocalDevice current) {
            if (mSyncing) {
                return;
            }
            if (null != current && null != mCurrentClient && current.equals(mCurrentClient)) {
                return;
            }
            // The renderer is looked up again from the stored device when it is next asked for.
            mCurrentClient = null;
            triggerChange(current);
        }

        @Override
        public void onUpdate(LocalDevPublic.LocalDevice current, int updateType) {
            if (mSyncing) {
                return;
            }
            if (null != current && null != mCurrentClient && current.equals(mCurrentClient)) {
                DeviceClient fresh = !TextUtils.isEmpty(current.uuid)
                        ? DevBridgeManager.getInstance().getDeviceBridge().getDeviceByUuid(current.uuid) : null;
                if (null != fresh) {
                    fresh.setSystemInfo(mCurrentClient.getSystemInfo());
                    mCurrentClient = fresh;
                }
            }
            triggerUpdate(current, updateType);
        }
    };
}
