package com.yunos.tvhelper.ui.dongle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dongle.SimDongle;
import com.taobao.motou.stub.wifi.SimWifiAir;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test set-up of the pairing: the phone on its home Wi-Fi (a saved WPA network in range of the
 * simulated radio: SimWifiAir, ShadowWifiAir) and a dongle waiting to be paired (SimDongle: its access point
 * and its pairing port on loopback).
 */
public class DongleTestEnv {
    public static final String HOME = "home";
    public static final String HOME_BSSID = "aa:bb:cc:dd:ee:01";
    public static final String HOME_KEY = "secret";
    public static final String DONGLE_AP = "MagicCast_D001";
    public static final String DONGLE_UDN = "uuid:sim-dongle-d001";
    public static final String DONGLE_NAME = "Sim Dongle";

    /** Clean state, the phone on the home network, the dongle waiting. */
    public static SimDongle setUpNetwork() throws Exception {
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        clearDongleSingletons();
        SimWifiAir.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);

        SimWifiAir.addAp(HOME, HOME_BSSID, HOME_KEY);
        join(HOME, HOME_KEY);
        idle();
        return SimDongle.start(DONGLE_AP, DONGLE_UDN, DONGLE_NAME);
    }

    /** The phone joins this network with this key, as from the system's Wi-Fi settings. */
    public static void join(String ssid, String key) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration c = new WifiConfiguration();
        c.SSID = "\"" + ssid + "\"";
        c.preSharedKey = "\"" + key + "\"";
        c.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wm.enableNetwork(wm.addNetwork(c), true);
    }

    /**
     * Starts the app as after the user's consent (the bundles of lego_bundles.json) and waits until
     * the DLNA stack runs on the home network.
     */
    public static void startApp() throws Exception {
        LegoTestEnv.init(RuntimeEnvironment.getApplication());
        // eager singleton holding the device bridge of an earlier test
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        SharedPreferenceUtils.apply("user_privacy_policy", false);
        MyApplication.getInstance().checkInit();
        DlnaTestEnv.await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());
    }

    public static void tearDown(SimDongle dongle) throws Exception {
        if (null != dongle) {
            dongle.stop();
        }
        LegoApp.freeIf();
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        clearDongleSingletons();
        SimWifiAir.reset();
    }

    /** @return the network the phone is on */
    public static String currentSsid() {
        return WifiStateManager.getInstance(RuntimeEnvironment.getApplication()).getConnectedSSID();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app run (the clock advances 100 ms a step, the pairing thread and the dongle get real
     * time) until cond holds; fails after maxMs of app time.
     */
    public static void runUntil(Callable<Boolean> cond, long maxMs) throws Exception {
        for (long t = 0; t <= maxMs; t += 100) {
            if (cond.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        throw new AssertionError("condition not reached in " + maxMs + " ms");
    }

    /** Lets the app run for ms of app time. */
    public static void runFor(long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static void clearDongleSingletons() throws Exception {
        DevTestEnv.setStatic(com.yunos.tvhelper.ui.dongle.pair.DLNADetector.class, "sInst", null);
        DevTestEnv.setStatic(com.yunos.tvhelper.ui.dongle.portal.PortalWifiChecker.class, "instance", null);
    }
}
