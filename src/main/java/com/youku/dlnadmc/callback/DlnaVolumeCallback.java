/*
 * Reports a device's volume by udn, or an error code.
 */
package com.youku.dlnadmc.callback;

public interface DlnaVolumeCallback {
    /**
     * @param volume 0..100
     */
    void onSucceed(String udn, int volume);

    void onFail(String udn, int errorCode);
}
