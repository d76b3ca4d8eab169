/*
 * Briefly opens to hand account registration to the login library's goRegister, using the current
 * login site, and then closes at once. The login-finish callback switch is turned on before that
 * call and off after it, and is also turned off on the early exit taken when PassportManager is
 * not initialized. The overridden finish does any redirect, then records a registration-success
 * event whenever a user is logged in at that moment.
 */
package com.youku.usercenter.passport.activity;

import android.os.Bundle;

import com.ali.user.mobile.model.RegistParam;
import com.taobao.login4android.Login;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {

    public static final String EXTRA_FROM_NEW_LOGIN_FRG = "from_new_frg";

    /**
     * Cleared only on the uninitialized path, so that the finish override skips navigation.
     */
    private boolean mNeedRedirect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every return from onCreate turns this switch off again, so the switch is on only around
        // the register call.
        PassportManager.getInstance().setLoginFinishCallbackSwitch(true);

        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            mNeedRedirect = false;
            PassportManager.getInstance().setLoginFinishCallbackSwitch(false);
            finish();
            return;
        }

        RegistParam param = new RegistParam();

        // 使用当前登录站点注册
        param.registSite = Login.getLoginSite();
        Login.goRegister(param);

        PassportManager.getInstance().setLoginFinishCallbackSwitch(false);

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Both exits from onCreate call finish, so this check runs on every launch.
        if (mNeedRedirect) {
            if (PassportManager.getInstance().isLogin()) {
                MiscUtil.navUrlAndCatchException(RegisterActivity.this, "");
            } else {
                MiscUtil.navUrlAndCatchException(RegisterActivity.this, "");
            }
        }

        // 注册成功打点
        if (PassportManager.getInstance().isLogin()) {
            Statistics.UIClick("page_regpassport2", "YKRegisterFinishRegisterSuccess", "a2h21.8281891.11.2", new HashMap<String, String>());
        }
    }
}
