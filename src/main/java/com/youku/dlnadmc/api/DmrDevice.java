package com.youku.dlnadmc.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A DLNA media renderer (TV box or dongle) found on a network. Two devices are the same when
 * their udn is.
 */
public class DmrDevice {
    private String mUdn;
    private String mFriendlyName;
    /**
     * Name of the dongle's own access point (its SSID in pairing mode).
     */
    private String mApName;
    private String mIp;
    private String mModelName;
    /**
     * "x.y.z(NNNNNNNNNN)": version name and, in brackets, the version code.
     */
    private String mModelNumber;
    private String mManufacturer;
    private String mSsid;
    private String mBssid;
    private boolean mOwnDevice;
    /**
     * Capability name to the highest version of it the device supports, e.g.
     * "com.youku.dop.player.setNextPlayList" -> 1.
     */
    private Map<String, Integer> mCapabilities = new HashMap<String, Integer>();

    public DmrDevice() {
    }

    public String getUdn() {
        return mUdn;
    }

    public void setUdn(String udn) {
        mUdn = udn;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getApName() {
        return mApName;
    }

    public void setApName(String apName) {
        mApName = apName;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public void setModelNumber(String modelNumber) {
        mModelNumber = modelNumber;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String manufacturer) {
        mManufacturer = manufacturer;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getBssid() {
        return mBssid;
    }

    public void setBssid(String bssid) {
        mBssid = bssid;
    }

    /**
     * True for the maker's own boxes and dongles, which understand the private commands.
     */
    public boolean isOwnDevice() {
        return mOwnDevice;
    }

    public void setOwnDevice(boolean ownDevice) {
        mOwnDevice = ownDevice;
    }

    public Map<String, Integer> getCapabilities() {
        return mCapabilities;
    }

    public void setCapabilities(Map<String, Integer> capabilities) {
        mCapabilities = (null != capabilities) ? new HashMap<String, Integer>(capabilities) : new HashMap<String, Integer>();
    }

    /**
     * @return true when the device announces the capability in at least the given version
     */
    public boolean isSupport(String capability, int version) {
        Integer have = mCapabilities.get(capability);
        return null != have && have >= version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DmrDevice)) {
            return false;
        }
        return TextUtils.equals(mUdn, ((DmrDevice) o).mUdn);
    }

    @Override
    public int hashCode() {
        return null != mUdn ? mUdn.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DmrDevice{udn=" + mUdn + ", name=" + mFriendlyName + ", ap=" + mApName + ", ip=" + mIp
                + ", model=" + mModelName + " " + mModelNumber + ", ssid=" + mSsid + ", own=" + mOwnDevice + "}";
    }
}
