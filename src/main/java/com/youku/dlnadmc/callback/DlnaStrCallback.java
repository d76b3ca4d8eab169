package com.youku.dlnadmc.callback;

/**
 * Answer of a private command or a subscription: the device's reply text.
 */
public interface DlnaStrCallback {
    void onSucceed(String udn, String result);

    void onFail(String udn, int errorCode);
}
