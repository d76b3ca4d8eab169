package com.youku.usercenter.passport.data;

/**
 * Moves a third-party binding from another account to the signed-in one.
 */
public class SNSSwitchBindData {
    public String mTlsite;
    public String mYtid;
    public String mOpenSid;
    public String mBindedUserKey;
    public String mBindedUserKeyType;
}
