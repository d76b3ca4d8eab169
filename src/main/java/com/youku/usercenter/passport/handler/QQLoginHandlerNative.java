/*
 * QQ authorization through the Tencent SDK. prepareAuth lazily creates one Tencent instance and
 * one IUiListener. getAuthInfo then calls login with scope get_user_info, and onActivityResult
 * forwards result data to Tencent.handleResultData so the listener fires. The listener turns
 * success into an SNSAuthResult with access token and openid, cancel into code -105 with the
 * cancel string, and SDK errors into their own code and message.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taobao.tlog.adapter.AdapterForTLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.util.Logger;

import org.json.JSONObject;

public class QQLoginHandlerNative implements ISNSLoginHandler {
    private static final String TAG = "YKLogin.QQLoginHandlerNative";

    private String mAppId;
    public boolean mNeedCheckTmptNickname = false;
    private Tencent mTencent;
    private boolean mNeedRecommend;
    /**
     * Created together with mTencent and reused for every later login and result.
     */
    private IUiListener mLoginListener;

    public QQLoginHandlerNative(String appId, boolean needRecommend, boolean needCheckTmptNickname) {
        mAppId = appId;
        mNeedRecommend = needRecommend;
        mNeedCheckTmptNickname = needCheckTmptNickname;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any prepareAuth call there is no instance or listener, so results are ignored.
        if (mTencent != null) {
            Tencent.handleResultData(data, mLoginListener);
        }
    }

    @Override
    public void Login(Activity aActivity, String aAuthCode) {
    }

    @Override
    public void getAuthInfo(Activity aActivity, ICallback<SNSAuthResult> aCallBack) {
        prepareAuth(aActivity, aCallBack);
        // In the else case nothing is reported to the callback; the problem is only logged.
        if (mTencent != null) {
            mTencent.login(aActivity, "get_user_info", mLoginListener);
        }else {
            AdapterForTLog.loge(TAG, "getAuthInfo mTencent is null");
        }
    }

    private void prepareAuth(Context aContext, final ICallback<SNSAuthResult> aCallBack) {
        // Runs once per handler; later calls keep the existing instance and listener, including
        // the callback captured on the first call.
        if (mTencent == null) {
            // Instantiate the Tencent class
            final Context context = aContext.getApplicationContext();
            mTencent = Tencent.createInstance(mAppId, context);
            mLoginListener = new IUiListener() {
                @Override
                public void onCancel() {
                    // 登录取消的回调
                    if (aCallBack != null) {
                        SNSAuthResult loginResult = new SNSAuthResult();
                        loginResult.setResultCode(-105);
                        loginResult.setResultMsg(context.getString(R.string.passport_sns_bind_cancel));
                        aCallBack.onFailure(loginResult);
                    }
                }


                @Override
                public void onError(UiError aUlErrep) {
                    // 登录失败的回调
                    SNSAuthResult loginResult = new SNSAuthResult();
                    loginResult.setResultCode(aUlErrep.errorCode);
                    loginResult.setResultMsg(aUlErrep.errorMessage);
                    if (aCallBack != null) {
                        aCallBack.onFailure(loginResult);
                    }
                }

                @Override
                public void onComplete(Object aArgs) {
                    // 登录成功的回调
                    try {
                        SNSAuthResult loginResult = new SNSAuthResult();
                        // A payload that is not a JSONObject, or that lacks access_token or
                        // openid, throws and lands in the catch below.
                        JSONObject jsonObject = (JSONObject) aArgs;
                        String access_token = jsonObject.getString("access_token");
                        String openid  = jsonObject.getString("openid");
                        loginResult.mAccessToken = access_token;
                        loginResult.mTuid = openid;

                        if (aCallBack != null) {
                            aCallBack.onSuccess(loginResult);
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                        if (aCallBack != null) {
                            // The failure carries only the exception message, with no result code
                            // set.
                            SNSAuthResult failResult = new SNSAuthResult();
                            failResult.setResultMsg(e.getMessage());
                            aCallBack.onFailure(failResult);
                        }
                    }

                }
            };
        }
    }

    /**
     * Also prepares auth, so calling this first sets up the instance that getAuthInfo later uses;
     * it returns false when no instance exists or SSO is unsupported.
     */
    public boolean isSupportSSOLogin(Activity aActivity, ICallback<SNSAuthResult> aCallBack) {
        prepareAuth(aActivity, aCallBack);
        return mTencent != null && mTencent.isSupportSSOLogin(aActivity);
    }
}
