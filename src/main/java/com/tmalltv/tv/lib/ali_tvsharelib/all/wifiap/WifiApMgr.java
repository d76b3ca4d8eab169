/*
 * Holds one WifiManager and reaches the hotspot methods through reflection, so a missing or
 * refused method ends in a logged warning and a default result. The instance is managed by hand:
 * createInst once, getInst while it exists, and freeInstIf to drop it. haveInst lets callers check
 * first, before getInst trips its assertion.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.wifiap;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * State and configuration of the device's Wi-Fi hotspot, read through WifiManager's hidden methods.
 */
public class WifiApMgr {
    /**
     * Broadcast sent when the hotspot state changes.
     */
    public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private static WifiApMgr mInst;

    public static void createInst() {
        // A second createInst without freeInstIf fails this check; while crashing is disallowed,
        // the old instance is simply replaced.
        AssertEx.logic(null == mInst);
        mInst = new WifiApMgr();
    }

    public static void freeInstIf() {
        mInst = null;
    }

    public static WifiApMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private final WifiManager mWifiMgr;

    private String tag() {
        return LogEx.tag(this);
    }

    private WifiApMgr() {
        mWifiMgr = (WifiManager) SharelibCtx.ctx().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiApEnabled() {
        try {
            // A method that cannot be found, an exception thrown inside the call, or a null result
            // being unboxed all land in the catch and report false.
            return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(mWifiMgr);
        } catch (Exception e) {
            LogEx.w(tag(), "isWifiApEnabled failed: " + e);
            return false;
        }
    }

    /**
     * @return the hotspot configuration, or null if it cannot be read
     */
    public WifiConfiguration getWifiApCfg() {
        try {
            return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(mWifiMgr);
        } catch (Exception e) {
            LogEx.w(tag(), "getWifiApConfiguration failed: " + e);
            return null;
        }
    }
}
