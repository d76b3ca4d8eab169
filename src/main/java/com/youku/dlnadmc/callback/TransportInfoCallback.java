/*
 * Delivers a device's transport state and speed, or an error code.
 */
package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

public interface TransportInfoCallback {
    void onSucceed(String udn, PlayStatus.TransportInfo transportInfo);

    void onFail(String udn, int errorCode);
}
