// Stand-in for the WindVane hybrid SDK (not served): the view client of WVUCWebView (UC types). The
// context may be null (callers build it in field initialisers).
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.WebViewClient;

public class WVUCWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVUCWebViewClient(Context context) {
        mContext = context;
    }
}
