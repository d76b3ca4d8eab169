// Stand-in for the WindVane hybrid SDK (not served): the hybrid web view on the UC core, here the UC
// stand-in (android.webkit.WebView) with the JS bridge (WVJsBridge, window.__windvane__) that runs
// the registered plugins.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVJsBridge;

import com.uc.webview.export.WebView;

public class WVUCWebView extends WebView {
    private final WVJsBridge mBridge;
    private boolean mDestroyed;

    public WVUCWebView(Context context) {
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

    public boolean isDestroied() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mBridge.destroy();
        super.destroy();
    }
}
