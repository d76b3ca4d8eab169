package com.taobao.motou.dev.funif;

/**
 * Identifies the device the bridge should watch: its udn first, else its IP. The name is the
 * dongle's access point name.
 */
public class DeviceKey {
    private String mIP;
    private String mUUID;
    private String mName;

    public void setIP(String ip) {
        mIP = ip;
    }

    public String getIP() {
        return mIP;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return "[" + mName + ", " + mIP + ", " + mUUID + "]";
    }
}
