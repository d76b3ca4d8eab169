// Stand-in for the WindVane hybrid SDK (not served): the answer channel of one JS-bridge call. The
// answer goes back to the page as window.__windvane_cb__(callbackId, succeeded, data), evaluated in
// the web view on the main thread.
package android.taobao.windvane.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

public class WVCallBackContext {
    private final WebView mWebView;
    private final String mCallbackId;

    public WVCallBackContext(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    public WebView getWebview() {
        return mWebView;
    }

    public void success() {
        success("{}");
    }

    public void success(String data) {
        answer(true, data);
    }

    public void error() {
        error("{}");
    }

    public void error(String data) {
        answer(false, data);
    }

    private void answer(boolean succeeded, String data) {
        final String script = "window.__windvane_cb__&&window.__windvane_cb__("
                + JSONObject.quote(mCallbackId == null ? "" : mCallbackId) + "," + succeeded + ","
                + JSONObject.quote(data == null ? "" : data) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
