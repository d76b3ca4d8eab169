// Stand-in for the login SDK (not served): sends the SDK's login broadcasts in-process
// (LocalBroadcastManager), with the action named after the LoginAction constant.
package com.ali.user.mobile.base.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.broadcast.LoginAction;

import java.util.Map;

public class BroadCastHelper {
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_MESSAGE = "message";

    public static void sendLoginFailBroadcast(int code, String message) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendBroadcast(LoginAction.NOTIFY_LOGIN_FAILED, intent);
    }

    public static void sendBroadcast(LoginAction action, Intent intent) {
        Context context = DataProviderFactory.getApplicationContext();
        if (context == null) {
            return;
        }
        Intent i = intent == null ? new Intent() : new Intent(intent);
        i.setAction(action.name());
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * The broadcast of action with extras as its string extras.
     */
    public static void sendBroadcast(LoginAction action, Map<String, String> extras) {
        Intent intent = new Intent();
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        sendBroadcast(action, intent);
    }
}
