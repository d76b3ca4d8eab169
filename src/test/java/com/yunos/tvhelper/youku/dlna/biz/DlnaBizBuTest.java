/*
 * Checks that the DLNA business bundle lists the renderers on the current Wi-Fi as clients and
 * announces them to registered listeners. The test connects a simulated Wi-Fi network, adds two
 * renderers to it, initialises the app context, creates the bundle and starts DLNA. It then
 * registers a listener that records each event as a string. A targeted search by description URL
 * runs before a full search. The recorded order shows that the targeted search finds only the
 * renderer at that address, and the full search brackets the remaining renderer between start and
 * stop.
 */
package com.yunos.tvhelper.youku.dlna.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.multiscreen.Client;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppInfo;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DlnaBizBuTest {
    @After
    public void tearDown() throws Exception {
        // Resets the DLNA environment so that renderers and Wi-Fi from one test do not carry into
        // the next.
        DlnaTestEnv.reset();
    }

    @Test
    public void listsTheRenderersOfTheWifiAsClients() {
        DlnaTestEnv.connectWifi("home", "aa:bb:cc:dd:ee:01");
        ShadowDlnaJni.addRenderer("home", null, "uuid:sim-box-1", "Box");
        ShadowDlnaJni.addRenderer("home", null, "uuid:sim-box-2", "Dongle").ip = "127.0.0.2";
        LegoAppInfo info = new LegoAppInfo();
        info.mAppCtx = RuntimeEnvironment.getApplication();
        // LegoApp gets the application context before the bundle is created and DLNA started.
        LegoApp.init(info);
        DlnaBizBu bu = new DlnaBizBu();
        bu.onBundleCreate();
        DlnaTestEnv.startDlna();

        final List<String> events = new ArrayList<>();
        bu.devs().registerListener(new DlnaPublic.IDlnaDevsListenerEx() {
            @Override
            public void onDevsChanged() {
            }

            @Override
            public void onDevAdded(Client client) {
                events.add("added " + client.getName() + " " + client.getModel() + " " + client.getIp());
            }

            @Override
            public void onDevRemoved(Client client) {
                events.add("removed " + client.getName());
            }

            @Override
            public void onDevSearchStart() {
                events.add("start");
            }

            @Override
            public void onSimulatedDevSearchStop() {
                events.add("stop");
            }
        });
        // asking one device by its description URL finds only that one
        bu.devs().searchDevDesUrl(DlnaPublic.DlnaDiscoverSource.RCS,
                Arrays.asList("http://127.0.0.2:7300/mdr/desc.xml", "http://127.0.0.2:7301/mdr/desc.xml"));
        DlnaTestEnv.idle();
        assertEquals("[added Dongle MagicCast 127.0.0.2]", events.toString());

        bu.devs().search();
        // Advancing the main looper by one simulated second lets delayed search steps run, up to
        // the stop event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The Dongle already found is not announced again; only the Box is added between start and
        // stop.
        assertEquals("[added Dongle MagicCast 127.0.0.2, start, added Box MagicCast 127.0.0.1, stop]", events.toString());
        // Both renderers are kept, one from each search.
        assertEquals(2, bu.devs().devs().size());
        bu.onBundleDestroy();
    }
}
