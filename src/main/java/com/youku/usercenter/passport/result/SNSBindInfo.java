package com.youku.usercenter.passport.result;

/**
 * Result of binding one third-party account to the signed-in user.
 */
public class SNSBindInfo extends Result {
    public BindInfo mBindInfo = new BindInfo();

    public static class BindInfo {
        public boolean isAuthorized;
        public String mAccessToken;
        public String mTuid;
        public String mNickName;
        public String mPortrait;
        public String mYtid;
        public String mTlsite;
    }
}
