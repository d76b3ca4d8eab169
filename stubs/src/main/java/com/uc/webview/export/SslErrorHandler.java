// Stand-in for the UC web core SDK (not served): the certificate-error decision, handed to the
// android.webkit.SslErrorHandler of the system web view underneath.
package com.uc.webview.export;

public class SslErrorHandler {
    private final android.webkit.SslErrorHandler mHandler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    public void cancel() {
        if (mHandler != null) {
            mHandler.cancel();
        }
    }

    public void proceed() {
        if (mHandler != null) {
            mHandler.proceed();
        }
    }
}
