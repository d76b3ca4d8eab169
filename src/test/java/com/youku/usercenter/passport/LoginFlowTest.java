/*
 * Drives the passport login screens under Robolectric from the guide page to a signed-in account:
 * SMS-code login, the four-digit rule on the login button, and registration followed by password
 * login. Each flow opens the guide with openGuide, then moves from screen to screen with
 * mEnv.startNext, fills fields with type and presses buttons with click. The assertions then read
 * PassportManager's state, the stored login records and the auth events the environment collected.
 */
package com.youku.usercenter.passport;

import static com.youku.usercenter.passport.PassportTestEnv.click;
import static com.youku.usercenter.passport.PassportTestEnv.find;
import static com.youku.usercenter.passport.PassportTestEnv.iconByDescription;
import static com.youku.usercenter.passport.PassportTestEnv.lastToast;
import static com.youku.usercenter.passport.PassportTestEnv.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CheckBox;

import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.youku.passport.server.PassportServer;
import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.activity.MiscLoginActivity;
import com.youku.usercenter.passport.login.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFlowTest {
    /**
     * JUnit builds one test object per test method, so each test gets a fresh environment.
     */
    private final PassportTestEnv mEnv = new PassportTestEnv();

    /**
     * Login screen → guide page → "SMS" icon → SMS form: send the code, enter it, log in.
     */
    private UserLoginActivity openSmsForm(MiscLoginActivity guide) {
        // The guide's protocol checkbox is ticked first; the SMS icon is found by its
        // accessibility description and leads through LoginActivity to the form.
        click(guide, R.id.passport_login_protocol_checkbox);
        iconByDescription(guide.getWindow().getDecorView(),
                guide.getString(R.string.passport_login_dialog_sms_accessibility)).performClick();
        mEnv.startNext(LoginActivity.class);
        return mEnv.startNext(UserLoginActivity.class);
    }

    private MiscLoginActivity openGuide() {
        // Starts login with "MotouUserInfo" as the source; LoginActivity comes first, then the
        // guide page.
        PassportManager.getInstance().startLoginActivity(mEnv.app, "MotouUserInfo");
        mEnv.startNext(LoginActivity.class);
        return mEnv.startNext(MiscLoginActivity.class);
    }

    @Test
    public void smsCodeLogsInThroughTheLoginScreens() {
        MiscLoginActivity guide = openGuide();
        UserLoginActivity form = openSmsForm(guide);

        type(form, com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et, "13800001111");
        click(form, com.ali.user.mobile.ui.R.id.aliuser_login_send_smscode_btn);
        // The toast confirms the code was sent before any code is typed.
        assertEquals(form.getString(R.string.aliuser_youku_code_sent), lastToast());
        type(form, com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et, "4321");
        ((CheckBox) find(form, com.ali.user.mobile.ui.R.id.aliuser_protocol_cb)).setChecked(true);
        click(form, com.ali.user.mobile.ui.R.id.aliuser_login_sms_login_btn);

        assertTrue(PassportManager.getInstance().isLogin());
        // The nickname ends with the last four digits of the mobile: 13800001111 gives 1111.
        assertEquals("用户1111", PassportManager.getInstance().getUserInfo().mNickName);
        assertFalse(PassportManager.getInstance().getSToken().isEmpty());
        assertEquals("[login]", mEnv.authEvents.toString());
        // A successful login finishes both the form and the guide beneath it and stores the mobile
        // as the SMS record.
        assertTrue(form.isFinishing());
        assertTrue(guide.isFinishing());
        assertEquals("13800001111", PassportPreference.getInstance(mEnv.app).getSmsRecord().mobile);
    }

    @Test
    public void aCodeShorterThanFourDigitsKeepsLoginDisabled() {
        UserLoginActivity form = openSmsForm(openGuide());
        type(form, com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et, "13800002222");
        // Three digits leave the login button disabled; typing a four-digit code enables it.
        type(form, com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et, "123");
        assertFalse(find(form, com.ali.user.mobile.ui.R.id.aliuser_login_sms_login_btn).isEnabled());
        type(form, com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et, "1234");
        assertTrue(find(form, com.ali.user.mobile.ui.R.id.aliuser_login_sms_login_btn).isEnabled());
    }

    @Test
    public void registerThenPasswordLoginAndAWrongPassword() {
        MiscLoginActivity guide = openGuide();
        click(guide, R.id.passport_register);
        UserLoginActivity reg = mEnv.startNext(UserLoginActivity.class);
        type(reg, com.ali.user.mobile.ui.R.id.aliuser_register_mobile_et, "13900003333");
        click(reg, com.ali.user.mobile.ui.R.id.aliuser_register_send_smscode_btn);
        type(reg, com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et, "8888");
        type(reg, com.ali.user.mobile.ui.R.id.aliuser_register_password_et, "pass1234");
        ((CheckBox) find(reg, com.ali.user.mobile.ui.R.id.aliuser_protocol_cb)).setChecked(true);
        // Registering logs in directly and closes the registration form.
        click(reg, com.ali.user.mobile.ui.R.id.aliuser_register_reg_btn);
        assertTrue(PassportManager.getInstance().isLogin());
        assertTrue(reg.isFinishing());

        PassportManager.getInstance().logout("MotouUserCenterSetting");
        PassportTestEnv.idle();
        assertFalse(PassportManager.getInstance().isLogin());
        // Registration was recorded as a login, so after logging out the events read [login,
        // logout].
        assertEquals("[login, logout]", mEnv.authEvents.toString());

        guide = openGuide();
        click(guide, R.id.passport_login_protocol_checkbox);
        // The password icon opens the form directly, without LoginActivity in between as on the
        // SMS path.
        iconByDescription(guide.getWindow().getDecorView(),
                guide.getString(R.string.passport_login_dialog_pwd_accessibility)).performClick();
        UserLoginActivity pwd = mEnv.startNext(UserLoginActivity.class);
        ((CheckBox) find(pwd, com.ali.user.mobile.ui.R.id.aliuser_protocol_cb)).setChecked(true);
        type(pwd, com.ali.user.mobile.ui.R.id.aliuser_login_account_et, "13900003333");
        type(pwd, com.ali.user.mobile.ui.R.id.aliuser_login_password_et, "wrong999");
        click(pwd, com.ali.user.mobile.ui.R.id.aliuser_login_login_btn);
        // A wrong password shows the server's message, keeps the user logged out and leaves the
        // form open for another try.
        assertEquals(PassportServer.MSG_WRONG_PASSWORD, lastToast());
        assertFalse(PassportManager.getInstance().isLogin());
        assertFalse(pwd.isFinishing());

        type(pwd, com.ali.user.mobile.ui.R.id.aliuser_login_password_et, "pass1234");
        click(pwd, com.ali.user.mobile.ui.R.id.aliuser_login_login_btn);
        assertTrue(PassportManager.getInstance().isLogin());
        // After the right password a password record is stored and the guide closes.
        assertNotNull(PassportPreference.getInstance(mEnv.app).getPwdRecord());
        assertTrue(guide.isFinishing());
    }
}
