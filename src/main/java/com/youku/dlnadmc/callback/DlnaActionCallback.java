package com.youku.dlnadmc.callback;

/**
 * Result of a DLNA action (SetAVTransportURI, play, pause, seek, volume, click event ...).
 * Called on a thread of the DLNA stack.
 */
public interface DlnaActionCallback {
    void onSucceed(String udn);

    void onFail(String udn, int errorCode);
}
