/*
 * QQ login wrapper that delegates getAuthInfo and onActivityResult to a QQLoginHandlerNative built
 * in the constructor. requestAuthInfo checks SSO support first. When it is supported, the method
 * stores the callback and opens LoadingActivity with the site key instead of starting login here;
 * otherwise it asks the native handler directly.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.activity.LoadingActivity;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.SNSAuthResult;

/**
 * qq登录的Handler：包在QQLoginHandlerNative的外层
 * <p/>
 */
public class QQLoginHandler extends AbsSNSLoginHandler {
    private ISNSLoginHandler mLoginHandler;

    public QQLoginHandler(String appId, boolean needRecommend, boolean needCheckTmptNickname) {
        super(SNSLoginData.TLSITE_QQ, needRecommend);
        mLoginHandler = new QQLoginHandlerNative(appId, needRecommend, needCheckTmptNickname);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getAuthInfo(Activity aActivity, ICallback<SNSAuthResult> aCallBack) {
        mLoginHandler.getAuthInfo(aActivity, aCallBack);
    }

    @Override
    public void requestAuthInfo(Activity aActivity, ICallback<SNSAuthResult> aCallBack) {
        // The instanceof test always holds, since the field is only set in the constructor;
        // isSupportSSOLogin also creates the Tencent instance and listener as a side effect.
        if (mLoginHandler instanceof QQLoginHandlerNative && ((QQLoginHandlerNative)mLoginHandler).isSupportSSOLogin(aActivity, aCallBack)) {
            mAuthCallback = aCallBack;
            Intent intent = new Intent(aActivity, LoadingActivity.class);
            intent.putExtra("tl_site", mTlSite);
            aActivity.startActivity(intent);
        } else {
            getAuthInfo(aActivity, aCallBack);
        }
    }
}
