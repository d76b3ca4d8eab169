/*
 * Holds a directory name and four content callbacks, each in its own volatile field, so a value
 * set on one thread is visible to readers on another. The fields are independent and no lock spans
 * them. A reader can therefore see new values in some fields and old ones in others while the
 * setters run. Every getter returns null until its setter has been called, and setting null clears
 * that field.
 */
package com.youku.dlnadmc;

import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;

/**
 * What MTDlnaImpl hands to the stack's HTTP server after every init: the virtual directory and
 * the four content callbacks.
 */
public class HttpServerCallbacks {
    private volatile String mDirName;
    private volatile ServerOpenCallback mServerOpenCallback;
    private volatile ServerGetInfoCallback mServerGetInfoCallback;
    private volatile ServerReadCallback mServerReadCallback;
    private volatile ServerCloseCallback mServerCloseCallback;

    public String getDirName() {
        return mDirName;
    }

    public void setDirName(String dirName) {
        mDirName = dirName;
    }

    public ServerOpenCallback getServerOpenCallback() {
        return mServerOpenCallback;
    }

    public void setServerOpenCallback(ServerOpenCallback callback) {
        mServerOpenCallback = callback;
    }

    public ServerGetInfoCallback getServerGetInfoCallback() {
        return mServerGetInfoCallback;
    }

    public void setServerGetInfoCallback(ServerGetInfoCallback callback) {
        mServerGetInfoCallback = callback;
    }

    public ServerReadCallback getServerReadCallback() {
        return mServerReadCallback;
    }

    public void setServerReadCallback(ServerReadCallback callback) {
        mServerReadCallback = callback;
    }

    public ServerCloseCallback getServerCloseCallback() {
        return mServerCloseCallback;
    }

    public void setServerCloseCallback(ServerCloseCallback callback) {
        mServerCloseCallback = callback;
    }
}
