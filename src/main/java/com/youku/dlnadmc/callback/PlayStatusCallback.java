package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.PlayStatus;

/**
 * Answer of a play status query: transport state, position and media info of one device.
 */
public interface PlayStatusCallback {
    void onSucceed(String udn, PlayStatus playStatus);

    void onFail(String udn, int errorCode);
}
