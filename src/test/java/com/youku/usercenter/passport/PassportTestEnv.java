/*
 * Test harness that configures the sign-in module's single PassportManager instance and then walks
 * the login flow screen by screen under Robolectric. Each step idles the main looper and takes the
 * next activity intent the application recorded. It then builds that activity through setup and
 * keeps its controller in mStarted, so reap can later pause, stop and destroy the ones that
 * finished. The no-argument constructor runs init, which loginBySms relies on, while ofApp skips
 * it. The find, type and click helpers throw an AssertionError when a view is not present.
 */
package com.youku.usercenter.passport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.yunos.tvhelper.acctyk.biz.yklogin.YKCustomLoginFragment;
import com.yunos.tvhelper.acctyk.biz.yklogin.YKCustomMobileFragment;
import com.yunos.tvhelper.acctyk.biz.yklogin.YKCustomRegisterFragment;
import com.yunos.tvhelper.acctyk.biz.yklogin.YKLoginFragment;
import com.yunos.tvhelper.acctyk.biz.yklogin.YKRecommendLoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the sign-in module with the settings the app's video-site login uses (its own forms and
 * guide pages) and drives activities the way the user's taps start them.
 */
public class PassportTestEnv {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of listener callbacks in the order they arrive ("login", "logout", "expire", "exit");
     * it is filled only when this instance ran init, so it stays empty for ofApp.
     */
    final List<String> authEvents = new ArrayList<>();
    /**
     * Controllers built by startNext that reap has not yet destroyed, kept in build order.
     */
    private final List<ActivityController<?>> mStarted = new ArrayList<>();

    /**
     * Drives the sign-in module the host app has set up already.
     */
    public static PassportTestEnv ofApp() {
        return new PassportTestEnv(false);
    }

    /**
     * Package-private default used by tests: builds the config and initializes the manager.
     */
    PassportTestEnv() {
        this(true);
    }

    private PassportTestEnv(boolean init) {
        // ofApp path: the manager is left as it is, so no listener from this instance is attached
        // and authEvents never fills.
        if (!init) {
            return;
        }
        // The five setFullyCustomize calls swap in the yklogin fragments for the recommend,
        // mobile, register, login and guide pages, which is why the view ids used by the flow
        // below come from those layouts.
        PassportConfig config = new PassportConfig.Builder(app)
                .setProductLineInfo("test-app", "secret")
                .setSNSLoginSupport(true, true, false, true, true)
                .setAppIdsAndUrl("qq", "wx", "wb", "https://wb.example", "ali", "pid", "RSA2")
                .setTheme(PassportTheme.THEME_CUSTOM)
                .setFullyCustomizeRecommendLoginFragment(YKRecommendLoginFragment.class)
                .setFullyCustomizeMobileLoginFragment(YKCustomMobileFragment.class)
                .setFullyCustomizeMobileRegisterFragment(YKCustomRegisterFragment.class)
                .setFullyCustomizeLoginFragment(YKCustomLoginFragment.class)
                .setFullyCustomizeNormalGuideLoginFragment(YKLoginFragment.class)
                .setAuthorizeListener(new IAuthorizeListener() {
                    @Override public void onUserLogin() { authEvents.add("login"); }
                    @Override public void onUserLogout() { authEvents.add("logout"); }
                    @Override public void onExpireLogout() { authEvents.add("expire"); }
                    @Override public void onExitApp() { authEvents.add("exit"); }
                })
                .build();
        // Must run before any login call, because the steps in loginBySms assume this
        // configuration.
        PassportManager.getInstance().init(config);
    }

    /**
     * Logs mobile in the way a user does: login screen, guide page, SMS form, code, login.
     */
    public void loginBySms(String mobile) {
        // Only records a start intent; nothing is built until startNext picks it up.
        PassportManager.getInstance().startLoginActivity(app, "MotouUserInfo");
        loginBySmsFromLoginScreen(mobile);
    }

