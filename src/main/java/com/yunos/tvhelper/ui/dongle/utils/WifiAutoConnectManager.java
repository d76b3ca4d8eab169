package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.taobao.motou.DevicesUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.List;

/**
 * Joins Wi-Fi networks through the WifiManager: the system connects and reports the new network
 * with its usual broadcasts (WifiStateManager).
 */
public class WifiAutoConnectManager {
    private final WifiManager mWifiManager;

    private String tag() {
        return LogEx.tag(this);
    }

    public WifiAutoConnectManager(Context context, WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    /**
     * Saves the network (WPA with the key, open without one) in place of any saved one of that
     * name and joins it.
     */
    public void connect(String ssid, String key) {
        if (TextUtils.isEmpty(ssid)) {
            LogEx.w(tag(), "connect: no ssid");
            return;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiConfiguration old = findConfigured(ssid);
        if (null != old) {
            mWifiManager.removeNetwork(old.networkId);
        }

        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(key)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + key + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = mWifiManager.addNetwork(config);
        LogEx.i(tag(), "connect " + ssid + " netId: " + netId);
        if (netId < 0) {
            return;
        }
        mWifiManager.enableNetwork(netId, true);
    }

    /**
     * Joins the network only when it is saved on the phone.
     */
    public void connectOnlyExist(String ssid) {
        WifiConfiguration config = findConfigured(ssid);
        if (null == config) {
            LogEx.w(tag(), "connectOnlyExist: " + ssid + " not saved");
            return;
        }
        LogEx.i(tag(), "connectOnlyExist " + ssid + " netId: " + config.networkId);
        mWifiManager.enableNetwork(config.networkId, true);
    }

    private WifiConfiguration findConfigured(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (null != configs) {
            for (WifiConfiguration c : configs) {
                if (null != c && TextUtils.equals(ssid, DevicesUtils.formalizeWiFiSSID(c.SSID))) {
                    return c;
                }
            }
        }
        return null;
    }
}
