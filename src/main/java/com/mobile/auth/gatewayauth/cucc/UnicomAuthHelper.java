/*
 * Wraps the carrier's UniAuthHelper as the BaseAuthHelper for the "CUCC" vendor with vendor key
 * "cu_xw". The constructor fills the shared base fields and calls a(). The static factory a(...)
 * and every overridden operation are native, so their behaviour lives in the library loaded by the
 * static block.
 */
package com.mobile.auth.gatewayauth.cucc;

import android.content.Context;
import android.content.Intent;

import com.mobile.auth.gatewayauth.BaseAuthHelper;
import com.mobile.auth.gatewayauth.OnLoginPhoneListener;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.unicom.xiaowo.login.UniAuthHelper;
import com.unicom.xiaowo.login.a_2;
import com.unicom.xiaowo.login.b_2;

/**
 * 联通授权认证
 */
public class UnicomAuthHelper extends BaseAuthHelper {

    /**
     * Shared instance; the constructor is private and no Java code here assigns this field, so
     * setting it is left to the native methods.
     */
    private static UnicomAuthHelper instance = null;
    private b_2 unicomListener;

    private a_2 loginHelper;
    private String accessToken;
    private UniAuthHelper uniAuthHelper;

    static {
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }

    /**
     * Unlike the other vendor's helper, no timeout is pushed to the SDK here; the value is only
     * stored before a() runs.
     */
    private UnicomAuthHelper(Context context, TokenResultListener listener, String appId, String appSecret, int timeout) {
        this.context = context;
        this.tokenListener = listener;
        this.appId = appId;
        this.appSecret = appSecret;
        this.uniAuthHelper = UniAuthHelper.getInstance(this.context);
        this.timeout = timeout;
        vendorKey = "cu_xw";
        vendorName = "CUCC";
        a();
    }

    public static native UnicomAuthHelper a(Context context, TokenResultListener listener,
                                            String appId, String appSecret, int timeout);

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
