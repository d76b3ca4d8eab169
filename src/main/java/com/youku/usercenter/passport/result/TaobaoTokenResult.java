package com.youku.usercenter.passport.result;

/**
 * Result of exchanging the session for a shop-site token.
 */
public class TaobaoTokenResult extends Result {
    public String mToken;
}
