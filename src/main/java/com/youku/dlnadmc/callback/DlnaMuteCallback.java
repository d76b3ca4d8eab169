/*
 * Reports a device's mute state by udn, or an error code.
 */
package com.youku.dlnadmc.callback;

public interface DlnaMuteCallback {
    void onSucceed(String udn, boolean mute);

    void onFail(String udn, int errorCode);
}
