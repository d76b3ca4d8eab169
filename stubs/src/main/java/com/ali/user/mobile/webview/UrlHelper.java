// Stand-in for the login SDK (not served): recognises the bridge urls the account pages use to
// answer the app (scheme "havana" or a "bridge" host).
package com.ali.user.mobile.webview;

import android.net.Uri;

public class UrlHelper {
    public boolean checkWebviewBridge(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "havana".equals(uri.getScheme()) || "bridge".equals(uri.getHost());
    }
}
