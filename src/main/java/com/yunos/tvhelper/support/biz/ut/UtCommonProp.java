/*
 * Keeps a shared set of properties that Ut adds to each report. The SDK package and version are
 * set once in the constructor, and a ConnEx listener rewrites the network details on each
 * connectivity change. addCommonProp hands a caller's Properties and this set to
 * PropUtil.mergeProp and supplies a running message index. As with Ut, the instance is created on
 * the first getInst; freeInstIf unregisters the listener and clears the network entries.
 */
package com.yunos.tvhelper.support.biz.ut;

import android.net.wifi.WifiConfiguration;

import com.tmalltv.tv.lib.ali_tvsharelib.all.connex.ConnEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.connex.ConnExDef;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.PropUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.WifiUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;
import com.yunos.lego.LegoApp;

import java.util.Properties;

public class UtCommonProp {

    private static UtCommonProp mInst;
    private Properties mCommonProp = new Properties();
    /**
     * Counter supplied as ut_msg_index, starting at 0 and advancing by one per addCommonProp call;
     * it wraps to negative after Integer.MAX_VALUE.
     */
    private int mUtMsgIdx;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new UtCommonProp();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            UtCommonProp tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static UtCommonProp getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UtCommonProp() {
        addSdkInfo();

        // mConnExListener is already set here, although it is declared further down, because field
        // initializers run before the constructor body.
        ConnEx.getInst().registerListener(mConnExListener);
    }

    private void closeObj() {
        // Unregistering comes first, so no later callback can re-add network entries after they
        // are cleared.
        ConnEx.getInst().unregisterListenerIf(mConnExListener);
        mConnExListener.onConnExUnavailable();
    }

    void addCommonProp(Properties prop) {
        AssertEx.logic(null != prop);

        PropUtil.mergeProp(prop, mCommonProp);

        PropUtil.get(prop, "ut_msg_index", String.valueOf(mUtMsgIdx++));
    }

    private void addSdkInfo() {
        PropUtil.get(
                mCommonProp,
                "tp_sdk_app_pkg", LegoApp.ctx().getPackageName(),
                "tp_sdk_version", LegoApp.verName());
    }

    private ConnExDef.IConnExListener mConnExListener = new ConnExDef.IConnExListener()
    {
        @Override
        public void onConnExAvailable(ConnectivityMgr.ConnectivityType connType_, boolean apEnabled) {
            // Earlier network entries are removed first so that keys from a previous connection,
            // such as a Wi-Fi SSID after switching to another type, do not linger. network_mode is
            // always written, the IP only when connected, and the SSID and BSSID only on Wi-Fi.
            clearPropIf();

            PropUtil.get(mCommonProp, "network_mode", connType_.name());

            if (connType_ != ConnectivityMgr.ConnectivityType.NONE) {
                PropUtil.get(mCommonProp,
                        "network_ip", ConnectivityMgr.getInst().getIPAddressOfCurrentConnectivity());

                if (ConnectivityMgr.ConnectivityType.WIFI == connType_) {
                    PropUtil.get(
                            mCommonProp,
                            "network_ssid", WifiUtil.getSSID(),
                            "network_bssid", WifiUtil.getBSSID());
                }
            }

            PropUtil.get(mCommonProp, "network_ap_enabled", String.valueOf(apEnabled));

            // The AP SSID and BSSID are added only when the hotspot is on and its configuration is
            // available; network_ap_enabled is written either way.
            if (apEnabled) {
                WifiConfiguration wifiApCfg = WifiApMgr.getInst().getWifiApCfg();

                if (null != wifiApCfg) {
                    PropUtil.get(
                            mCommonProp,
                            "network_ap_ssid", wifiApCfg.SSID,
                            "network_ap_bssid", wifiApCfg.BSSID);
                }
            }
        }

        @Override
        public void onConnExUnavailable() {
            clearPropIf();
        }

        private void clearPropIf() {
            mCommonProp.remove("network_mode");
            mCommonProp.remove("network_ip");
            mCommonProp.remove("network_ssid");
            mCommonProp.remove("network_bssid");
            mCommonProp.remove("network_ap_enabled");
            mCommonProp.remove("network_ap_ssid");
            mCommonProp.remove("network_ap_bssid");
        }
    };

}
