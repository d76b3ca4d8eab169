package com.yunos.tvhelper.ui.dongle.data;

import java.io.Serializable;

/**
 * A Wi-Fi network the dongle sees.
 */
public class WifiData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String ssid;
    /** WifiSecurityUtil value, 0 for an open network. */
    public int secure;

    public WifiData() {
    }

    public WifiData(String ssid, int secure) {
        this.ssid = ssid;
        this.secure = secure;
    }

    @Override
    public String toString() {
        return "[" + ssid + ", secure: " + secure + "]";
    }
}
