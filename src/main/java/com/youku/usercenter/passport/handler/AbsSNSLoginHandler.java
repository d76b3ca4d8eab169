/*
 * Base for the third-party login handlers. It holds the site key, the recommend and
 * temporary-nickname flags, and one pending auth callback. A subclass or caller stores that
 * callback in mAuthCallback. getAuthInfo(Activity) later runs the subclass's getAuthInfo with it,
 * and cancel() fails it; both clear it, so along these paths it fires at most once.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;

public abstract class AbsSNSLoginHandler implements ISNSLoginHandler {

    /**
     * Site key from SNSLoginData, chosen by the subclass; QQLoginHandler sends it as the tl_site
     * extra.
     */
    protected String mTlSite;
    protected boolean mNeedRecommend = false;
    public boolean mNeedCheckTmptNickname = false;
    /**
     * Pending callback, null when nothing is waiting.
     */
    protected ICallback<SNSAuthResult> mAuthCallback;

    @Override
    public void Login(Activity aActivity, String aAuthCode) {
    }

    public AbsSNSLoginHandler(String site) {
        mTlSite = site;
    }

    public AbsSNSLoginHandler(String site, boolean needRecommend) {
        mTlSite = site;
        mNeedRecommend = needRecommend;
    }

    public AbsSNSLoginHandler(String site, boolean needRecommend, boolean needCheckTmptNickname) {
        mTlSite = site;
        mNeedRecommend = needRecommend;
        mNeedCheckTmptNickname = needCheckTmptNickname;
    }

    public void requestAuthInfo(Activity aActivity, ICallback<SNSAuthResult> aCallBack) {
        getAuthInfo(aActivity, aCallBack);
    }

    public void getAuthInfo(Activity activity) {
        getAuthInfo(activity, mAuthCallback);
        // Cleared after the call, so a second call passes null on to the subclass.
        mAuthCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resukltCode, Intent data) {
    }

    /**
     * Does nothing when no callback is pending; otherwise fails it with code -105 and the cancel
     * string from the passport config context.
     */
    public void cancel() {
        if(mAuthCallback != null){
            PassportConfig passportConfig = PassportManager.getInstance().getConfig();
            SNSAuthResult authResult = new SNSAuthResult();
            authResult.setResultCode(-105);
            authResult.setResultMsg(passportConfig.mContext.getString(R.string.passport_sns_bind_cancel));
            mAuthCallback.onFailure(authResult);
            mAuthCallback = null;
        }
    }

}
