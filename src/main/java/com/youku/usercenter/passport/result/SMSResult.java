package com.youku.usercenter.passport.result;

/**
 * Result of sending an SMS code. A picture captcha the server wants solved first comes with it.
 */
public class SMSResult extends Result {
    /**
     * The slider check before sending was not passed.
     */
    public static final int SLIDER_FAILED = -110;

    public byte[] mCaptchaData;
    public String mCaptchaKey;
    public long mCaptchaExpireTime;
}
