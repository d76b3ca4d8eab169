/*
 * Runs the app from its launcher activity under Robolectric and prints what a user would see. A
 * local config-center server and a simulated Wi-Fi network with one renderer are set up first. The
 * welcome activity is then built and focused, and the main looper is advanced in 100 ms steps.
 * When the agree property is true, the run accepts the consent dialog and, if the device tip is
 * shown, grants location and taps the first device-list row. follow builds each activity the
 * current one started, up to five in a row.
 */
package com.yunos.tvhelper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.motou.common.Pages;
import com.taobao.motou.stub.configcenter.ConfigCenterServer;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command of the README: starts the launcher activity with the manifest's Application
 * and prints the screen it reaches, with the config center's replacement and one simulated box up.
 * With -Dagree=true it presses "agree" on the consent dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private ConfigCenterServer mConfigCenter;

    @After
    public void tearDown() throws Exception {
        // The server, the bundles and the DLNA state are shared, so they are reset for later
        // tests.
        mConfigCenter.stop();
        LegoApp.freeIf();
        DlnaTestEnv.reset();
    }

    @Test
    public void start() throws Exception {
        // the config center's replacement serves the policy updates
        mConfigCenter = ConfigCenterServer.start(ConfigCenterServer.DEFAULT_PORT);
        // the phone is on a Wi-Fi with one simulated TV box
        DlnaTestEnv.connectWifi("HomeWifi", "02:00:00:00:00:01");
        ShadowDlnaJni.addRenderer("HomeWifi", "02:00:00:00:00:01", "uuid:box-1", "Living room TV");
        Activity a = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        a.onWindowFocusChanged(true);
        idle(500);
        // Boolean.getBoolean reads the system property agree and is true only for the string
        // "true", ignoring case.
        if (Boolean.getBoolean("agree")) {
            Dialog dlg = ShadowDialog.getLatestDialog();
            assertNotNull("no consent dialog", dlg);
            dlg.findViewById(id(a, "app_dialog_positive")).performClick();
            idle(5000);
        }
        // Moves to the last activity in the chain the welcome screen started.
        a = follow(a);
        View tip = a.findViewById(id(a, "device_disconnect_tip"));
        if (Boolean.getBoolean("agree") && tip != null && tip.isShown()) {
            // as a user would: tap "add one", allow location, tap the box on the device list
            System.out.println("START: tapping the device tip on " + a.getClass().getName());
            // Granted before the tap so that a location permission check finds it allowed.
            shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            tip.performClick();
            // Keeps the screen that showed the tip; after a box is picked, the printout goes back
            // to this screen.
            Activity control = a;
            a = follow(a);
            RecyclerView list = a.findViewById(id(a, "device_list"));
            // Waits up to 100 rounds of 100 ms, or 10 s of looper time, for the list to fill.
            for (int i = 0; i < 100 && list != null && list.getChildCount() == 0; i++) {
                idle(100);
            }
            if (list != null && list.getChildCount() > 0) {
                View row = list.getChildAt(0);
                // Each row's tag holds its DmrDevice.
                System.out.println("START: picking " + ((DmrDevice) row.getTag()).getFriendlyName());
                Pages.tap(list, row);
                idle(3000);
                a = control;
            }
        }
        System.out.println("START: activity " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
        Dialog dlg = ShadowDialog.getLatestDialog();
        if (dlg != null && dlg.isShowing()) {
            System.out.println("START: dialog " + dlg.getClass().getName());
            print(dlg.getWindow().getDecorView());
        }
        System.out.println("START: screen texts");
        print(a.getWindow().getDecorView());
    }

    private static Activity follow(Activity a) {
        // Follows at most five starts; it stops early when nothing was started or the intent
        // cannot be resolved, and returns the last activity built.
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) {
                break;
            }
            ResolveInfo ri = a.getPackageManager().resolveActivity(next, 0);
            if (ri == null) {
                System.out.println("START: cannot resolve " + next);
                break;
            }
            try {
                // Loads the class named by the resolved manifest entry; a missing class fails the
                // run.
                Class<? extends Activity> clz = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
                a = Robolectric.buildActivity(clz, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Gives each new activity 3000 ms of looper time before checking what it started.
            idle(3000);
        }
        return a;
    }

    private static int id(Activity a, String name) {
        // Returns 0 when no id has that name.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static void idle(long ms) {
        // Steps in 100 ms slices, rounding up: idle(250) runs three slices, which is 300 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void print(View v) {
        for (String text : Pages.texts(v)) {
            System.out.println("  " + text);
        }
    }
}
