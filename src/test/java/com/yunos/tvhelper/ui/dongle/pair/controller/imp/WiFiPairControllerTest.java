package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dongle.SimDongle;
import com.yunos.tvhelper.ui.dongle.DongleTestEnv;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WiFiPairControllerTest {
    private SimDongle mDongle;
    private WiFiPairController mController;

    @Before
    public void setUp() throws Exception {
        mDongle = DongleTestEnv.setUpNetwork();
    }

    @After
    public void tearDown() throws Exception {
        if (null != mController) {
            mController.destroy();
        }
        DongleTestEnv.tearDown(mDongle);
    }

    /** Pairs the dongle with the home network and this key; the code the pairing ends with. */
    private int pairHomeWith(String key) throws Exception {
        final AtomicInteger result = new AtomicInteger(-1);
        mController.setTargetNetworkConfiguration(DongleTestEnv.HOME, key, 2, false);
        mController.setTargetDevice(DongleTestEnv.DONGLE_AP, null, null);
        mController.setReconnectAP(DongleTestEnv.HOME);
        mController.startPair(new IWifiPairController.PairCallback() {
            @Override
            public void onConfigSucceed(String deviceSsid, int detectTimeout) {
                result.set(0);
            }

            @Override
            public void onConfigFail(int code, String deviceSsid) {
                result.set(code);
            }
        });

        DongleTestEnv.runUntil(() -> result.get() >= 0, 15000);
        return result.get();
    }

    /** A key the dongle refuses: its code comes back and the phone is on its own network again. */
    @Test
    public void refusedKeyGivesDongleCodeAndPhoneRejoinsItsNetwork() throws Exception {
        mController = new WiFiPairController(RuntimeEnvironment.getApplication());
        assertEquals(IWifiPairController.CODE_PSD_ERROR, pairHomeWith("wrong"));
        assertEquals("wrong", mDongle.requests().get(0).getString("password"));
        DongleTestEnv.runUntil(() -> DongleTestEnv.HOME.equals(DongleTestEnv.currentSsid()), 3000);
        assertNull(ShadowDlnaJni.getRenderer(DongleTestEnv.DONGLE_UDN));
    }

    /** Already on the dongle's access point when pairing starts: the key is sent and taken. */
    @Test
    public void pairingStartedOnTheDongleApSendsTheKey() throws Exception {
        DongleTestEnv.join(DongleTestEnv.DONGLE_AP, SimDongle.AP_KEY);
        DongleTestEnv.runUntil(() -> DongleTestEnv.DONGLE_AP.equals(DongleTestEnv.currentSsid()), 3000);
        // the join is over: no more Wi-Fi news comes while pairing
        DongleTestEnv.runFor(2000);
        mController = new WiFiPairController(RuntimeEnvironment.getApplication());
        DongleTestEnv.idle();

        assertEquals(0, pairHomeWith(DongleTestEnv.HOME_KEY));
        assertEquals(DongleTestEnv.HOME_KEY, mDongle.requests().get(0).getString("password"));
    }
}
