package com.youku.usercenter.passport.listener;

/**
 * Told about changes of the sign-in state.
 */
public interface IAuthorizeListener {
    void onUserLogin();

    void onUserLogout();

    void onExpireLogout();

    void onExitApp();
}
