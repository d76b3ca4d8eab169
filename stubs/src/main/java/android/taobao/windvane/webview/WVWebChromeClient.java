// Stand-in for the WindVane hybrid SDK (not served): the chrome client of WVWebView, the system
// android.webkit.WebChromeClient.
package android.taobao.windvane.webview;

import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
}
