/*
 * Authorizes a user through the Weibo SDK and returns the uid and access token through an
 * ICallback. getAuthInfo runs its work on the main thread: it builds the auth info from the stored
 * app id and redirect URL, creates and registers the IWBAPI kept in mSsoHandler, and starts
 * authorization either through authorize or through authorizeWeb. onActivityResult forwards
 * activity results to mSsoHandler so the SDK can pass them on to the listener. The site code and
 * the login and bind flags go to the AbsSNSLoginHandler parent.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.utils.MainThreadExecutor;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;

/**
 * 微博授权登录
 */
public class WeiboLoginHandler extends AbsSNSLoginHandler {
    private String mAppId;
    private String mRedirectUrl;
    
    /**
     * Null until a getAuthInfo run reaches the main thread, and until then onActivityResult drops
     * results; each run replaces it with a new instance.
     */
    private IWBAPI mSsoHandler;
    
    public WeiboLoginHandler(String appId, String url, boolean isLogin, boolean isBand) {
        super(SNSLoginData.TLSITE_WEIBO, isLogin, isBand);
        mAppId = appId;
        mRedirectUrl = url;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallback(requestCode, resultCode, data);
        }
    }
    
    /**
     * Same as the three-argument overload with viaH5 false.
     */
    @Override
    public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
        getAuthInfo(activity, callback, false);
    }

    public void getAuthInfo(final Activity activity, final ICallback<SNSAuthResult> aCallBack, 
            final boolean viaH5) {
        final Context context = activity.getApplicationContext();
        new AuthInfo(context, mAppId, mRedirectUrl, "email");
        
        /**
         * 在主线程中发起授权
         */
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A Throwable while creating, registering or starting authorization is printed and
                // swallowed, and that run then gives the callback no result.
                try {
                    AuthInfo mAuthInfo = new AuthInfo(context, mAppId, mRedirectUrl, "email");
                    mSsoHandler = WBAPIFactory.createWBAPI(context);
                    mSsoHandler.registerApp(context, mAuthInfo);
                    
                    WbAuthListener o = new WbAuthListener() {
                        @Override
                        public void onComplete(Oauth2AccessToken token) {
                            // A token whose session is not valid leads to onFailure with a new
                            // result on which no uid, token, code or message has been set.
                            SNSAuthResult result = new SNSAuthResult();
                            if (token.isSessionValid()) {
                                result.mTuid = token.getUid();
                                result.mAccessToken = token.getAccessToken();
                                if (aCallBack != null) {
                                    aCallBack.onSuccess(result);
                                }
                            } else if (aCallBack != null) {
                                aCallBack.onFailure(result);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (aCallBack != null) {
                                SNSAuthResult result = new SNSAuthResult();
                                // Cancel always maps to code -105 with the localized bind-cancel
                                // text, whether the flow is a login or a bind.
                                result.setResultCode(-105);
                                result.setResultMsg(context.getString(R.string.passport_sns_bind_cancel));
                                aCallBack.onFailure(result);
                            }
                        }

                        @Override
                        public void onError(UiError error) {
                            if (aCallBack != null) {
                                SNSAuthResult result = new SNSAuthResult();
                                if (error != null) {
                                    // -101 is used only if reading errorCode throws; a null error
                                    // still calls onFailure, with a result whose code and message
                                    // stay unset.
                                    int resultCode = -101;
                                    try {
                                        resultCode = error.errorCode;
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    result.setResultCode(resultCode);
                                    result.setResultMsg(error.errorMessage);
                                }
                                aCallBack.onFailure(result);
                            }
                        }
                    };
                    // viaH5 true calls authorizeWeb; false, which the two-argument overload
                    // passes, calls authorize.
                    if (viaH5) {
                        mSsoHandler.authorizeWeb(o);
                    } else {
                        mSsoHandler.authorize(o);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @Override
    public void requestAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
        // Same as the three-argument overload with viaH5 false.
        requestAuthInfo(activity, callback, false);
    }
    
    public void requestAuthInfo(Activity activity, ICallback<SNSAuthResult> callback, 
            final boolean viaH5) {
        
    }
}
