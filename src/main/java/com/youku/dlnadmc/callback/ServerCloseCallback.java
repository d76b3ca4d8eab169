/*
 * Phone-side HTTP server: releases a handle returned by an earlier open.
 */
package com.youku.dlnadmc.callback;

public interface ServerCloseCallback {
    void onClose(int handle);
}
