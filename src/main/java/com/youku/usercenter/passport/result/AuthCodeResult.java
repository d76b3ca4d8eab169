package com.youku.usercenter.passport.result;

/**
 * Result of asking the server for an authorisation code for another app.
 */
public class AuthCodeResult extends Result {
    public String mAuthCode;
}
