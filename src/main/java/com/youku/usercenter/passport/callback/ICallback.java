package com.youku.usercenter.passport.callback;

/**
 * Result of one passport request.
 */
public interface ICallback<T> {
    void onSuccess(T result);

    void onFailure(T result);
}
