package com.yunos.tvhelper.ui.weex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.support.biz.accs.AccsBiz;
import com.yunos.tvhelper.support.biz.tlog.TlogBiz;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test set-up for the Weex pages and the op dispatch: Wi-Fi with one simulated box, then the app
 * started as after the user's consent (the bundles of lego_bundles.json), plus the UI bundles of
 * this area where the list does not hold them yet.
 */
public class WeexTestEnv {
    public static final String SSID = "home";
    public static final String BSSID = "aa:bb:cc:dd:ee:01";
    public static final String BOX_UDN = "uuid:sim-box-1";
    public static final String BOX_NAME = "Living Room";

    private static final String[] AREA_BUNDLES = {
            "com.yunos.tvhelper.ui.rc.UiRcBu",
            "com.yunos.tvhelper.ui.screenshot.UiScreenshotBu",
            "com.yunos.tvhelper.ui.lebo.UiLeboBu",
            "com.yunos.tvhelper.ui.localprojection.UiLocalProjectionBu",
            "com.taobao.motou.ui.localplay.UiLocalPlayBu",
    };

    /** Wi-Fi connected with the box on it; nothing started yet. */
    public static SimRenderer setUpNetwork() throws Exception {
        clean();
        DlnaTestEnv.connectWifi(SSID, BSSID);
        return ShadowDlnaJni.addRenderer(SSID, null, BOX_UDN, BOX_NAME);
    }

    /** Starts the app as after consent and waits until the DLNA stack runs (when online). */
    @SuppressWarnings("unchecked")
    public static void startApp(boolean online) throws Exception {
        LegoTestEnv.init(RuntimeEnvironment.getApplication());
        // eager singleton holding the device bridge of an earlier test
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        SharedPreferenceUtils.apply("user_privacy_policy", false);
        MyApplication.getInstance().checkInit();

        Field fm = LegoApp.class.getDeclaredField("mBundleMap");
        fm.setAccessible(true);
        Map<String, ?> loaded = (Map<String, ?>) fm.get(null);
        for (String name : AREA_BUNDLES) {
            if (!loaded.containsKey(name)) {
                LegoTestEnv.load(name);
            }
        }
        if (online) {
            DlnaTestEnv.await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());
        }
        idle();
    }

    public static SimRenderer setUp() throws Exception {
        SimRenderer box = setUpNetwork();
        startApp(true);
        return box;
    }

    public static void tearDown() throws Exception {
        LegoApp.freeIf();
        clean();
    }

    private static void clean() throws Exception {
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        // singletons keeping an earlier test's application
        DevTestEnv.setStatic(ConnectivityMgr.class, "mInst", null);
        AccsBiz.freeInstIf();
        TlogBiz.freeInstIf();
        MtopServer.reset();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
