/*
 * Drives the two "add device" routes to the dongle bind page under Robolectric and checks that the
 * page lists the network's dongles. Set-up starts the simulated network and dongle, adds one
 * renderer titled Bedroom, then starts the app. The test clicks through the device picker and the
 * environment selector, then calls the user centre's entry point. It builds the bind page from the
 * captured intent. Tear-down stops the dongle and resets the shared singletons, so each test
 * starts from the same state.
 */
package com.yunos.tvhelper.ui.dongle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.activity.DeviceSelectorActivity;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.taobao.motou.stub.dongle.SimDongle;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dongle entry (bind page) as "add device" of the device picker (through the environment
 * selector) and of the user centre opens it, listing the dongles of the network.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleEntryTest {
    /**
     * The simulated dongle returned by setUpNetwork, kept so tearDown can stop it.
     */
    private SimDongle mDongle;

    @Before
    public void setUp() throws Exception {
        mDongle = DongleTestEnv.setUpNetwork();
        // This extra renderer, titled Bedroom and given its own access-point name, is the one row
        // the bind page is expected to show.
        SimRenderer paired = ShadowDlnaJni.addRenderer(DongleTestEnv.HOME, null, "uuid:sim-dongle-0002", "Bedroom");
        paired.apName = "MagicCast_0002";
        // startApp waits until the DLNA stack is initialised, so the test body begins with the app
        // running.
        DongleTestEnv.startApp();
    }

    @After
    public void tearDown() throws Exception {
        DongleTestEnv.tearDown(mDongle);
    }

    @Test
    public void addDeviceOpensBindPageListingTheDonglesOfTheNetwork() throws Exception {
        // the device picker's "add device": the environment selector, then "home"
        DeviceSelectorActivity picker = Robolectric.buildActivity(DeviceSelectorActivity.class).setup().get();
        picker.findViewById(com.taobao.motou.common.R.id.add_device).performClick();
        // getNextStartedActivity removes the recorded intent from the picker's queue; that same
        // intent is used to build the selector, so any extras it carries reach the next page.
        Intent env = shadowOf(picker).getNextStartedActivity();
        assertEquals(DongleEnvSelectorActivity.class.getName(), env.getComponent().getClassName());
        DongleEnvSelectorActivity selector = Robolectric.buildActivity(DongleEnvSelectorActivity.class, env).setup().get();
        selector.findViewById(R.id.env_home).performClick();
        Intent entry = shadowOf(selector).getNextStartedActivity();
        assertEquals(DongleEntryActivity.class.getName(), entry.getComponent().getClassName());

        // the user centre's "add device"
        UiApiBu.dongle().openNewDeviceEntry(picker);
        assertEquals(DongleEntryActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        // The page is built from the selector's "home" intent, not the user centre's, so it gets
        // whatever extras that choice added.
        DongleEntryActivity page = Robolectric.buildActivity(DongleEntryActivity.class, entry).setup().get();
        final ViewGroup list = (ViewGroup) page.findViewById(R.id.dev_list);
        // runUntil advances the main looper 100 ms at a time and throws after 5000 ms of app time
        // if the list never holds exactly one row.
        DongleTestEnv.runUntil(() -> list.getChildCount() == 1, 5000);
        assertEquals("Bedroom", ((TextView) list.getChildAt(0).findViewById(R.id.device_title)).getText().toString());
        page.finish();
        picker.finish();
    }
}
