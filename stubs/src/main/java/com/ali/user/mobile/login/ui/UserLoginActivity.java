// Stand-in for the login SDK (not served): the SDK's login screen. It shows the SMS form, the
// password form ("launchLoginFragment") or the register form ("launchRegisterFragment") the app
// configured in LoginAppearance, closes itself once a login succeeded, and reports a cancel
// (NOTIFY_LOGIN_CANCEL) when the user leaves it without logging in.
package com.ali.user.mobile.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

public class UserLoginActivity extends AppCompatActivity {
    public static final String EXTRA_MOBILE = "launchMobileLoginFragment";
    public static final String EXTRA_PASSWORD = "launchLoginFragment";
    public static final String EXTRA_REGISTER = "launchRegisterFragment";

    public static final String EXTRA_LOGIN_PARAM = "PARAM_LOGIN_PARAM";

    private final int CONTAINER_ID = android.view.View.generateViewId();

    private boolean mLoggedIn;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(intent.getAction())) {
                mLoggedIn = true;
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        LoginBroadcastHelper.registerLoginReceiver(getApplicationContext(), mReceiver);
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Class<?> clazz;
        if (extras.getBoolean(EXTRA_REGISTER)) {
            clazz = LoginAppearance.getMobileRegisterFragment();
        } else if (extras.getBoolean(EXTRA_PASSWORD)) {
            clazz = LoginAppearance.getLoginFragment();
        } else {
            clazz = LoginAppearance.getMobileLoginFragment();
        }
        if (!show(clazz, extras, false)) {
            finish();
        }
    }

    /**
     * Intent that opens this screen continuing a login (loginParamJson); launchMobile picks the
     * SMS form, check marks the protocol as accepted.
     */
    public static Intent getCallingIntent(android.app.Activity activity, String loginParamJson, boolean fromAccount,
                                          boolean forceNormalMode, boolean fromSns, boolean launchMobile,
                                          boolean check) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra(EXTRA_LOGIN_PARAM, loginParamJson);
        intent.putExtra(EXTRA_MOBILE, launchMobile);
        intent.putExtra("check", check);
        return intent;
    }

    public void switchToPasswordLogin() {
        show(LoginAppearance.getLoginFragment(), new Bundle(), true);
    }

    public void switchToMobileLogin() {
        show(LoginAppearance.getMobileLoginFragment(), new Bundle(), true);
    }

    private boolean show(Class<?> clazz, Bundle args, boolean addToBackStack) {
        if (clazz == null || !Fragment.class.isAssignableFrom(clazz)) {
            return false;
        }
        try {
            Fragment fragment = (Fragment) clazz.newInstance();
            fragment.setArguments(args);
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, fragment, clazz.getName());
            if (addToBackStack) {
                ft.addToBackStack(clazz.getName());
            }
            ft.commitAllowingStateLoss();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void finish() {
        if (!mLoggedIn && !isFinishing()) {
            BroadCastHelper.sendBroadcast(LoginAction.NOTIFY_LOGIN_CANCEL, (Intent) null);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        LoginBroadcastHelper.unregisterLoginReceiver(getApplicationContext(), mReceiver);
        super.onDestroy();
    }
}
