/*
 * Holds no logic: every field is a public String that stays null until a caller sets it, and
 * nothing here checks the values.
 */
package com.youku.usercenter.passport.data;

/**
 * What a login request sends.
 */
public class LoginData {
    public String mYtid;
    public String mLoginType;
    public String mPassport;
    public String mMobileCode;
    public String mCodeLength;
    public String mRegion;
    public String mSendCodeType;
    public String mFrom;
    public String mUMID;
    public String mWua;
    public String mSlideCaptchaSessionId;
}
