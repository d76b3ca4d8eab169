/*
 * Wraps the carrier SDK's AuthnHelper as one shared BaseAuthHelper for the "CMCC" vendor with
 * vendor key "cm_zyhl". getInstance builds the instance once; later calls only refresh the timeout
 * and the app id and secret. Every overridden operation is native, so it runs in the library
 * loaded by the static block, and that library has to be loaded before any of those methods is
 * called.
 */
package com.mobile.auth.gatewayauth.cmcc;

import android.content.Context;
import android.content.Intent;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.mobile.auth.gatewayauth.BaseAuthHelper;
import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

public class CmccAuthHelper extends BaseAuthHelper {

    /**
     * Single shared instance, created lazily with a check both outside and inside the class lock.
     */
    private static CmccAuthHelper instance = null;

    private TokenListener cmccTokenListener;
    private AuthnHelper authnHelper;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    /**
     * Fills the base-class fields and gets the SDK helper from the application context, then calls
     * the native a() before the timeout is pushed to that helper.
     */
    private CmccAuthHelper(Context context, TokenResultListener listener, String appId, String appSecret, int timeout) {
        this.context = context;
        this.tokenListener = listener;
        this.appId = appId;
        this.appSecret = appSecret;
        this.authnHelper = AuthnHelper.getInstance(this.context.getApplicationContext());
        this.timeout = timeout;
        vendorKey = "cm_zyhl";
        vendorName = "CMCC";
        a();
        authnHelper.setOverTime(this.timeout);
    }

    public static CmccAuthHelper getInstance(Context context, TokenResultListener listener,
                                             String appId, String appSecret, int timeout) {
        // Only the first call uses context and listener; later calls ignore both and keep the ones
        // the instance was built with.
        if (instance == null) {
            synchronized (CmccAuthHelper.class) {
                if (instance == null) {
                    instance = new CmccAuthHelper(context, listener, appId, appSecret, timeout);
                }
            }
        } else {
            // On reuse, a timeout of 0 or less becomes 5000 (for example, passing -1 sets 5000 on
            // the SDK); the first call passes the given value through unchanged.
            instance.timeout = timeout;
            // fall back to the default timeout when none is given
            if (instance.timeout <= 0) {
                instance.timeout = 5000;
            }
            instance.authnHelper.setOverTime(instance.timeout);
        }
        // App id and secret are refreshed on every call, the first one included.
        instance.setAppInfo(appId, appSecret);
        return instance;
    }

    @Override
    public native void a();

    @Override
    public native void a(Context context, String tag, Intent intent, String action,
                         TokenResultListener mtListener);

    @Override
    public native void a(TokenResultListener listener);

    @Override
    public native void a(String tag, int timeout, PreLoginResultListener listener);

    @Override
    public native void a(String tag, TokenResultListener listener);

    @Override
    public native void a(String tag, String timeout, OnLoginPhoneListener listener);

    @Override
    public native void c();

    public static native void d();

}
