package com.youku.usercenter.passport.result;

/**
 * Result of checking the signature of an authorisation request: the requesting app's name and
 * its extra permission lines ("|"-separated).
 */
public class VerifyAuthSignResult extends Result {
    public static final int INVALID_SIGN = 410;

    public boolean mValid;
    public String mAppName;
    public String mAuthInfoCustom;
}
