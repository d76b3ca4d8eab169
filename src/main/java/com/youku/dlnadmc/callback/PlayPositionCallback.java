/*
 * Delivers a device's play position and track duration, or an error code.
 */
package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

public interface PlayPositionCallback {
    void onSucceed(String udn, PlayStatus.PositionInfo positionInfo);

    void onFail(String udn, int errorCode);
}