    /**
     * The login screen was asked for; logs mobile in from there.
     */
    public void loginBySmsFromLoginScreen(String mobile) {
        // The startNext calls must follow the exact order in which activities ask to be started;
        // LoginActivity comes first and then starts the guide page.
        startNext(com.youku.usercenter.passport.activity.LoginActivity.class);
        com.youku.usercenter.passport.activity.MiscLoginActivity guide =
                startNext(com.youku.usercenter.passport.activity.MiscLoginActivity.class);
        // The protocol box is ticked before the SMS icon is tapped; the icon is located by its
        // accessibility text, not by an id.
        click(guide, com.youku.usercenter.passport.login.R.id.passport_login_protocol_checkbox);
        iconByDescription(guide.getWindow().getDecorView(), guide.getString(
                com.youku.usercenter.passport.login.R.string.passport_login_dialog_sms_accessibility)).performClick();
        // The tap goes back through LoginActivity before the SMS form activity appears.
        startNext(com.youku.usercenter.passport.activity.LoginActivity.class);
        Activity form = startNext(com.ali.user.mobile.login.ui.UserLoginActivity.class);
        type(form, com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et, mobile);
        click(form, com.ali.user.mobile.ui.R.id.aliuser_login_send_smscode_btn);
        type(form, com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et, "5678");
        ((android.widget.CheckBox) find(form, com.ali.user.mobile.ui.R.id.aliuser_protocol_cb)).setChecked(true);
        click(form, com.ali.user.mobile.ui.R.id.aliuser_login_sms_login_btn);
        // Checked right after the click, so the login must complete within the looper idle that
        // click performed.
        if (!PassportManager.getInstance().isLogin()) {
            throw new AssertionError("login of " + mobile + " failed");
        }
        // Destroys the activities that finished once login succeeded.
        reap();
    }

    public static void idle() {
        // Runs all tasks queued on the paused main looper, so posted callbacks and activity starts
        // happen before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity the app asked to start last, created and shown.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T startNext(Class<T> expected) {
        // Idles first so that starts posted by the previous action have been recorded.
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An implicit intent is resolved against the manifest so its target class can be compared;
        // if it cannot be resolved it keeps no component and fails below.
        if (intent != null && intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        // For example, expecting MiscLoginActivity when the next intent targets LoginActivity
        // throws with that intent in the message; a null intent means nothing was started.
        if (intent == null || intent.getComponent() == null
                || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // setup creates, starts and resumes the activity and makes it visible, so its views can be
        // found and clicked straight away.
        ActivityController<T> c = Robolectric.buildActivity(expected, intent).setup();
        mStarted.add(c);
        idle();
        // Starting the new activity may have finished earlier ones, and those are destroyed here.
        reap();
        return c.get();
    }

    /**
     * Destroys the started activities that finished, as the system does.
     */
    void reap() {
        idle();
        // Iterates over a copy because entries are removed inside the loop.
        for (ActivityController<?> c : new ArrayList<>(mStarted)) {
            if (c.get().isFinishing()) {
                mStarted.remove(c);
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    static String lastToast() {
        idle();
        // Text of the most recent toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static View find(Activity activity, int id) {
        View v = activity.getWindow().getDecorView().findViewById(id);
        if (v == null) {
            throw new AssertionError("view " + activity.getResources().getResourceEntryName(id) + " not shown");
        }
        return v;
    }

    /**
     * Sets the text directly without key events, then idles so any work posted in response can
     * run.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
        idle();
    }

    static void click(Activity activity, int id) {
        find(activity, id).performClick();
        idle();
    }

    /**
     * The page's icon whose content description is desc (the login widget's icons).
     */
    static View iconByDescription(View root, CharSequence desc) {
        // Depth-first search, parent before children; the first match in child order wins. It
        // returns null when nothing matches, which makes the following performClick in
        // loginBySmsFromLoginScreen throw.
        if (desc.equals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = iconByDescription(g.getChildAt(i), desc);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
