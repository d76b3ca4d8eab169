package com.youku.usercenter.passport.result;

/**
 * Result of a third-party authorisation: the tokens the other platform handed out.
 */
public class SNSAuthResult extends Result {
    public String mAccessToken;
    public String mToken;
    public String mTuid;
    public String mAuthCode;
    public String mOpenSid;
}
