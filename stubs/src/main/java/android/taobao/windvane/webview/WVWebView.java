// Stand-in for the WindVane hybrid SDK (not served): the hybrid web view, here android.webkit.WebView
// with the JS bridge (WVJsBridge, window.__windvane__) that runs the registered plugins.
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.webkit.WebView;

public class WVWebView extends WebView {
    private final WVJsBridge mBridge;

    public WVWebView(Context context) {
        super(context);
        mBridge = new WVJsBridge(this);
        addJavascriptInterface(mBridge, WVJsBridge.JS_NAME);
    }

    public void evaluateJavascript(String script) {
        evaluateJavascript(script, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        mBridge.destroy();
        super.destroy();
    }
}
