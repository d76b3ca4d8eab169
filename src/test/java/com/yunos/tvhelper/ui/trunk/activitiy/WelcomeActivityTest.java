/*
 * Robolectric tests of WelcomeActivity's privacy-consent flow. A fresh start shows
 * PrivacyPolicyDialog. Rejecting it leads through a denied dialog and a quit dialog that finishes
 * the activity. Agreeing stores the consent flags and runs the app's init. A local
 * ConfigCenterServer supplies an updated agreement that the next launch shows. The start and click
 * helpers idle the main looper after each step, so work posted by the activity or a dialog's
 * listener has run before ShadowDialog.getLatestDialog is read. tearDown calls LegoApp.freeIf
 * after every test, so an init triggered by agreeing does not carry into the next test.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.configcenter.ConfigCenterServer;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.welcome.PrivacyPolicyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Application context, used only to resolve the string resources the dialogs are expected to
     * show.
     */
    private final Context mCtx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        LegoApp.freeIf();
    }

    /**
     * setup() drives create, start, resume and visible. Focus is then reported and the looper
     * idled, so anything the activity posts on those steps has run and its first dialog can be
     * read.
     */
    private WelcomeActivity start() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Idling after the click lets the listener's effects finish before the test looks again:
     * dismissing, posting the next dialog, or finishing.
     */
    private static void click(Dialog dlg, int id) {
        dlg.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the dialog's title view; a dialog without app_dialog_title makes findViewById return
     * null and this call fail with a NullPointerException.
     */
    private static String title(Dialog dlg) {
        return ((TextView) dlg.findViewById(R.id.app_dialog_title)).getText().toString();
    }

    @Test
    public void freshStartShowsPolicyAndRejectLeadsToQuit() {
        WelcomeActivity a = start();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog);
        assertTrue(policy.isShowing());

        click(policy, R.id.app_dialog_negative);
        Dialog denied = ShadowDialog.getLatestDialog();
        assertEquals(mCtx.getString(R.string.privacy_denied_dlg_title), title(denied));

        click(denied, R.id.app_dialog_negative);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(mCtx.getString(R.string.privacy_quit_dlg_title), title(quit));
        // The quit dialog alone does not end the activity; only its negative button below does.
        assertFalse(a.isFinishing());

        click(quit, R.id.app_dialog_negative);
        assertTrue(a.isFinishing());
        // The lookup defaults to true, so true here means rejecting never wrote false under that
        // key.
        assertTrue("reject stores nothing", SharedPreferenceUtils.getBoolean("user_privacy_policy", true));
    }

    @Test
    public void deniedDialogLeadsBackToPolicy() {
        start();
        click(ShadowDialog.getLatestDialog(), R.id.app_dialog_negative);
        // The positive button of the denied dialog brings the policy dialog back rather than
        // ending anything.
        click(ShadowDialog.getLatestDialog(), R.id.app_dialog_positive);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyPolicyDialog);
        assertTrue(again.isShowing());
    }

    @Test
    public void agreeStoresConsentAndStartsTheApp() {
        start();
        click(ShadowDialog.getLatestDialog(), R.id.app_dialog_positive);
        // Both lookups default to true, so false proves that agreeing wrote false for the policy
        // key and for the update key.
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_policy", true));
        assertFalse(SharedPreferenceUtils.getBoolean("user_privacy_has_update", true));
        assertNotNull("checkInit ran LegoApp.init", LegoApp.ctx());
    }

    @Test
    public void agreeOpensTheNextScreenOnceWhateverComesAfter() throws Exception {
        // The controller is built here instead of through start() so the same controller can later
        // report the loss of focus.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), R.id.app_dialog_positive);
        // the local devices' probe ends, and the next screen takes the focus
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        c.windowFocusChanged(false);
        shadowOf(Looper.getMainLooper()).idle();

        int opened = 0;
        // Each call consumes one recorded start, so the loop counts every activity this
        // WelcomeActivity started.
        while (null != shadowOf(c.get()).getNextStartedActivity()) {
            opened++;
        }
        assertEquals(1, opened);
    }

    @Test
    public void updatedUserAgreementIsTheLinkShownAtTheNextLaunch() throws Exception {
        // Writes the agreement payload to a temp file and points the server at it through the
        // system property before the server starts.
        File data = File.createTempFile("configcenter", ".json");
        Files.write(data.toPath(), ("{\"version\":\"2\",\"sayhello\":\"hi\",\"paragrah\":\"new terms\","
                + "\"link1\":\"http://127.0.0.1:17380/user2.html\",\"link2\":\"\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(ConfigCenterServer.PROP_DATA, data.getPath());
        ConfigCenterServer server = ConfigCenterServer.start(ConfigCenterServer.DEFAULT_PORT);
        try {
            start();
            click(ShadowDialog.getLatestDialog(), R.id.app_dialog_positive);
            // Waits until the first launch, after agreeing, has stored that an update exists; the
            // false default keeps the loop waiting until then.
            SupportTestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SharedPreferenceUtils.getBoolean("user_privacy_has_update", false);
                }
            });

            WelcomeActivity a = start();
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("hi", title(update));
            // Only the link view holding the user-agreement text is visible. Clicking it must
            // start an activity whose data is the link1 URL from the payload.
            assertEquals(View.GONE, update.findViewById(R.id.app_dialog_link1).getVisibility());
            View user = update.findViewById(R.id.app_dialog_link2);
            assertEquals(mCtx.getString(R.string.privacy_link_user), ((TextView) user).getText().toString());
            assertEquals(View.VISIBLE, user.getVisibility());
            user.performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals("http://127.0.0.1:17380/user2.html", open.getDataString());
        } finally {
            // Stops the server and clears the property even on failure, so later tests see
            // neither.
            server.stop();
            System.clearProperty(ConfigCenterServer.PROP_DATA);
        }
    }
}
