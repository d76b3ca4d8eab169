/*
 * Handles a send-SMS reply in two independent stages. First, if content holds captchaKey, it
 * decodes the captcha image from Base64 and calls onCaptchaRequired. Then it dispatches on
 * resultCode anyway: 0 means success, 314 asks for a slider, codes 309, 549, 511 and 510 get no
 * further call, and all others fail. So a code-0 reply carrying a captcha triggers both
 * onCaptchaRequired and onSuccess.
 */
package com.youku.usercenter.passport.adapter;

import android.util.Base64;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.result.SMSResult;

import org.json.JSONObject;

public class SendSMSAdapter extends AbsRequestAdapter<SMSResult, CaptchaCallback<SMSResult>> {

    public SendSMSAdapter(CaptchaCallback<SMSResult> callback, SMSResult result) {
        super(callback, result);
    }

    @Override
    public void onSuccess(int resultCode, String resultMsg, JSONObject content) throws Throwable {
        if (content != null && content.has("captchaKey")) {
            mResult.mCaptchaKey = content.getString("captchaKey");
            // getString throws if captchaData is missing, and the base then reports -101 after no
            // captcha callback.
            mResult.mCaptchaData = Base64.decode(content.getString("captchaData"), Base64.DEFAULT);
            mResult.mCaptchaExpireTime = content.optLong("captchaExpireTime");
            mResult.setResultCode(resultCode);
            mCallback.onCaptchaRequired(mResult);
        }

        if (resultCode == 0) {
            mResult.setResultCode(resultCode);
            mCallback.onSuccess(mResult);
        } else if (resultCode == 314) {
            mResult.setResultCode(resultCode);
            mResult.setResultMsg(resultMsg);
            mCallback.onSliderRequired(mResult);
        } else if (resultCode != 309
                && resultCode != 549
                && resultCode != 511
                && resultCode != 510) {
            mResult.setResultCode(resultCode);
            mResult.setResultMsg(resultMsg);
            mCallback.onFailure(mResult);
        }

    }
}
