// Stand-in for the phone's Wi-Fi radio (the system's Wi-Fi service is not here): a Robolectric
// shadow of WifiManager over Robolectric's ShadowWifiManager, which holds the saved networks and
// the connection. Enabling a saved network (enableNetwork(id, true)) joins it when an access point
// of that name is in range (SimWifiAir) and the key fits (none for an open one); the phone then is
// on that network and the system's NETWORK_STATE_CHANGED and CONNECTIVITY_ACTION broadcasts go out.
// It sits with the tests because ShadowWifiManager is only on the test classpath; it is listed in
// robolectric.properties.
package com.taobao.motou.stub.wifi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class ShadowWifiAir extends ShadowWifiManager {
    private static final String TAG = "ShadowWifiAir";

    @Implementation
    @Override
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean ret = super.enableNetwork(netId, attemptConnect);
        if (attemptConnect) {
            join(getWifiConfiguration(netId));
        }
        return ret;
    }

    private void join(WifiConfiguration config) {
        if (null == config) {
            return;
        }
        String ssid = unquote(config.SSID);
        SimWifiAir.Ap ap = SimWifiAir.getAp(ssid);
        if (null == ap) {
            Log.i(TAG, "join " + ssid + ": not in range");
            return;
        }
        if (!TextUtils.equals(emptyToNull(ap.key), emptyToNull(unquote(config.preSharedKey)))) {
            Log.i(TAG, "join " + ssid + ": key refused");
            return;
        }

        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo si = Shadow.extract(info);
        si.setSSID(ap.ssid);
        si.setBSSID(ap.bssid);
        si.setNetworkId(config.networkId);
        si.setSupplicantState(SupplicantState.COMPLETED);
        setConnectionInfo(info);

        Application app = RuntimeEnvironment.getApplication();
        final NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager cm = Shadow.extract(app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(ni);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        Log.i(TAG, "joined " + ssid);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Application app = RuntimeEnvironment.getApplication();
                app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ni));
            }
        });
    }

    private static String unquote(String s) {
        if (null != s && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }
}
