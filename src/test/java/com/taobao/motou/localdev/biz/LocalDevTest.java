/*
 * Robolectric tests for binding a local box: `DevTestEnv` brings up a simulated renderer, and the
 * tests make it the current device and watch the listener callbacks. They then wait until the
 * binding reaches the persistent preference "local_dongle_devices". Next, `restart()` rebuilds the
 * device stores from what was saved, and `load()` reads the bound devices back, so each test
 * proves the state survives a restart. `setUp`/`tearDown` bracket every test with the shared
 * environment.
 */
package com.taobao.motou.localdev.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDevTest {
    /**
     * The simulated renderer returned by `DevTestEnv.setUp()`; the rename test reads its
     * `friendlyName` to see the change reach the box.
     */
    private SimRenderer mBox;

    @Before
    public void setUp() throws Exception {
        mBox = DevTestEnv.setUp();
    }

    @After
    public void tearDown() throws Exception {
        DevTestEnv.tearDown();
    }

    /**
     * Loading is asynchronous. The callback collects groups, `DevTestEnv.await` blocks until at
     * least one has arrived, and only the first group's `bindDevices` is returned.
     */
    private static List<LocalDevPublic.LocalDevice> load() {
        final List<LocalDevPublic.LocalDeviceGroup> groups = new ArrayList<>();
        LocalDevApiBu.api().loadLocalDevices(new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup group) {
                groups.add(group);
            }
        });
        DevTestEnv.await(() -> !groups.isEmpty());
        return groups.get(0).bindDevices;
    }

    /** The app starting again: the stores are built anew from what was saved. */
    private static void restart() throws Exception {
        // Order matters: the bundles are freed first. Then the storage singletons are replaced:
        // `DongleLocalStorage` gets a fresh instance and `CurrentDeviceStorage` is nulled, so
        // neither can serve data cached in memory. Only after that are the bundles loaded again,
        // so they must read what was saved.
        LegoApp.freeIf();
        DevTestEnv.setStatic(DongleLocalStorage.class, "sInstance", DevTestEnv.newInstance(DongleLocalStorage.class));
        DevTestEnv.setStatic(CurrentDeviceStorage.class, "sInstance", null);
        DevTestEnv.loadBundles();
    }

    @Test
    public void selectedBoxIsBoundAndStaysCurrentAfterARestart() throws Exception {
        DevTestEnv.findBox();
        // Nothing is selected before the test picks the box, so the later asserts show the
        // selection came from `setCurrentDevice`.
        assertNull(LocalDevApiBu.api().getCurrentSelectDevice());
        final List<String> changes = new ArrayList<>();
        LocalDevApiBu.api().registerDevChangeListener(new LocalDevPublic.DevChangeListener() {
            @Override
            public void onChange(LocalDevPublic.LocalDevice current) {
                // Records "null" when the current device is cleared, so a clear is visible in the
                // `changes` list as well as a new pick.
                changes.add(null == current ? "null" : current.displayName);
            }

            @Override
            public void onUpdate(LocalDevPublic.LocalDevice current, int updateType) {
            }
        });

        DeviceClient box = DevTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN);
        LocalDevApiBu.api().setCurrentDevice(box);
        // Exactly one change, carrying the box's name, must have fired synchronously inside
        // `setCurrentDevice`.
        assertEquals("[" + DevTestEnv.BOX_NAME + "]", changes.toString());
        assertEquals(DevTestEnv.BOX_UDN, LocalDevApiBu.api().getCurrentSelectDevice().uuid);
        // stored under the Wi-Fi it was bound on
        DevTestEnv.await(() -> SpMgr.getInst().foreverSp().getString("local_dongle_devices", "").contains(DevTestEnv.BOX_UDN));

        restart();
        // After the restart, the box must come back as the single bound device with the Wi-Fi name
        // it was bound on. It must also be both the selected device and the current device.
        List<LocalDevPublic.LocalDevice> bound = load();
        assertEquals(1, bound.size());
        LocalDevPublic.LocalDevice dev = bound.get(0);
        assertEquals(DevTestEnv.BOX_UDN, dev.uuid);
        assertEquals(DevTestEnv.BOX_NAME, dev.displayName);
        assertEquals(DevTestEnv.SSID, dev.wifiSSID);
        assertEquals(DevTestEnv.BOX_UDN, LocalDevApiBu.api().getCurrentSelectDevice().uuid);
        assertEquals(DevTestEnv.BOX_UDN, LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
    }

    @Test
    public void renameOfTheCurrentBoxIsStored() throws Exception {
        DevTestEnv.findBox();
        LocalDevApiBu.api().setCurrentDevice(DevTestEnv.bridge().getDeviceByUuid(DevTestEnv.BOX_UDN));
        final List<String> updates = new ArrayList<>();
        LocalDevApiBu.api().registerDevChangeListener(new LocalDevPublic.DevChangeListener() {
            @Override
            public void onChange(LocalDevPublic.LocalDevice current) {
            }

            @Override
            public void onUpdate(LocalDevPublic.LocalDevice current, int updateType) {
                updates.add(current.displayName + " " + updateType);
            }
        });
        // The key carries only the box's UDN; polling it is done before the rename is triggered.
        com.taobao.motou.dev.funif.DeviceKey key = new com.taobao.motou.dev.funif.DeviceKey();
        key.setUUID(DevTestEnv.BOX_UDN);
        DevTestEnv.bridge().pollDevice(key);

        // The rename is expected to come back through `onUpdate` as "Bedroom 2", meaning the new
        // name with `updateType` 2. It must also reach the simulated box itself.
        DevTestEnv.bridge().rename("Bedroom");
        DevTestEnv.await(() -> !updates.isEmpty());
        assertEquals("Bedroom 2", updates.get(0));
        assertEquals("Bedroom", mBox.friendlyName);
        // This waits for the saved preference to hold the new name before restarting; otherwise
        // the restart could read the old name back.
        DevTestEnv.await(() -> SpMgr.getInst().foreverSp().getString("local_dongle_devices", "").contains("Bedroom"));

        restart();
        assertEquals("Bedroom", load().get(0).displayName);
    }
}
