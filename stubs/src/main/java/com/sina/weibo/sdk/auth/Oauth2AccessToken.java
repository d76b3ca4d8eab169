// Stand-in for the Weibo SDK (not served): the token a Weibo authorisation hands back.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String mUid;
    private String mAccessToken;
    private long mExpiresTime;

    public String getUid() {
        return mUid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
    }
}
