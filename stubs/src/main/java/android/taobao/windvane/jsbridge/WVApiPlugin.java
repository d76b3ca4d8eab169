// Stand-in for the WindVane hybrid SDK (not served): base of a JS-bridge plugin. WVJsBridge creates
// one instance per web view and plugin name and hands it each call from the page.
package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

public abstract class WVApiPlugin {
    protected Context mContext;
    protected WebView mWebView;

    public void initialize(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    /**
     * Returns false when the plugin does not know the action; the bridge then answers the page's
     * error callback.
     */
    public abstract boolean execute(String action, String params, WVCallBackContext callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
