// Stand-in for the UC web core SDK (not served): the answer to a page's alert/confirm, handing the
// choice to the android.webkit.JsResult of the system web view underneath.
package com.uc.webview.export;

public class JsResult {
    private final android.webkit.JsResult mResult;

    public JsResult(android.webkit.JsResult result) {
        mResult = result;
    }

    public void cancel() {
        if (mResult != null) {
            mResult.cancel();
        }
    }

    public void confirm() {
        if (mResult != null) {
            mResult.confirm();
        }
    }
}
