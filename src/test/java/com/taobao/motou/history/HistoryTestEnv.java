package com.taobao.motou.history;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.support.SupportTestEnv;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sun.misc.Unsafe;

/**
 * Test set-up for play history: Wi-Fi with one simulated box that is the device in use, the
 * support bundles (mtop to the replacement server, remote config), the device bundles, and a
 * HistoryManager built on this test's application and bridge.
 */
public class HistoryTestEnv {
    /** Stream URL base of the catalogue's videos (catalogue "ups.streamUrlBase"). */
    public static final String STREAM_BASE = "http://127.0.0.1:17390/youku.com/vod/";

    public static SimRenderer setUp() throws Exception {
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        DlnaTestEnv.connectWifi(DevTestEnv.SSID, DevTestEnv.BSSID);
        SimRenderer box = ShadowDlnaJni.addRenderer(DevTestEnv.SSID, null, DevTestEnv.BOX_UDN, DevTestEnv.BOX_NAME);
        startSupport();
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        DevTestEnv.loadBundles();
        DlnaTestEnv.await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());
        DevTestEnv.findBox();
        LocalDevApiBu.api().setCurrentDevice(bridge().getDeviceByUuid(DevTestEnv.BOX_UDN));
        DeviceKey key = new DeviceKey();
        key.setIP(box.ip);
        key.setUUID(DevTestEnv.BOX_UDN);
        key.setName(box.apName);
        bridge().pollDevice(key);
        DlnaTestEnv.await(() -> null != bridge().getPollDevice());
        freshHistoryManager();
        return box;
    }

    public static void tearDown() throws Exception {
        SupportTestEnv.stop();
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
    }

    /** The support bundles (mtop to the replacement server, remote config), as the app starts them. */
    private static void startSupport() throws Exception {
        SupportTestEnv.initApp();
        LegoTestEnv.load("com.yunos.tvhelper.support.api.SupportApiBu", "com.yunos.tvhelper.support.biz.SupportBizBu");
    }

    public static IDeviceBridge bridge() {
        return DevTestEnv.bridge();
    }

    /**
     * The manager is a holder-class singleton that registers itself on the bridge, the device
     * list and the broadcasts of the application it was built in, and keeps that application's
     * database open; an earlier test's one is replaced by one built here.
     */
    private static void freshHistoryManager() throws Exception {
        Class<?> holder = Class.forName(HistoryManager.class.getName() + "$SingletonHolder", false,
                HistoryManager.class.getClassLoader());
        Field field = holder.getDeclaredField("INSTANCE");
        Field uf = Unsafe.class.getDeclaredField("theUnsafe");
        uf.setAccessible(true);
        Unsafe unsafe = (Unsafe) uf.get(null);
        Object base = unsafe.staticFieldBase(field);
        long offset = unsafe.staticFieldOffset(field);
        HistoryManager old = (HistoryManager) unsafe.getObjectVolatile(base, offset);
        if (null == old) {
            HistoryManager.getInstance();
            return;
        }
        Field receiver = HistoryManager.class.getDeclaredField("mAccountStatusReceiver");
        receiver.setAccessible(true);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .unregisterReceiver((android.content.BroadcastReceiver) receiver.get(old));
        Constructor<HistoryManager> ctor = HistoryManager.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        unsafe.putObjectVolatile(base, offset, ctor.newInstance());
    }

    /** Casts a catalogue episode (stream URL of its vid) from startMs, as the control screen does. */
    public static HurlRequest cast(String vid, String showId, String title, long durationMs, long startMs) {
        HurlRequest req = new HurlRequest()
                .addCustomProp("showVideoType", "正片")
                .addCustomProp("category", "电视剧")
                .addCustomProp("categoryId", "97")
                .setClient(bridge().getDeviceByUuid(DevTestEnv.BOX_UDN))
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setVid(vid).setShowId(showId).setTitle(title)
                .setDuration(durationMs).setProgress(startMs)
                .setPlayUrl(STREAM_BASE + vid + "/mp4hd2.m3u8");
        return castRequest(req);
    }

    public static HurlRequest castRequest(HurlRequest req) {
        bridge().start(req, null);
        DlnaTestEnv.await(() -> DevProjStat.PROJECTING == bridge().stat());
        bridge().startTrackPlayStatus(DevTestEnv.BOX_UDN);
        return req;
    }

    /** Runs the main looper (and so the box and the track) until cond holds; fails after 60 s of box time. */
    public static void playUntil(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 240; i++) {
            if (cond.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(5);
        }
        throw new AssertionError("condition not reached");
    }

    /** Runs the main looper until cond holds (answers come from worker threads); fails after 5 s. */
    public static void await(Callable<Boolean> cond) {
        DlnaTestEnv.await(cond);
    }

    /** The rows the history page reads (at most 50, newest first). */
    public static List<HistoryItem> rows() {
        final List<List<HistoryItem>> out = new ArrayList<>();
        HistoryManager.getInstance().query(50, new DBOperatorListener() {
            @Override
            public void onResult(DBOperatorResult result) {
                out.add(result.getHistoryItems());
            }
        });
        await(() -> !out.isEmpty());
        return out.get(0);
    }

    public static HistoryItem row(String videoId) {
        for (HistoryItem item : rows()) {
            if (videoId.equals(item.videoId)) {
                return item;
            }
        }
        return null;
    }

    /** Writes a video-site row of the box through the manager's own write path. */
    public static void write(String vid, String showId, String name, int point, int seconds, String publishTime) {
        HistoryItem item = new HistoryItem();
        item.uid = DevTestEnv.BOX_UDN;
        item.videoId = vid;
        item.showId = showId;
        item.name = name;
        item.point = String.valueOf(point);
        item.seconds = String.valueOf(seconds);
        item.site = HistoryUtils.SITE_YK;
        item.showVideoType = "正片";
        item.category = "电视剧";
        item.publishTime = publishTime;
        final List<Boolean> done = new ArrayList<>();
        HistoryManager.getInstance().upload(item, new DBOperatorListener() {
            @Override
            public void onResult(DBOperatorResult result) {
                done.add(result.isSuccess());
            }
        });
        await(() -> !done.isEmpty());
        if (!done.get(0)) {
            throw new AssertionError("write of " + vid + " failed");
        }
    }
}
