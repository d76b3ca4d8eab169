/*
 * Runs the dongle pairing flow end to end under Robolectric against a simulated home Wi-Fi and
 * dongle, and reads the current step as the child fragment inside the pairing page. Each test
 * opens DonglePairEntryActivity either from a QR-code style intent, with the key typed on the
 * input page, or in home mode, with the key typed in a popup. The test then clicks and advances
 * the looper through DongleTestEnv until the expected step fragment appears. Results are checked
 * on three sides: the requests the dongle received, the phone's current SSID, and the local device
 * API's current and bound devices.
 */
package com.yunos.tvhelper.ui.dongle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.stub.dongle.SimDongle;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairFailFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairInputFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairInputHomeFragment;
import com.yunos.tvhelper.ui.dongle.fragment.DonglePairSucceedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Pairing a dongle with the phone's home network, from its QR code (current Wi-Fi and key) and
 * from the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class DonglePairTest {
    /**
     * Started in each set-up and stopped in tearDown; its requests() list records, in order, what
     * the phone sent it while pairing.
     */
    private SimDongle mDongle;
    /**
     * Set by a test or by scanDongleQrCode; step() and text() read through it, so they need it
     * built first, and tearDown finishes it only when it was set.
     */
    private DonglePairEntryActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mDongle = DongleTestEnv.setUpNetwork();
        DongleTestEnv.startApp();
    }

    @After
    public void tearDown() throws Exception {
        if (null != mActivity) {
            mActivity.finish();
        }
        DongleTestEnv.tearDown(mDongle);
    }

    @Test
    public void rightKeyEndsOnSucceedPageWithDongleBoundAndCurrent() throws Exception {
        scanDongleQrCode();
        enterKeyAndConnect(DongleTestEnv.HOME_KEY);

        assertPairedAndBackHome();
        // The first request names the home SSID, so the pairing targets the network the phone was
        // on.
        assertEquals(DongleTestEnv.HOME, mDongle.requests().get(0).getString("ssid"));
    }

    @Test
    public void refusedKeyShowsWrongKeyPage() throws Exception {
        scanDongleQrCode();
        enterKeyAndConnect("wrong-key");

        // 20000 ms of app time leaves room for the pairing thread and the dongle, which run on
        // real time while the clock steps.
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairFailFragment, 20000);
        TextView reason = (TextView) step().getView().findViewById(R.id.pair_fail_reason);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dongle_pair_fail_psd, DongleTestEnv.HOME),
                reason.getText().toString());
        // After the refusal the phone must return to the home network, and no device may have
        // become current.
        DongleTestEnv.runUntil(() -> DongleTestEnv.HOME.equals(DongleTestEnv.currentSsid()), 5000);
        assertEquals(null, LocalDevApiBu.api().getCurrentDevice());

        // retry goes back to the key
        step().getView().findViewById(R.id.pair_fail_retry).performClick();
        DongleTestEnv.idle();
        assertTrue(step() instanceof DonglePairInputFragment);
    }

    @Test
    public void homePageRefusesEmptyKeyOfSecuredNetworkBeforeAnySocket() throws Exception {
        // PAIR_MODE_BT under the pair_mode extra opens the home-page variant, where the key is
        // asked for in a popup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonglePairEntryActivity.class)
                .putExtra("pair_mode", PairData.PAIR_MODE_BT);
        mActivity = Robolectric.buildActivity(DonglePairEntryActivity.class, intent).setup().get();
        // Waiting for the SSID text as well as the fragment makes sure the page shows the current
        // network before the start button is pressed.
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairInputHomeFragment
                && DongleTestEnv.HOME.equals(text(R.id.tv_old_current_connect_ssid)), 3000);

        step().getView().findViewById(R.id.tv_start_pair).performClick();
        DongleTestEnv.idle();
        Dialog psd = ShadowDialog.getLatestDialog();
        assertTrue(psd.isShowing());
        assertNotNull(psd.findViewById(R.id.psd_popup_edit));
        // OK is pressed with the popup's key field still empty.
        psd.findViewById(R.id.psd_popup_ok).performClick();
        // 2000 ms of app time gives a wrongly started pairing time to show up in the checks below.
        DongleTestEnv.runFor(2000);

        // The same popup must stay open and remain the latest dialog, the dongle must get no
        // request, the phone must stay on home and the activity must not finish.
        assertTrue(psd.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() == psd);
        assertTrue(mDongle.requests().isEmpty());
        assertEquals(DongleTestEnv.HOME, DongleTestEnv.currentSsid());
        assertFalse(mActivity.isFinishing());

        // with the key the dongle joins the network
        ((EditText) psd.findViewById(R.id.psd_popup_edit)).setText(DongleTestEnv.HOME_KEY);
        psd.findViewById(R.id.psd_popup_ok).performClick();
        DongleTestEnv.idle();
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairSucceedFragment, 20000);
        // Index 0 is the only request, so the earlier empty key never reached the dongle.
        assertEquals(DongleTestEnv.HOME_KEY, mDongle.requests().get(0).getString("password"));
    }

    @Test
    public void homePageAsksTheHomeKeyAgainAfterWrongKeyAndPairsWithIt() throws Exception {
        // the bind page's button for a new dongle
        DongleEntryActivity bind = Robolectric.buildActivity(DongleEntryActivity.class).setup().get();
        // The bind page's pair button starts the pairing page; its intent is taken from the bind
        // page's shadow and used to build it.
        bind.findViewById(R.id.dongle_start_pair).performClick();
        mActivity = Robolectric.buildActivity(DonglePairEntryActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        bind.finish();
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairInputHomeFragment
                && DongleTestEnv.HOME.equals(text(R.id.tv_old_current_connect_ssid)), 3000);
        step().getView().findViewById(R.id.tv_start_pair).performClick();
        DongleTestEnv.idle();
        final Dialog wrong = ShadowDialog.getLatestDialog();
        // The dongle refuses this key, which leaves one request in its list.
        enterKey(wrong, "wrong-key");

        // refused: the key of the home network is asked again, and the new one pairs
        DongleTestEnv.runUntil(() -> ShadowDialog.getLatestDialog() != wrong
                && null != ShadowDialog.getLatestDialog().findViewById(R.id.psd_popup_edit), 20000);
        Dialog psd = ShadowDialog.getLatestDialog();
        // The popup title must name the home network.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dongle_psd_popup_title, DongleTestEnv.HOME),
                ((TextView) psd.findViewById(R.id.psd_popup_title)).getText().toString());
        enterKey(psd, DongleTestEnv.HOME_KEY);
        assertPairedAndBackHome();
        // The wrong key was request 0, so request 1 must carry the new key.
        assertEquals(DongleTestEnv.HOME_KEY, mDongle.requests().get(1).getString("password"));
    }

    @Test
    public void homePageShowsWifiOffAndAsksToSwitchWhenWifiDrops() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonglePairEntryActivity.class)
                .putExtra("pair_mode", PairData.PAIR_MODE_BT);
        mActivity = Robolectric.buildActivity(DonglePairEntryActivity.class, intent).setup().get();
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairInputHomeFragment
                && DongleTestEnv.HOME.equals(text(R.id.tv_old_current_connect_ssid)), 3000);

        // the phone loses its Wi-Fi
        Application app = RuntimeEnvironment.getApplication();
        // Simulates the Wi-Fi dropping: the connectivity and Wi-Fi shadows report no active
        // network and an empty connection. The broadcast then carries the disconnected info, so
        // receivers re-read the state.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ShadowConnectivityManager cm = Shadow.extract(app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
        ShadowWifiManager wifi = Shadow.extract(app.getSystemService(Context.WIFI_SERVICE));
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, off));
        // Lets the broadcast be delivered and the page update.
        DongleTestEnv.runFor(1000);

        // The SSID field must now show the Wi-Fi-off text, and pressing start must open a dialog
        // asking to switch Wi-Fi.
        assertEquals(app.getString(R.string.dongle_wifi_disable), text(R.id.tv_old_current_connect_ssid));
        step().getView().findViewById(R.id.tv_start_pair).performClick();
        DongleTestEnv.idle();
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg);
        assertNotNull(msg);
        assertEquals(app.getString(R.string.dongle_switch_wifi_tips), msg.getText().toString());
    }

    /** The dongle's pairing QR code opens the pairing on the phone's current Wi-Fi. */
    private void scanDongleQrCode() throws Exception {
        // The intent carries what the scanned code gives: the dongle's access point, its display
        // name and rename turned off.
        Intent intent = new Intent(DonglePairEntryActivity.ACTION_PAIR)
                .setClass(RuntimeEnvironment.getApplication(), DonglePairEntryActivity.class)
                .putExtra("deviceName", DongleTestEnv.DONGLE_AP)
                .putExtra("displayName", DongleTestEnv.DONGLE_NAME)
                .putExtra("rename", false);
        mActivity = Robolectric.buildActivity(DonglePairEntryActivity.class, intent).setup().get();
        // Waits at most 3000 ms for the input step with its connect button enabled; the page must
        // then name home as the current network.
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairInputFragment
                && step().getView().findViewById(R.id.start_connect).isEnabled(), 3000);
        assertEquals(DongleTestEnv.HOME, text(R.id.current_connected_wifi_ssid));
    }

    /**
     * Types the key on the input step and taps connect; idle() only runs tasks already posted to
     * the main looper, so callers still wait with runUntil.
     */
    private void enterKeyAndConnect(String key) {
        ((EditText) step().getView().findViewById(R.id.wifiSecretEdt)).setText(key);
        step().getView().findViewById(R.id.start_connect).performClick();
        DongleTestEnv.idle();
    }

    /**
     * Same as enterKeyAndConnect, but for a key popup dialog.
     */
    private void enterKey(Dialog psd, String key) {
        ((EditText) psd.findViewById(R.id.psd_popup_edit)).setText(key);
        psd.findViewById(R.id.psd_popup_ok).performClick();
        DongleTestEnv.idle();
    }

    /** The succeed page, the dongle bound and current, the phone back on the home network. */
    private void assertPairedAndBackHome() throws Exception {
        // Two waits of up to 20000 ms each: first the succeed fragment, then its button becoming
        // enabled.
        DongleTestEnv.runUntil(() -> step() instanceof DonglePairSucceedFragment, 20000);
        DongleTestEnv.runUntil(() -> step().getView().findViewById(R.id.btn_succeed).isEnabled(), 20000);
        assertEquals(DongleTestEnv.HOME, DongleTestEnv.currentSsid());
        DeviceClient current = LocalDevApiBu.api().getCurrentDevice();
        assertEquals(DongleTestEnv.DONGLE_UDN, current.getDeviceUuid());
        // bound is OR-ed over all local devices, so one device with both the dongle's UDN and AP
        // name is enough; an empty list leaves it false.
        boolean bound = false;
        for (LocalDevPublic.LocalDevice dev : LocalDevApiBu.api().getAllLocalDevices()) {
            bound |= DongleTestEnv.DONGLE_UDN.equals(dev.uuid) && DongleTestEnv.DONGLE_AP.equals(dev.deviceName);
        }
        assertTrue(bound);
    }

    private Fragment step() {
        // The page fragment sits in android.R.id.content and the step is its child in
        // dongle_pair_content; null before the page is attached makes instanceof checks in
        // runUntil return false instead of throwing.
        Fragment page = mActivity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return null == page ? null : page.getChildFragmentManager().findFragmentById(R.id.dongle_pair_content);
    }

    /**
     * Reads a TextView of the current step; it throws if the step is null or the view is absent.
     */
    private String text(int id) {
        return ((TextView) step().getView().findViewById(id)).getText().toString();
    }
}
