package com.youku.dlnadmc;

/**
 * Small helpers of the DLNA control point.
 */
public class Utils {
    /**
     * WifiInfo.getSSID() wraps a UTF-8 SSID in double quotes; this gives the bare name.
     * For example "\"home\"" becomes "home". Null stays null.
     */
    public static String formalizeWiFiSSID(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
