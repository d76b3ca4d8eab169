/*
 * Test set-up and reflection helpers shared by the device tests. setUp resets the simulated DLNA
 * stack and the singletons, connects Wi-Fi and adds one renderer. It then starts Lego, replaces
 * the dongle storage, loads the bundles and waits until both views of the stack report
 * initialised; tearDown frees the app and resets again. findBox, await and idleFor let tests drive
 * discovery and the main looper.
 */
package com.taobao.motou.dev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoTestEnv;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test set-up for the device bridge and the bundles over it: Wi-Fi connected, one simulated box
 * on it, the bridge built afresh, and the IDC, probe and local device bundles loaded.
 */
public class DevTestEnv {
    public static final String SSID = "home";
    public static final String BSSID = "aa:bb:cc:dd:ee:01";
    public static final String BOX_UDN = "uuid:sim-box-1";
    public static final String BOX_NAME = "Living Room";

    public static SimRenderer setUp() throws Exception {
        DlnaTestEnv.reset();
        clearSingletons();
        DlnaTestEnv.connectWifi(SSID, BSSID);
        // The null argument leaves the box without a given address; the bridge test expects two
        // boxes added this way to end up with different ips.
        SimRenderer box = ShadowDlnaJni.addRenderer(SSID, null, BOX_UDN, BOX_NAME);
        LegoTestEnv.init(RuntimeEnvironment.getApplication());
        // A fresh instance, built through the no-argument constructor, replaces the storage
        // singleton so no data from an earlier test is seen.
        setStatic(DongleLocalStorage.class, "sInstance", newInstance(DongleLocalStorage.class));
        loadBundles();
        // Both the API's and the shadow's view of the stack must be initialised before a test
        // searches or casts.
        DlnaTestEnv.await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());
        return box;
    }

    /** The bundles over the bridge, as lego_bundles.json lists them. */
    public static void loadBundles() throws Exception {
        LegoTestEnv.load("com.yunos.tvhelper.idc.api.IdcApiBu", "com.yunos.tvhelper.idc.biz.IdcBizBu",
                "com.taobao.motou.probe.api.ProbeApiBu", "com.taobao.motou.probe.biz.ProbeBizBu",
                "com.taobao.motou.localdev.api.LocalDevApiBu", "com.taobao.motou.localdev.biz.LocalDevBizBu");
    }

    public static void tearDown() throws Exception {
        LegoApp.freeIf();
        DlnaTestEnv.reset();
        clearSingletons();
    }

    public static IDeviceBridge bridge() {
        return DevBridgeManager.getInstance().getDeviceBridge();
    }

    /** Finds the box through a search. */
    public static void findBox() {
        bridge().search();
        // Waits until discovery has put the box's UDN into the bridge, so a test can then look its
        // client up.
        await(() -> null != bridge().getDeviceByUuid(BOX_UDN));
    }

    public static void await(Callable<Boolean> cond) {
        DlnaTestEnv.await(cond);
    }

    public static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Singletons keep the objects of an earlier test (and its application); they are dropped so
     * each test builds its own.
     */
    public static void clearSingletons() throws Exception {
        setStatic(DevBridgeManager.class, "sInst", null);
        setStatic(MiracastManager.class, "sInst", null);
        setStatic(OccultManager.class, "sInst", null);
        setStatic(Class.forName("com.taobao.motou.localdev.biz.CurrentDeviceStorage"), "sInstance", null);
        // destroy runs only when an instance exists; it may throw for receivers registered with an
        // earlier application, and the field is cleared either way.
        if (null != getStatic(WifiStateManager.class, "sInstance")) {
            try {
                WifiStateManager.destroy();
            } catch (IllegalArgumentException ignored) {
                // receivers of an earlier application
            }
            setStatic(WifiStateManager.class, "sInstance", null);
        }
    }

    public static Object newInstance(Class<?> clz) throws Exception {
        // Needs a no-argument constructor; setAccessible lets a non-public one be called.
        Constructor<?> ctor = clz.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    public static void setStatic(Class<?> clz, String field, Object value) throws Exception {
        Field f = clz.getDeclaredField(field);
        f.setAccessible(true);
        // The target is null because the field is static.
        f.set(null, value);
    }

    private static Object getStatic(Class<?> clz, String field) throws Exception {
        Field f = clz.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}
