/*
 * Reports the security type of the connected Wi-Fi network as one of the SECURITY_ codes. It finds
 * the network's saved configuration and inspects its key-management flags.
 * getCurrentNetworkSecurity does the lookup and getSecurity does the classification.
 */
package com.taobao.motou;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.List;

/**
 * 获取WIFI加密方式
 */
public class WifiSecurityUtil {


    /**
     * Codes 0 to 3 come from getSecurity. SECURITY_INVALID comes only from
     * getCurrentNetworkSecurity, when no saved configuration matches.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_INVALID = 4;



    public static int getCurrentNetworkSecurity(WifiManager wifiManager, WifiInfo currentWifi){
        String curSsid = currentWifi.getSSID() ;
        if (!TextUtils.isEmpty(curSsid)) {
            // Quotes are stripped on both sides because Android can report an SSID wrapped in
            // double quotes, so a quoted "Home" and a bare Home compare equal.
            curSsid = curSsid.replace("\"", "");
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            if (null != networks) {
                for (WifiConfiguration network : networks) {
                    String networkSsid = network.SSID ;
                    if (StrUtil.isValidStr(networkSsid)) {
                        networkSsid = networkSsid.replace("\"", "");
                        // Both the SSID and the network id must match, so a saved network that
                        // only shares the name is not used.
                        if (curSsid.equals(networkSsid) && currentWifi.getNetworkId() == network.networkId) {
                            return getSecurity(network) ;
                        }
                    }
                }
            }
        }
        // Reached for an empty SSID, a null configured-network list, or no matching entry.
        return SECURITY_INVALID ;
    }

    public static int getSecurity(WifiConfiguration wifiConfig) {
        // PSK wins over EAP. WEP or none is decided only when no WPA or IEEE8021X flag is set,
        // from whether key slot 0 holds a key.
        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK ;
        }

        if (wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || wifiConfig.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP ;
        }

        return (wifiConfig.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }
}
