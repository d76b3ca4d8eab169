package com.youku.usercenter.passport.result;

/**
 * Result of a third-party login.
 */
public class SNSLoginResult extends LoginResult {
}
