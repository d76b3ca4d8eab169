/*
 * Handles an authorized-login reply by branching on resultCode. Code 0 copies risk and nickname
 * fields, hands content and the nonce to the passport service, then reports success, marks the
 * user logged in and stores the device id as the login utdid. Code 740 fills the phone fields from
 * content.profile and asks for verification. Codes 316 to 319 pass the intercept URL to
 * onRiskIntercept, and every other code goes to onFailure with its message.
 */
package com.youku.usercenter.passport.adapter;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.util.SysUtil;

import org.json.JSONObject;

public class AuthLoginAdapter extends AbsRequestAdapter<SNSLoginResult, SNSLoginCallback<SNSLoginResult>> {

    public AuthLoginAdapter(SNSLoginCallback<SNSLoginResult> callback, SNSLoginResult result) {
        super(callback, result);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {
        switch (resultCode) {
            case 0:
                // content is used without a null check. A null content or a missing "profile"
                // object at 166 throws, and the base class reports that as -101.
                mResult.mRiskErrorCode = content.optInt("riskErrorCode");
                mResult.mRiskUserInterceptorUrl = content.optString("riskUserInterceptorUrl");
                mResult.mShowNicknamePop = content.optBoolean("showNicknamePop");
                mResult.mOldNickName = content.optString("oldNickname");

                // The login content is processed before onSuccess is called. The authorize status
                // and utdid are updated only after the callback returns, so a throwing callback
                // skips them.
                PassportManager.getInstance().getService().processLoginResult(content, null, getNonce());
                mResult.setResultCode(0);
                mCallback.onSuccess(mResult);
                PassportManager.getInstance().updateAuthorizeStatus(PassportManager.AuthorizeStatus.USER_LOGIN);

                Context context = PassportManager.getInstance().getConfig().mContext;
                if (context != null) {
                    PassportPreference.getInstance(context).setLoginUtdid(SysUtil.getDeviceId(context));
                }
                break;
            case 740:
                // 需要验证手机号
                mResult.mYtid = content.optString("ytid");
                JSONObject profileEntity = content.getJSONObject("profile");
                mResult.mMobile = profileEntity.optString("noRegionMobile");
                mResult.mRegion = profileEntity.optString("region");
                mResult.mMaskMobile = profileEntity.optString("maskMobile");
                // No result code is set in this branch, so mResult keeps whatever code it already
                // held.
                mCallback.onVerifyRequired(mResult);
                break;
            case 316:
            case 317:
            case 318:
            case 319:
                // 风控拦截
                mResult.setResultCode(resultCode);
                mResult.mRiskUserInterceptorUrl = content.optString("riskUserInterceptorUrl");
                mCallback.onRiskIntercept(mResult);
                break;
            default:
                mResult.setResultCode(resultCode);
                mResult.setResultMsg(resultMsg);
                mCallback.onFailure(mResult);
                break;
        }
    }

}
