package com.youku.usercenter.passport.data;

/**
 * Which third-party binding to remove.
 */
public class SNSDeleteBindData {
    public String mTlsite;
    public String mYtid;
    public boolean mNeedBindPassport;
}
