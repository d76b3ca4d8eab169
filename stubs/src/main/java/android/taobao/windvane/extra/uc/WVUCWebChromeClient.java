// Stand-in for the WindVane hybrid SDK (not served): the chrome client of WVUCWebView (UC types).
package android.taobao.windvane.extra.uc;

import com.uc.webview.export.WebChromeClient;

public class WVUCWebChromeClient extends WebChromeClient {
}
