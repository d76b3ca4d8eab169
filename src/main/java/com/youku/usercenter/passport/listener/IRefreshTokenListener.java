package com.youku.usercenter.passport.listener;

/**
 * Told when the session token was renewed.
 */
public interface IRefreshTokenListener {
    void onTokenRefreshed(String token);
}
