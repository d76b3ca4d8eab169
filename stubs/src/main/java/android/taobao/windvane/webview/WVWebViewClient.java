// Stand-in for the WindVane hybrid SDK (not served): the view client of WVWebView, the system
// android.webkit.WebViewClient. The context may be null (callers build it in field initialisers).
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebViewClient;

public class WVWebViewClient extends WebViewClient {
    protected Context mContext;

    public WVWebViewClient(Context context) {
        mContext = context;
    }
}
