package com.youku.usercenter.passport.callback;

/**
 * A request that the server may stop until the user passes a picture captcha or a slider.
 */
public interface CaptchaCallback<T> extends ICallback<T> {
    void onCaptchaRequired(T result);

    void onSliderRequired(T result);
}
