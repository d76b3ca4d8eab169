// Stand-in for the UC web core SDK (not served): browser-chrome callbacks with UC types. WebView
// installs a small android.webkit.WebChromeClient that forwards the system callbacks here. Defaults
// follow android.webkit.WebChromeClient.
package com.uc.webview.export;

import android.webkit.ConsoleMessage;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }
}
