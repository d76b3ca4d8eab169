// Stand-in for the login SDK (login4android, not served): SDK start-up, the SDK session (set by a
// successful login, cleared by logout), the register entry and the account-centre pages by scene.
package com.taobao.login4android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.ali.user.mobile.webview.HtmlActivity;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.constants.LoginEnvType;
import com.taobao.login4android.login.DefaultTaobaoAppProvider;
import com.youku.passport.server.PassportServer;

public class Login {
    private static AliUserResponseData sSession;

    /**
     * Starts the SDK with the app's data provider.
     */
    public static void init(Context context, String appKey, LoginEnvType envType, DefaultTaobaoAppProvider provider) {
        provider.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        provider.setAppkey(appKey);
        provider.setEnvType(envType.getSdkEnvType());
        DataProviderFactory.setDataProvider(provider);
    }

    public static synchronized void setSession(AliUserResponseData session) {
        sSession = session;
    }

    public static synchronized boolean checkSessionValid() {
        return sSession != null && PassportServer.getInstance().isSessionValid(sSession.sid);
    }

    public static synchronized String getSid() {
        return sSession == null ? null : sSession.sid;
    }

    public static synchronized String getUserId() {
        return sSession == null ? null : sSession.userId;
    }

    public static synchronized String getNick() {
        return sSession == null ? null : sSession.nick;
    }

    public static synchronized String getLoginServiceExt() {
        return sSession == null ? null : sSession.loginServiceExt;
    }

    /**
     * Ends the session on the server and in the SDK, and tells the app (NOTIFY_LOGOUT).
     */
    public static void logout() {
        String sid;
        synchronized (Login.class) {
            sid = sSession == null ? null : sSession.sid;
            sSession = null;
        }
        if (sid != null) {
            PassportServer.getInstance().logout(sid);
            BroadCastHelper.sendBroadcast(LoginAction.NOTIFY_LOGOUT, (Intent) null);
        }
    }

    /**
     * Texts the login server wants shown after a login (e.g. an upgrade tip); the server sends
     * none, so this is null.
     */
    public static SuccessTip getSuccessTip() {
        return null;
    }

    public static class SuccessTip {
        public String title;
        public String content;
        public String submitText;
    }

    public static int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    /**
     * Opens the SDK's register form.
     */
    public static void goRegister(RegistParam param) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra(UserLoginActivity.EXTRA_REGISTER, true);
        if (param != null) {
            intent.putExtra("registSite", param.registSite);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the account-centre page of scene (e.g. "h5CancelAccount") for the SDK session; with no
     * valid session the server names no page and nothing opens.
     */
    public static void navByScene(Context context, String scene) {
        com.ali.user.mobile.rpc.RpcResponse<String> page = PassportServer.getInstance().getAccountCenterUrl(getSid(), scene);
        if (page.code == PassportServer.CODE_SUCCESS) {
            openUrl(context, page.returnValue);
        }
    }

    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(HtmlActivity.EXTRA_URL, url);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
