package com.youku.dlnadmc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.api.MTDlnaApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test set-up for code over the DLNA control point: Robolectric's Wi-Fi as connected, a fresh
 * MTDlnaApi on the simulated stack (ShadowDlnaJni), and waiting for asynchronous results.
 */
public class DlnaTestEnv {
    /** Makes Robolectric report Wi-Fi ssid/bssid as the connected, active network. */
    public static void connectWifi(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ni);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
    }

    /** Builds MTDlnaApi on this test's application and waits until the stack runs. */
    public static MTDlna startDlna() {
        MTDlna dlna = MTDlnaApi.init(RuntimeEnvironment.getApplication());
        await(() -> dlna.isStackInited() && ShadowDlnaJni.isStackInited());
        return dlna;
    }

    /**
     * Drops MTDlnaApi, the Wi-Fi observer singleton (it keeps the first test's context) and the
     * simulator's renderers, so the next test starts clean. Call it in @After.
     */
    public static void reset() throws Exception {
        MTDlnaApi.destroy();
        if (null != DlnaWifiStateObserver.getInstance()) {
            try {
                DlnaWifiStateObserver.destroy();
            } catch (IllegalArgumentException ignored) {
                // receiver of an earlier application
            }
            Field f = DlnaWifiStateObserver.class.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowDlnaJni.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until cond holds; fails after about 15 s. */
    public static void await(Callable<Boolean> cond) {
        // Counts rounds: this class is instrumented, so System.currentTimeMillis is the paused fake clock.
        try {
            for (int round = 0; ; round++) {
                idle();
                if (cond.call()) {
                    return;
                }
                if (round > 1500) {
                    throw new AssertionError("condition not reached in 15 s");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
