/*
 * Covers the passport screens and entry points that serve other apps: TV QR-code confirmation,
 * quick-login and authorisation pages, the SSO gateway entry, one-key and third-party fallbacks,
 * the bound PassportService and the QR and account-link layouts. Most tests log in first with
 * mEnv.loginBySms, then open a screen with Robolectric.buildActivity or by starting it and taking
 * it with mEnv.startNext. They check the result code, result intent, last toast or
 * PassportServer's records, and tokens handed to other apps are checked by redeeming them with
 * PassportServer.loginByToken.
 */
package com.youku.usercenter.passport;

import static com.youku.usercenter.passport.PassportTestEnv.click;
import static com.youku.usercenter.passport.PassportTestEnv.find;
import static com.youku.usercenter.passport.PassportTestEnv.iconByDescription;
import static com.youku.usercenter.passport.PassportTestEnv.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ali.auth.third.accountlink.ui.BindConfirmActivity;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.youku.passport.qrlogin.QrLoginConfirmActivity;
import com.youku.passport.server.PassportServer;
import com.youku.usercenter.passport.activity.AuthActivity;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.activity.MiscLoginActivity;
import com.youku.usercenter.passport.activity.PassportYKAuthActivity;
import com.youku.usercenter.passport.activity.YKAuthActivity;
import com.youku.usercenter.passport.activity.YoukuSsoEntranceActivity;
import com.youku.usercenter.passport.fragment.HuaWeiQrCodeLoginFragment;
import com.youku.usercenter.passport.fragment.OneKeyFragment;
import com.youku.usercenter.passport.fragment.PadQrCodeLoginFragment;
import com.youku.usercenter.passport.remote.IPassportService;
import com.youku.usercenter.passport.remote.PassportService;
import com.youku.usercenter.passport.remote.UserInfo;
import com.youku.usercenter.passport.login.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PassportScreensTest {

    /**
     * JUnit builds one test object per test method, so each test gets a fresh environment.
     */
    private final PassportTestEnv mEnv = new PassportTestEnv();

    private Button button(Activity activity, String text) {
        return findButton(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for the first Button whose text equals text exactly; returns null when
     * nothing in the tree matches.
     */
    private static Button findButton(View v, String text) {
        // contentEquals compares against the button's CharSequence text, which need not be a
        // String.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private QrLoginConfirmActivity scanTvCode(String qr) {
        // startAuthActivity takes a calling Activity, so a bare one is built and set up for it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PassportManager.getInstance().startAuthActivity(caller, qr, null, null);
        AuthActivity auth = mEnv.startNext(AuthActivity.class);
        // AuthActivity only passes the QR code on: it has finished by the time the confirm page is
        // taken.
        assertTrue(auth.isFinishing());
        return mEnv.startNext(QrLoginConfirmActivity.class);
    }

    @Test
    public void qrCodeIsConfirmedForTheSignedInUser() {
        mEnv.loginBySms("13700004444");
        String qr = "http://qr.youku.com/pr?c=tv41";
        QrLoginConfirmActivity confirm = scanTvCode(qr);
        button(confirm, "确认登录").performClick();
        PassportTestEnv.idle();

        // Confirming records the signed-in user's uid against this QR code on the server.
        assertEquals(PassportManager.getInstance().getUserInfo().mUid,
                PassportServer.getInstance().getQrConfirmedUser(qr));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void aQrCodeConfirmedAfterLogoutIsRefused() {
        mEnv.loginBySms("13700005555");
        String qr = "http://qr.youku.com/pr?c=tv42";
        QrLoginConfirmActivity confirm = scanTvCode(qr);
        // Logging out while the confirm page is open makes the later confirm fail: the server
        // records no user and the page returns RESULT_FAIL.
        PassportManager.getInstance().logout("logout");
        button(confirm, "确认登录").performClick();

        assertEquals(PassportServer.MSG_NOT_LOGGED_IN, lastToast());
        assertNull(PassportServer.getInstance().getQrConfirmedUser(qr));
        assertEquals(QrLoginConfirmActivity.RESULT_FAIL, shadowOf(confirm).getResultCode());
    }

    private YKAuthActivity askForQuickLogin() {
        Intent intent = new Intent(mEnv.app, YKAuthActivity.class);
        intent.putExtra(YKAuthActivity.AUTH_APP_ID, "other-app");
        intent.putExtra(YKAuthActivity.AUTH_SIGN, "sign");
        intent.putExtra(YKAuthActivity.AUTH_QUICK_LOGIN, true);
        ActivityController<YKAuthActivity> c = Robolectric.buildActivity(YKAuthActivity.class, intent);
        // Set before setup() so the activity already sees a calling package when it is created.
        shadowOf(c.get()).setCallingPackage(mEnv.app.getPackageName());
        c.setup();
        // The answer is produced asynchronously, so the loop idles the main looper and yields the
        // thread until the activity finishes, limited to 5000 ms of SystemClock uptime.
        long end = SystemClock.uptimeMillis() + 5000;
        while (!c.get().isFinishing() && SystemClock.uptimeMillis() < end) {
            PassportTestEnv.idle();
            Thread.yield();
        }
        return c.get();
    }

    @Test
    public void signOnEntryAnswersAnotherAppWhileLoggedIn() {
        mEnv.loginBySms("13700006666");
        YKAuthActivity entry = askForQuickLogin();

        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        String code = shadowOf(entry).getResultIntent().getStringExtra(YKAuthActivity.AUTH_CODE);
        assertNotNull(code);
        // The code logs the same account in once.
        assertEquals(PassportServer.CODE_SUCCESS, PassportServer.getInstance().loginByToken(code, "sso").code);
        assertEquals(PassportServer.CODE_BAD_TOKEN, PassportServer.getInstance().loginByToken(code, "sso").code);
    }

    @Test
    public void signOnEntryRefusesWhileLoggedOut() {
        YKAuthActivity entry = askForQuickLogin();
        assertTrue(entry.isFinishing());
        // Without a signed-in user the entry finishes with RESULT_FAIL and sets no result intent.
        assertEquals(YKAuthActivity.RESULT_FAIL, shadowOf(entry).getResultCode());
        assertNull(shadowOf(entry).getResultIntent());
    }

    private PassportYKAuthActivity askForAuthorisation(String pkg) {
        // pkg names the app asking for authorisation; a package that is not installed is refused,
        // while the test's own package is accepted.
        Intent intent = new Intent(mEnv.app, PassportYKAuthActivity.class).putExtra("authAppId", "other-app")
                .putExtra("authSign", "sign").putExtra("mAuthAppPkg", pkg).putExtra("unitId", "other-unit");
        PassportYKAuthActivity page = Robolectric.buildActivity(PassportYKAuthActivity.class, intent).setup().get();
        long end = SystemClock.uptimeMillis() + 5000;
        // Waits while yk_auth_waiting is visible, that is, until the request has been checked,
        // limited to 5000 ms of uptime.
        while (page.findViewById(R.id.yk_auth_waiting).getVisibility() == View.VISIBLE && SystemClock.uptimeMillis() < end) {
            PassportTestEnv.idle();
            Thread.yield();
        }
        return page;
    }

    @Test
    public void authorisationPageConfirmsAValidRequestAndRefusesAnInvalidOne() throws Exception {
        mEnv.loginBySms("13700007777");
        PassportYKAuthActivity refused = askForAuthorisation("not.installed.app");
        assertEquals(refused.getString(R.string.passport_auth_invalid_request), lastToast());
        // After an invalid request the confirm button stays disabled.
        assertFalse(button(refused, "确认授权").isEnabled());

        PassportYKAuthActivity page = askForAuthorisation(mEnv.app.getPackageName());
        button(page, "确认授权").performClick();
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        // On success resultCode is 0 and resultMsg carries JSON whose unionToken the server
        // accepts for login.
        assertEquals(0, result.getIntExtra("resultCode", -1));
        String token = new JSONObject(result.getStringExtra("resultMsg")).getString("unionToken");
        assertEquals(PassportServer.CODE_SUCCESS, PassportServer.getInstance().loginByToken(token, "sso").code);
    }

    @Test
    public void ssoEntryShowsItsNativePageAndItsConfirmAnswersWithAToken() {
        mEnv.loginBySms("13700007777");
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the gateway
        // action with this sso URI opens YoukuSsoEntranceActivity.
        mEnv.app.startActivity(new Intent("com.youku.open.intent.action.GETWAY",
                Uri.parse("youku://passport/sso?appKey=other-app&ssoVersion=2&uuidKey=u1"))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        YoukuSsoEntranceActivity entry = mEnv.startNext(YoukuSsoEntranceActivity.class);
        // While logged in, the entry shows its own auth layout rather than asking for login.
        assertTrue(find(entry, R.id.yk_auth_layout).isShown());

        click(entry, R.id.passport_auth_confirm);
        assertTrue(entry.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // The answer carries an ssoToken that the server accepts for login.
        String token = shadowOf(entry).getResultIntent().getStringExtra("ssoToken");
        assertEquals(PassportServer.CODE_SUCCESS, PassportServer.getInstance().loginByToken(token, "sso").code);
    }

    private Intent ssoRequest(String uuidKey) {
        return new Intent("com.youku.open.intent.action.GETWAY",
                Uri.parse("youku://passport/sso?appKey=other-app&ssoVersion=2&uuidKey=" + uuidKey));
    }

    @Test
    public void ssoEntryAnswersItsNewestRequestAndListensForLoginOnce() {
        mEnv.loginBySms("13700007777");
        ActivityController<YoukuSsoEntranceActivity> c =
                Robolectric.buildActivity(YoukuSsoEntranceActivity.class, ssoRequest("u1")).setup();
        // The second request reaches the running entry as a new intent; only one
        // passport_close_auth receiver is registered afterwards, so the listener is not added
        // twice.
        c.newIntent(ssoRequest("u2"));
        assertEquals(1, shadowOf(mEnv.app).getReceiversForIntent(new Intent("passport_close_auth")).size());

        click(c.get(), R.id.passport_auth_confirm);
        // The confirm answers the newest request, so it carries uuidKey u2.
        assertEquals("u2", shadowOf(c.get()).getResultIntent().getStringExtra("uuidKey"));
    }

    @Test
    public void ssoEntryWhileLoggedOutAsksForLoginOnceAndClosesWhenItIsLeft() {
        ActivityController<YoukuSsoEntranceActivity> c =
                Robolectric.buildActivity(YoukuSsoEntranceActivity.class, ssoRequest("u1")).setup();
        // While logged out, setting up the entry starts LoginActivity at once.
        Intent login = shadowOf(mEnv.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // back from the login screen, not logged in
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        assertNull(shadowOf(mEnv.app).getNextStartedActivity());
    }

    @Test
    public void oneKeyLoginUnavailableFallsBackToTheSmsForm() {
        Bundle extras = new Bundle();
        extras.putString("number", "138****0000");
        extras.putString("from", "MotouUserInfo");
        // Opens the one-key page with a masked number; in this environment one-key login fails.
        Intent intent = LoginActivity.buildIntent(mEnv.app, OneKeyFragment.class, extras, 0, false);
        MiscLoginActivity page = Robolectric.buildActivity(MiscLoginActivity.class, intent).setup().get();
        PassportTestEnv.idle();
        click(page, R.id.passport_login_protocol_checkbox);
        click(page, R.id.passport_one_key_login);

        // The failure toast is shown and the SMS form opens instead, with the user still logged
        // out.
        assertEquals(page.getString(R.string.passport_onekye_login_fail), lastToast());
        UserLoginActivity form = mEnv.startNext(UserLoginActivity.class);
        assertNotNull(find(form, com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et));
        assertFalse(PassportManager.getInstance().isLogin());
    }

    @Test
    public void thirdPartyButtonsEndInNotInstalled() {
        PassportManager.getInstance().startLoginActivity(mEnv.app, "MotouUserInfo");
        mEnv.startNext(LoginActivity.class);
        MiscLoginActivity guide = mEnv.startNext(MiscLoginActivity.class);

        click(guide, R.id.login_taobao_btn);
        // Without the protocol ticked, the Taobao button only shows the protocol hint.
        assertEquals(guide.getString(R.string.aliuser_sms_check_protocol_hint), lastToast());

        click(guide, R.id.passport_login_protocol_checkbox);
        click(guide, R.id.login_taobao_btn);
        // With the protocol ticked it reports that the Taobao client is not installed.
        assertEquals("请先安装淘宝客户端", lastToast());

        iconByDescription(guide.getWindow().getDecorView(),
                guide.getString(R.string.passport_tl_wechat_accessibility)).performClick();
        // The WeChat toast appears only after the main looper is idled.
        PassportTestEnv.idle();
        assertEquals(guide.getString(R.string.passport_remind_download_mm), lastToast());

        assertFalse(PassportManager.getInstance().isLogin());
        // None of the third-party attempts logs in or closes the guide.
        assertFalse(guide.isFinishing());
    }

    @Test
    public void anotherAppBoundToThePassportServiceGetsTheSignedInUser() throws Exception {
        mEnv.loginBySms("13700007777");
        final IBinder service = Robolectric.buildService(PassportService.class).create().get()
                .onBind(new Intent("com.youku.usercenter.passport.remote.IPassportService"));
        // Another process holds only a proxy: its binder hands each call on as a transaction.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        // This plain Binder has no local interface attached, so asInterface returns the AIDL proxy
        // and user info and token are parcelled just as across processes.
        IPassportService passport = IPassportService.Stub.asInterface(remote);

        UserInfo user = passport.getUserInfo();
        assertEquals(PassportManager.getInstance().getUserInfo().mUid, user.mUid);
        assertEquals(PassportManager.getInstance().getUserInfo().mNickName, user.mNickName);
        // The token read through the proxy equals the signed-in one.
        assertEquals(PassportManager.getInstance().getSToken(), passport.getSToken());
    }

    /**
     * Asks the bound passport service (as another app does) to bind site, and collects its answers
     * as "code message".
     */
    private List<String> askToBind(String site) throws Exception {
        // Here the service's own binder is used, without the forwarding Binder of the test above.
        IPassportService passport = IPassportService.Stub.asInterface(
                Robolectric.buildService(PassportService.class).create().get()
                        .onBind(new Intent("com.youku.usercenter.passport.remote.IPassportService")));
        final List<String> answers = new ArrayList<>();
        // Each answer is stored as "code message"; the main looper is idled before returning so
        // posted answers are in the list.
        passport.SNSAddBind(new com.youku.usercenter.passport.remote.ICallback.Stub() {
            @Override
            public void onResult(int code, String msg) {
                answers.add(code + " " + msg);
            }
        }, site);
        PassportTestEnv.idle();
        return answers;
    }

    @Test
    public void aBindAskedWhileNoScreenIsShownIsAnsweredWithAFailure() throws Exception {
        // With no passport screen shown, the bind gets exactly one answer, the -101 failure with
        // its message.
        assertEquals(Arrays.asList("-101 系统开小差，请重试"), askToBind("taobao"));
    }

    @Test
    public void qrLoginAndAccountLinkScreensOpenWithTheirLayouts() {
        // Both QR-login fragments are hosted by MiscLoginActivity and must show a qrcodeview.
        for (Class<? extends Fragment> page : Arrays.asList(PadQrCodeLoginFragment.class, HuaWeiQrCodeLoginFragment.class)) {
            MiscActivity.showFragment(mEnv.app, page, new Bundle());
            assertNotNull(find(mEnv.startNext(MiscLoginActivity.class), R.id.qrcodeview));
        }
        // The account-link confirmation screen is built directly and must contain its bind button.
        BindConfirmActivity bind = Robolectric.buildActivity(BindConfirmActivity.class).setup().get();
        assertNotNull(find(bind, com.ali.auth.third.ui.R.id.aliauth_bind_btn));
    }
}
