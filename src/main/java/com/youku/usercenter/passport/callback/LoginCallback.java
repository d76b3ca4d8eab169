/*
 * Bundles the login, captcha and SMS-login callback contracts into one abstract base.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.LoginResult;

public abstract class LoginCallback<T extends LoginResult> implements ILoginCallback<T>,
        CaptchaCallback<T>, ISMSLoginCallback<T> {
}
