/*
 * Abstract base for third-party login callbacks, combining the login and captcha contracts.
 */
package com.youku.usercenter.passport.callback;

import com.youku.usercenter.passport.result.SNSLoginResult;

public abstract class SNSLoginCallback<T extends SNSLoginResult> implements ILoginCallback<T>,
        CaptchaCallback<T> {
}
