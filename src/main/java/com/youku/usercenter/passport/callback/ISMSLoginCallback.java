package com.youku.usercenter.passport.callback;

/**
 * An SMS login whose server asks to show the protocol before the account is created.
 */
public interface ISMSLoginCallback<T> extends ICallback<T> {
    void onNeedShowProtocol(T result);
}
