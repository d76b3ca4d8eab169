package com.taobao.motou.dev.funif;

/**
 * Result of a cast ("hurl to the screen"), with the udn of the device. Called on the main thread.
 */
public interface HurlScreenCallback {
    void onSuccess(String udn);

    void onFail(String udn, int errorCode);
}
