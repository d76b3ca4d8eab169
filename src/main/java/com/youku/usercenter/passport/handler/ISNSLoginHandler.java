/*
 * Contract for third-party login handlers: getAuthInfo authorizes and reports through the
 * callback, Login takes an auth code, and onActivityResult passes activity results to the handler.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;

/**
 * 第三方登录授权的最基本接口Handler
 */
public interface ISNSLoginHandler {
    //授权接口（获取authCode)
    void getAuthInfo(Activity aActivity, ICallback<SNSAuthResult> aCallBack);

    //使用authCode登录
    void Login(Activity aActivity, String aAuthCode);

    void onActivityResult(int aRequestCode, int aResultCode, Intent aData);
}
