/*
 * WeChat authorization through the WeChat open SDK. getAuthInfo stores the callback in
 * mAuthCallback and, when WeChat is installed, sends a SendAuth request with scope
 * snsapi_userinfo. No result reaches the callback from this class on success. A missing app fails
 * the callback at once with code -1000 and the download reminder string. The static sOnlyBind flag
 * is reset by requestAuth and set again when getAuthInfo returns.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;

/**
 * 微信登录的Handler
 * <p/>
 */
public class MMLoginHandler extends AbsSNSLoginHandler {
    /**
     * Static, so it is shared by every instance; it is true after getAuthInfo returns, including
     * when WeChat was missing.
     */
    public static boolean sOnlyBind = false;
    private String mAppId;

    public MMLoginHandler(String appId) {
        super(SNSLoginData.TLSITE_WECHAT);
        mAppId = appId;
    }

    private void requestAuth(Activity aActivity, Runnable aNoAppRunnable) {
        if (isAppExist(aActivity)) {
            String appId = mAppId;
            IWXAPI api = WXAPIFactory.createWXAPI(aActivity, appId, true);
            api.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            api.sendReq(req);
        } else {
            if (aNoAppRunnable != null) {
                aNoAppRunnable.run();
            }
        }
        sOnlyBind = false;
    }

    public void Login(Activity aActivity, String aAuthCode) {
    }

    @Override
    public void getAuthInfo(final Activity aActivity, final ICallback<SNSAuthResult> aCallBack) {
        mAuthCallback = aCallBack;
        requestAuth(aActivity, new Runnable() {
            @Override
            public void run() {
                if (aCallBack != null) {
                    SNSAuthResult authResult = new SNSAuthResult();
                    authResult.setResultCode(-1000);
                    authResult.setResultMsg(aActivity.getString(R.string.passport_remind_download_mm));
                    aCallBack.onFailure(authResult);
                }
            }
        });
        sOnlyBind = true;
    }

    /**
     * Builds and registers a separate IWXAPI only to query whether the WeChat app is installed.
     */
    private boolean isAppExist(Activity aActivity) {
        String appid = mAppId;
        IWXAPI api = WXAPIFactory.createWXAPI(aActivity, appid, true);
        api.registerApp(appid);
        return api.isWXAppInstalled();
    }
}
