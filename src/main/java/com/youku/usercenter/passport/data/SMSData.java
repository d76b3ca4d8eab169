package com.youku.usercenter.passport.data;

import java.util.Map;

/**
 * What an SMS-code request or an SMS login sends.
 */
public class SMSData {
    public String mMobile;
    public String mRegion;
    public Map<String, String> mBizExtData;
    public String mBizType;
    public String mCodeLength;
    public String mCodeType;
    public String mFrom;
    public String mLoginType;
    public String mMobileCode;
    public String mPassport;
    public String mSendCodeType;
    public String mSlideCaptchaSessionId;
    public String mUMID;
    public String mWua;
    public String mYtid;

    /**
     * True when the code is read out by a phone call instead of an SMS.
     */
    public boolean isVoice() {
        return "voiceCode".equals(mSendCodeType);
    }
}
