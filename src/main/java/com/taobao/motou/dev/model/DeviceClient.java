package com.taobao.motou.dev.model;

import com.youku.dlnadmc.api.DmrDevice;

/**
 * The app's handle on one renderer: it wraps the DmrDevice the DLNA stack found (or one rebuilt
 * from stored data) and carries the system info last read from it.
 */
public class DeviceClient {
    /** Capability a device announces when it can change the play speed. */
    public static final String CAPABILITY_SET_SPEED = "com.youku.dop.player.setSpeed";

    private Object mClient;
    private String mSystemInfo;

    public DeviceClient() {
    }

    /**
     * @param client the DmrDevice this client stands for
     */
    public void setClient(Object client) {
        mClient = client;
    }

    public Object getClient() {
        return mClient;
    }

    private DmrDevice dev() {
        return mClient instanceof DmrDevice ? (DmrDevice) mClient : null;
    }

    public String getDeviceUuid() {
        return null != dev() ? dev().getUdn() : null;
    }

    public String getIp() {
        return null != dev() ? dev().getIp() : null;
    }

    public String getFriendlyName() {
        return null != dev() ? dev().getFriendlyName() : null;
    }

    /**
     * The name shown for the device, which is its friendly name.
     */
    public String getName() {
        return getFriendlyName();
    }

    /**
     * @return the dongle's access point name
     */
    public String getDeviceName() {
        return null != dev() ? dev().getApName() : null;
    }

    /**
     * @return the model number, "x.y.z(NNNNNNNNNN)"
     */
    public String getModelVersion() {
        return null != dev() ? dev().getModelNumber() : null;
    }

    public String getSSID() {
        return null != dev() ? dev().getSsid() : null;
    }

    public String getWifiBssid() {
        return null != dev() ? dev().getBssid() : null;
    }

    /**
     * @return the JSON text of the device's system info, or null if never read
     */
    public String getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(String systemInfo) {
        mSystemInfo = systemInfo;
    }

    /**
     * True for the maker's own boxes and dongles.
     */
    public boolean isOwnDevice() {
        return null != dev() && dev().isOwnDevice();
    }

    /**
     * True for the maker's dongle: an own device that has its own access point name.
     */
    public boolean isMoTou() {
        return isOwnDevice() && null != getDeviceName() && !getDeviceName().isEmpty();
    }

    public boolean supportSetSpeed() {
        return null != dev() && dev().isSupport(CAPABILITY_SET_SPEED, 1);
    }

    @Override
    public String toString() {
        return "DeviceClient{" + mClient + "}";
    }
}
