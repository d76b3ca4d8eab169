package com.taobao.motou.common;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.biz.DongleLocalStorage;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.yunos.tvhelper.support.SupportTestEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * Test set-up for the device pages: Wi-Fi with the simulated box of DevTestEnv (plus a second one
 * when asked), the support bundles (UT, mtop), the device bundles, the first box found and in use
 * (watched, its inter-device link up).
 */
public class DevPagesTestEnv {
    public static final String BOX2_UDN = "uuid:sim-box-2";
    public static final String BOX2_NAME = "Bedroom";

    /**
     * @param secondBox also put a second box on the Wi-Fi (at 127.0.0.2)
     * @return the boxes, the one in use first
     */
    public static List<SimRenderer> setUp(boolean secondBox) throws Exception {
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
        DlnaTestEnv.connectWifi(DevTestEnv.SSID, DevTestEnv.BSSID);
        List<SimRenderer> boxes = new ArrayList<>();
        boxes.add(ShadowDlnaJni.addRenderer(DevTestEnv.SSID, null, DevTestEnv.BOX_UDN, DevTestEnv.BOX_NAME));
        if (secondBox) {
            SimRenderer box2 = ShadowDlnaJni.addRenderer(DevTestEnv.SSID, null, BOX2_UDN, BOX2_NAME);
            box2.ip = "127.0.0.2";
            boxes.add(box2);
        }
        SupportTestEnv.start();
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        DevTestEnv.loadBundles();
        DlnaTestEnv.await(() -> MTDlnaApi.getInstance().isStackInited() && ShadowDlnaJni.isStackInited());
        DevTestEnv.findBox();
        LocalDevApiBu.api().setCurrentDevice(bridge().getDeviceByUuid(DevTestEnv.BOX_UDN));
        SimRenderer box = boxes.get(0);
        DeviceKey key = new DeviceKey();
        key.setIP(box.ip);
        key.setUUID(DevTestEnv.BOX_UDN);
        key.setName(box.apName);
        bridge().pollDevice(key);
        DlnaTestEnv.await(() -> null != bridge().getPollDevice() && bridge().isIdcEstablished());
        return boxes;
    }

    public static void tearDown() throws Exception {
        Pages.closeAll();
        SupportTestEnv.stop();
        DlnaTestEnv.reset();
        DevTestEnv.clearSingletons();
    }

    public static IDeviceBridge bridge() {
        return DevTestEnv.bridge();
    }

    public static void await(java.util.concurrent.Callable<Boolean> cond) {
        DlnaTestEnv.await(cond);
    }

}
