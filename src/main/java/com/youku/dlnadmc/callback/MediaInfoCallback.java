/*
 * Delivers the MediaInfo a device reports, or an error code.
 */
package com.youku.dlnadmc.callback;

import com.youku.dlnadmc.api.MediaInfo;

public interface MediaInfoCallback {
    void onSucceed(String udn, MediaInfo mediaInfo);

    void onFail(String udn, int errorCode);
}
