package com.taobao.motou.control;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.motou.common.play.ControllerDlnaConnector;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayStatus;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.support.biz.accs.AccsBiz;
import com.yunos.tvhelper.support.biz.tlog.TlogBiz;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import sun.misc.Unsafe;

/**
 * Test set-up of the control screen: Wi-Fi connected to one simulated box, the support, account,
 * video-info, H5, video UI, IDC, probe and local-device bundles, the box found and made the
 * current device, and fresh process-wide singletons of the play chain.
 */
public class ControlTestEnv {
    /** Episode 1 of the catalogue's first programme, and its second language version. */
    public static final String VID1 = "XTTAwMDAwMDAwMDAx";
    public static final String VID1_YUE = "XTTAwMDAwMDAwMDAxYUE";

    private static boolean sReady;

    public static SimRenderer setUp() throws Exception {
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        DlnaTestEnv.connectWifi(DevTestEnv.SSID, DevTestEnv.BSSID);
        SimRenderer box = ShadowDlnaJni.addRenderer(DevTestEnv.SSID, null, DevTestEnv.BOX_UDN, DevTestEnv.BOX_NAME);

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceUtils.setContext(app);
        AppUtil.setContext(app);
        System.setProperty(Catalogue.PROP_PATH, testCatalogue());
        SupportTestEnv.initApp();
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        LegoTestEnv.load(
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.account.api.AcctApiBu",
                "com.yunos.tvhelper.account.biz.AcctBizBu",
                "com.yunos.tvhelper.acctyk.api.AcctykApiBu",
                "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.yunos.tvhelper.ups.api.UpsApiBu",
                "com.yunos.tvhelper.ups.biz.UpsBizBu",
                "com.yunos.tvhelper.ui.h5.UiH5Bu",
                "com.taobao.motou.UiVideoBu");
        DevTestEnv.loadBundles();
        await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());

        DevTestEnv.bridge().search();
        await(() -> null != DevTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN));
        DeviceClient client = DevTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN);
        LocalDevApiBu.api().setCurrentDevice(client);
        DlnaTestEnv.idle();

        renewSingletons();
        sReady = true;
        return box;
    }

    public static void tearDown() throws Exception {
        try {
            if (sReady) {
                PlayController.getInstance().stopTrack();
                // the controller lives as long as the process; its listeners go with the bundles
                PlayController.getInstance().destory();
            }
            DevTestEnv.tearDown();
        } finally {
            sReady = false;
            // not freed by the support bundle's destroy
            AccsBiz.freeInstIf();
            TlogBiz.freeInstIf();
            System.clearProperty(Catalogue.PROP_PATH);
        }
    }

    /**
     * The play chain keeps process-wide singletons built over the bridge and bundles of the test
     * that made them; each test gets new ones over its own.
     */
    private static void renewSingletons() throws Exception {
        DevTestEnv.setStatic(ControllerDlnaConnector.class, "sInstance",
                DevTestEnv.newInstance(ControllerDlnaConnector.class));
        PlayController old = PlayController.getInstance();
        old.destory();
        replaceHolder("com.taobao.motou.common.play.PlayController$SingletonHodler", PlayController.class);
        replaceHolder("com.taobao.motou.common.play.CaptureMgr$SingletonHodler",
                Class.forName("com.taobao.motou.common.play.CaptureMgr"));
        replaceHolder("com.taobao.motou.history.HistoryManager$SingletonHolder",
                Class.forName("com.taobao.motou.history.HistoryManager"));
        replaceHolder("com.taobao.motou.common.recommend.RecommendPresenter$SingletonHolder",
                Class.forName("com.taobao.motou.common.recommend.RecommendPresenter"));
    }

    /** Puts a new instance of clz into the static final INSTANCE field of its holder class. */
    private static void replaceHolder(String holder, Class<?> clz) throws Exception {
        Field uf = Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Unsafe unsafe = (Unsafe) uf.get(null);
        Class<?> h = Class.forName(holder, true, clz.getClassLoader());
        Field f = h.getDeclaredField("INSTANCE");
        Constructor<?> ctor = clz.getDeclaredConstructor();
        ctor.setAccessible(true);
        unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), ctor.newInstance());
    }

    /**
     * Runs the main looper (without moving its clock) until cond holds; fails after about 5 s of
     * real time. Counted in rounds: the sandbox's clocks stand still while the looper only idles.
     */
    public static void await(Callable<Boolean> cond) throws Exception {
        await(cond, () -> "");
    }

    /** As await(cond); the failure names what() then gives. */
    public static void await(Callable<Boolean> cond, Callable<String> what) throws Exception {
        for (int i = 0; i < 500; i++) {
            DlnaTestEnv.idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached " + what.call());
    }

    public static PlayStatus boxStatus() {
        return ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN);
    }

    /**
     * The bundled catalogue with a second audio language for episode 1, written to a file the
     * replacement servers read (their catalogue setting).
     */
    private static String testCatalogue() throws Exception {
        JsonObject root;
        try (Reader r = new InputStreamReader(Catalogue.class.getResourceAsStream(Catalogue.DEFAULT_RESOURCE), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject ep1 = Catalogue.findVideo(root.getAsJsonArray("programmes").get(0).getAsJsonObject(), VID1);
        JsonArray langs = new JsonArray();
        langs.add(lang("default", "国语", VID1));
        langs.add(lang("yue", "粤语", VID1_YUE));
        ep1.add("languages", langs);
        File f = File.createTempFile("catalogue", ".json");
        f.deleteOnExit();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(root.toString());
        }
        return f.getAbsolutePath();
    }

    private static JsonObject lang(String code, String name, String vid) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("lang", name);
        o.addProperty("vid", vid);
        return o;
    }
}
