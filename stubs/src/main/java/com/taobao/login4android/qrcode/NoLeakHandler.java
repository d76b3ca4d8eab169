// Stand-in for the login SDK (not served): a main-thread handler that passes its messages to a
// callback it holds weakly, only while valid.
package com.taobao.login4android.qrcode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class NoLeakHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;
    private volatile boolean mValid = true;

    public NoLeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    public void setValid(boolean valid) {
        mValid = valid;
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        if (mValid && callback != null) {
            callback.handleMessage(msg);
        }
    }
}
