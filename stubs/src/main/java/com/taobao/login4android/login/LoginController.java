// Stand-in for the login SDK (login4android, not served): opens the SDK's login screen; the
// bundle picks the form ("launchMobileLoginFragment", "launchLoginFragment") and may carry
// "check" (protocol already accepted).
package com.taobao.login4android.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.ui.UserLoginActivity;

public class LoginController {
    private static final LoginController sInstance = new LoginController();

    public static LoginController getInstance() {
        return sInstance;
    }

    public void userLogin(boolean showUI) {
        userLogin(showUI, true, null);
    }

    public void userLogin(boolean showUI, boolean checkSession, Bundle params) {
        if (!showUI) {
            return;
        }
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserLoginActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
