// Stand-in for the QQ SDK (not served). QQ login hands over to the QQ app; without it (always
// here) login reports an error and single sign-on is unsupported.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "请先安装QQ客户端", "QQ not installed"));
        }
        return ERROR_NOT_INSTALLED;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
