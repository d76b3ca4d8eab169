package com.youku.usercenter.passport.callback;

/**
 * A login request with the follow-up steps the server can ask for.
 */
public interface ILoginCallback<T> extends ICallback<T> {
    void onBindRequired(T result);

    void onVerifyRequired(T result);

    void onRiskIntercept(T result);

    void onNeedRecommendLogin(T result);
}
