/*
 * Robolectric tests for probing a box by its access-point name against the simulated renderer from
 * `DevTestEnv`. `probe()` starts a detection, turns each reported device into one space-separated
 * line (or "fail"), and advances time until some answer arrives. One test expects the bound box
 * with its loopback address and bound SSID; the other expects failure for a name no box uses.
 */
package com.taobao.motou.probe.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.taobao.motou.stub.dlna.SimRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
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
     * This waits for up to 10 steps of 400 ms each, 4000 ms in all, and stops at the first answer.
     * An empty list means neither callback fired in that time.
     */
    private List<String> probe(String name) {
        final List<String> result = new ArrayList<>();
        ProbeApiBu.api().startDetect(name, 1500, 400, false, new ProbePublic.IProbeResultListener() {
            @Override
            public void onSucceed(List<ProbePublic.Device> devices) {
                for (ProbePublic.Device dev : devices) {
                    result.add(dev.deviceName + " " + dev.displayName + " " + dev.dlnaUUID + " " + dev.ip + " " + dev.bindSSID);
                }
            }

            @Override
            public void onFail() {
                result.add("fail");
            }
        });
        for (int i = 0; i < 10 && result.isEmpty(); i++) {
            DevTestEnv.idleFor(400);
        }
        return result;
    }

    @Test
    public void probeReportsTheBoundBox() {
        List<String> result = probe(mBox.apName);
        assertEquals("[" + mBox.apName + " " + DevTestEnv.BOX_NAME + " " + DevTestEnv.BOX_UDN + " 127.0.0.1 "
                + DevTestEnv.SSID + "]", result.toString());
        assertEquals(1, ProbeApiBu.api().getDetectedDevices().size());
        // `getDetectedDevices()` must keep the single box found, and that box was not seen in AP
        // mode.
        assertFalse(ProbeApiBu.api().getDetectedDevices().get(0).apMode);
    }

    @Test
    public void aMissingBoxIsReportedAsFailed() {
        // No simulated box advertises this name, so the probe must end in `onFail`.
        assertEquals("[fail]", probe("MagicCast_NONE").toString());
    }
}
