// Stand-in for the WindVane hybrid SDK (not served): the JS bridge of the hybrid web views. Pages call
// window.__windvane__.call(pluginName, action, paramsJson, callbackId); the call runs on the main
// thread in the plugin registered under that name with WVPluginManager (one instance per web view),
// and the plugin answers through WVCallBackContext.
package android.taobao.windvane.jsbridge;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WVJsBridge {
    public static final String JS_NAME = "__windvane__";
    private static final String TAG = "WVJsBridge";

    private final WebView mWebView;
    private final Map<String, WVApiPlugin> mPlugins = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WVJsBridge(WebView webView) {
        mWebView = webView;
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void call(final String plugin, final String action, final String params, final String callbackId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callOnMain(plugin, action, params, callbackId);
            }
        });
    }

    private void callOnMain(String plugin, String action, String params, String callbackId) {
        WVCallBackContext callback = new WVCallBackContext(mWebView, callbackId);
        WVApiPlugin p = mPlugins.get(plugin);
        if (p == null) {
            Class<? extends WVApiPlugin> cls = WVPluginManager.getPluginClass(plugin);
            if (cls == null) {
                Log.w(TAG, "no plugin: " + plugin);
                callback.error();
                return;
            }
            try {
                p = cls.newInstance();
            } catch (Exception e) {
                Log.w(TAG, "create plugin " + plugin + " failed: " + e);
                callback.error();
                return;
            }
            p.initialize(mWebView.getContext(), mWebView);
            mPlugins.put(plugin, p);
        }
        if (!p.execute(action, params, callback)) {
            callback.error();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WVApiPlugin p : mPlugins.values()) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void destroy() {
        for (WVApiPlugin p : mPlugins.values()) {
            p.onDestroy();
        }
        mPlugins.clear();
    }
}
