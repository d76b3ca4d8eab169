/*
 * Robolectric tests of link-based login and pushed logout in the sign-in module. In the invitation
 * tests, a signed-in inviter sends a family_invite SMS through sendSMS and logs out. The link
 * PassportServer recorded for the invitee is then opened as LoginActivity's data, and the guide
 * activity that follows shows an SMS-code dialog. Other tests check that an unknown token is
 * refused with a toast, and that a logout push handled by AccsLoginReceiver ends the session and
 * leads back to LoginActivity. Each test instance builds a new PassportTestEnv, so the manager is
 * re-initialized before every test.
 */
package com.youku.usercenter.passport;

import static com.youku.usercenter.passport.PassportTestEnv.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.youku.passport.server.PassportServer;
import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.activity.MiscLoginActivity;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.push.AccsLoginReceiver;
import com.youku.usercenter.passport.result.SMSResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendAndPushTest {
    private final PassportTestEnv mEnv = new PassportTestEnv();

    private void invite(String mobile) {
        SMSData data = new SMSData();
        data.mBizType = "family_invite";
        data.mMobile = mobile;
        data.mBizExtData = new HashMap<>();
        data.mBizExtData.put("invitee", "妈妈");
        // An array so the anonymous callback can write to it; it stays null if no callback runs
        // before sendSMS returns, and the assert then fails.
        final String[] outcome = new String[1];
        // The assert that follows relies on the callback being invoked before sendSMS returns.
        PassportManager.getInstance().sendSMS(new CaptchaCallback<SMSResult>() {
            @Override public void onSuccess(SMSResult r) { outcome[0] = "sent"; }
            @Override public void onFailure(SMSResult r) { outcome[0] = r.getResultMsg(); }
            // Captcha and slider requests leave outcome null, so the test fails on them.
            @Override public void onCaptchaRequired(SMSResult r) { }
            @Override public void onSliderRequired(SMSResult r) { }
        }, data);
        assertEquals("sent", outcome[0]);
    }

    /**
     * The inviter invites the invitee and logs out; the invitee opens the link sent by SMS. Returns
     * the SMS login dialog it shows.
     */
    private Dialog openInvitation(String inviter, String invitee) {
        mEnv.loginBySms(inviter);
        invite(invitee);
        // Logging out after the invite means the later isLogin check can pass only through the
        // link.
        PassportManager.getInstance().logout("logout");
        String link = PassportServer.getInstance().getSentLoginLink(invitee);

        Intent intent = new Intent(mEnv.app, LoginActivity.class).setData(Uri.parse(link));
        // The link intent is built directly instead of through startNext, as when the app is
        // launched from a link.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        mEnv.startNext(MiscLoginActivity.class);
        // The latest dialog shown by any activity; the tests expect it to come from the guide
        // activity when that activity is created.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anInvitationLinkLogsTheInviteeInWithAnSmsCode() {
        Dialog dialog = openInvitation("13600007777", "13600008888");
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.passport_pin)).setText("2468");
        dialog.findViewById(R.id.passport_login).performClick();
        // Polls for up to 5000 ms, idling the looper and yielding so work on other threads can
        // finish, until the user is logged in and the dialog has closed.
        long end = SystemClock.uptimeMillis() + 5000;
        while ((!PassportManager.getInstance().isLogin() || dialog.isShowing()) && SystemClock.uptimeMillis() < end) {
            idle();
            Thread.yield();
        }
        idle();

        assertTrue(PassportManager.getInstance().isLogin());
        // The stored mobile is masked: 13600008888 keeps its first three and last four digits,
        // giving 136****8888.
        assertEquals("136****8888", PassportManager.getInstance().getUserInfo().mMobile);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void enterOnTheInvitationCodeFieldLogsIn() {
        TextView pin = (TextView) openInvitation("13600001212", "13600003434").findViewById(R.id.passport_pin);
        pin.setText("2468");
        // Both the down and the up event are dispatched, as in a real key press.
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        long end = System.currentTimeMillis() + 5000;   // the Robolectric SystemClock stands still here
        while (!PassportManager.getInstance().isLogin() && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }

        assertTrue("Enter on the code field did not log in", PassportManager.getInstance().isLogin());
        assertEquals("136****3434", PassportManager.getInstance().getUserInfo().mMobile);
    }

    @Test
    public void anUnknownLinkTokenDoesNotLogIn() {
        Intent intent = new Intent(mEnv.app, LoginActivity.class)
                .setData(Uri.parse("youku://passport/login?type=recommend&dataToken=nope"));
        Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals(mEnv.app.getString(R.string.passport_login_link_invalid), PassportTestEnv.lastToast());
        assertTrue(login.isFinishing());
        assertFalse(PassportManager.getInstance().isLogin());
    }

    @Test
    public void aPushedLogoutEndsTheSessionAndOffersToLogInAgain() {
        mEnv.loginBySms("13600009999");
        Intent push = new Intent(AccsLoginReceiver.NOTIFICATION_ACTION);
        // Nested JSON: the data extra holds a payload string that is itself JSON, with type
        // logoutEventType, a title, content, and a pushTime one second after now.
        push.putExtra("data", "{\"payload\":\"{\\\"type\\\":\\\"logoutEventType\\\",\\\"title\\\":\\\"账号已在其他设备登录\\\","
                + "\\\"content\\\":\\\"请重新登录\\\",\\\"pushTime\\\":" + (System.currentTimeMillis() + 1000) + "}\"}");
        new AccsLoginReceiver().onReceive(mEnv.app, push);

        assertFalse(PassportManager.getInstance().isLogin());
        // The logout reached the listener that PassportTestEnv's init installed.
        assertTrue(mEnv.authEvents.contains("logout"));
        // The push starts the guide activity, whose dialog carries the pushed title.
        mEnv.startNext(MiscLoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.passport_title)).getText().toString());
        // Confirming the dialog starts LoginActivity.
        dialog.findViewById(R.id.passport_button_ok).performClick();
        assertNotNull(mEnv.startNext(LoginActivity.class));
    }
}
