// Stand-in for the device entry of the multiscreen (DLNA) SDK (not served): the members read by
// the older device manager code, filled from a com.youku.dlnadmc DmrDevice by DlnaBizBu.
package com.youku.multiscreen;

public class Client {
    private final String mDeviceUuid;
    private final String mName;
    private final String mModel;
    private final String mIp;

    public Client(String deviceUuid, String name, String model, String ip) {
        mDeviceUuid = deviceUuid;
        mName = name;
        mModel = model;
        mIp = ip;
    }

    public String getDeviceUuid() {
        return mDeviceUuid;
    }

    public String getName() {
        return mName;
    }

    public String getModel() {
        return mModel;
    }

    public String getIp() {
        return mIp;
    }

    @Override
    public String toString() {
        return "Client{" + mDeviceUuid + ", " + mName + ", " + mModel + ", " + mIp + "}";
    }
}
