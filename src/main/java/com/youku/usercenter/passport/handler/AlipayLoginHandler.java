/*
 * Alipay authorization through the sns4android SNSAuth library. Each getAuthInfo call builds a new
 * SNSConfig from PassportConfig, initializes SNSAuth with it, then starts auth for
 * PLATFORM_ALIPAY3. The listener maps success to an SNSAuthResult carrying the token and user id,
 * and maps both error and cancel to an empty failure result.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.ali.user.mobile.model.SNSSignInAccount;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSConfig;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.android.sns4android.SNSSignInListener;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.SNSAuthResult;

import java.util.Random;

/**
 * 支付宝登录的Handler
 * <p/>
 */
public class AlipayLoginHandler extends AbsSNSLoginHandler {
    private String mAppId;

    public AlipayLoginHandler(String appId, boolean needRecommend, boolean needCheckTmptNickname) {
        super(SNSLoginData.TLSITE_ALIPAY, needRecommend, needCheckTmptNickname);
        mAppId = appId;
    }

    @Override
    public void getAuthInfo(Activity aActivity, final ICallback<SNSAuthResult> aCallBack) {
        SNSConfig config = new SNSConfig();
        PassportConfig configAuth = PassportManager.getInstance().getConfig();
        config.app_id = configAuth.mAlipayAppId;
        config.pid = configAuth.mAlipayPid;
        // TextUtils.isEmpty is true for null too, so a missing or empty sign type falls back to
        // RSA.
        config.sign_type = TextUtils.isEmpty(configAuth.mAlipaySignType) ? "RSA" : configAuth.mAlipaySignType;
        // A fresh random long on every call; nextLong can be negative, so the id may start with a
        // minus sign.
        config.target_id = String.valueOf(new Random().nextLong());
        config.platform = SNSPlatform.PLATFORM_ALIPAY3;
        SNSAuth.init(config);
        SNSAuth.auth(SNSPlatform.PLATFORM_ALIPAY3, aActivity, new SNSSignInListener() {
            @Override
            public void onSucceed(SNSSignInAccount signInAccount) {
                SNSAuthResult loginResult = new SNSAuthResult();
                // The token goes into mAuthCode, whereas the QQ handler fills mAccessToken.
                loginResult.mAuthCode = signInAccount.token;
                loginResult.mTuid = signInAccount.userId;
                if (aCallBack != null) {
                    aCallBack.onSuccess(loginResult);
                }
            }

            @Override
            public void onError(String s, int i,  String s1) {
                // Errors are reported exactly like a cancel, so the error code and message from
                // the SDK are dropped.
                onCancel(s);
            }

            @Override
            public void onCancel(String s) {
                SNSAuthResult loginResult = new SNSAuthResult();
                // The failure result has no code or message set.
                if (aCallBack != null) {
                    aCallBack.onFailure(loginResult);
                }
            }

        });
    }
}
