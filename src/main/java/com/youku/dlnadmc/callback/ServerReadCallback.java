package com.youku.dlnadmc.callback;

/**
 * Phone-side HTTP server: reads the next bytes of an opened content.
 */
public interface ServerReadCallback {
    /**
     * @return the number of bytes read into buffer, or -1 at the end or on error
     */
    int onRead(int handle, byte[] buffer, int offset, int length);
}
