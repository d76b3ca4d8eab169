/*
 * Reads the connection info from WifiManager on every call, with no caching, and turns missing
 * values into empty strings.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;

/**
 * The Wi-Fi network the device is connected to.
 */
public class WifiUtil {
    private static WifiInfo connInfo() {
        WifiManager wm = (WifiManager) SharelibCtx.ctx().getSystemService(Context.WIFI_SERVICE);
        return null != wm ? wm.getConnectionInfo() : null;
    }

    /**
     * @return the SSID without the quotes, "" if unknown
     */
    public static String getSSID() {
        WifiInfo info = connInfo();
        String ssid = null != info ? info.getSSID() : null;
        if (null == ssid) {
            return "";
        }
        // Only a name wrapped in a pair of quotes is stripped, so "home" in quotes becomes home;
        // the length check stops a lone quote from reaching substring(1, 0), which would throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * @return the BSSID, "" if unknown
     */
    public static String getBSSID() {
        WifiInfo info = connInfo();
        String bssid = null != info ? info.getBSSID() : null;
        return null != bssid ? bssid : "";
    }
}
