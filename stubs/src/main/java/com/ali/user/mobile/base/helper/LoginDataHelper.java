// Stand-in for the login SDK (not served): turns a successful login answer into the SDK session
// and tells the app (NOTIFY_LOGIN_SUCCESS).
package com.ali.user.mobile.base.helper;

import android.content.Intent;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.google.gson.Gson;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;

import java.util.Map;

public class LoginDataHelper {
    public static final String EXTRA_ACCOUNT_CHANGED = "accountChanged";
    public static final String EXTRA_LOGIN_TYPE = "loginType";

    /**
     * Returns false when the answer holds no session.
     */
    public static boolean processLoginReturnData(boolean notify, LoginReturnData data, Map<String, String> extMap) {
        if (data == null || data.data == null) {
            return false;
        }
        AliUserResponseData session = new Gson().fromJson(data.data, AliUserResponseData.class);
        if (session == null || session.sid == null) {
            return false;
        }
        boolean changed = DataProviderFactory.getDataProvider().isLoginAccountChanged(session);
        Login.setSession(session);
        if (notify) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ACCOUNT_CHANGED, changed);
            if (extMap != null && extMap.get(EXTRA_LOGIN_TYPE) != null) {
                intent.putExtra(EXTRA_LOGIN_TYPE, extMap.get(EXTRA_LOGIN_TYPE));
            }
            BroadCastHelper.sendBroadcast(LoginAction.NOTIFY_LOGIN_SUCCESS, intent);
        }
        return true;
    }
}
