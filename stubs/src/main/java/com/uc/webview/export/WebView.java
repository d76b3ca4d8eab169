// Stand-in for the UC web core SDK (not served): the UC web view, here the system
// android.webkit.WebView itself. The UC-typed clients are installed through small system clients
// that forward each callback with the UC types (request, response, alert result, SSL handler).
package com.uc.webview.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;

import com.uc.webview.export.extension.UCExtension;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The system core has no UC extension.
     */
    public UCExtension getUCExtension() {
        return null;
    }

    public void setWebViewClient(WebViewClient client) {
        // Only the callbacks that SysViewClient overrides reach the UC client; any other system
        // callback takes the android.webkit.WebViewClient default, even if a UC client subclass
        // declares a method of that name.
        super.setWebViewClient(client == null ? null : new SysViewClient(this, client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client == null ? null : new SysChromeClient(this, client));
    }

    private static class SysViewClient extends android.webkit.WebViewClient {
        private final WebView mView;
        private final WebViewClient mClient;

        SysViewClient(WebView view, WebViewClient client) {
            mView = view;
            mClient = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return mClient.shouldOverrideUrlLoading(mView, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            mClient.onPageStarted(mView, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            mClient.onPageFinished(mView, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                android.webkit.WebResourceRequest request) {
            WebResourceResponse r = mClient.shouldInterceptRequest(mView, new WebResourceRequest(request));
            // toSystem rebuilds the system answer from MIME type, encoding and data only, so no
            // status code, reason phrase or headers reach the system view.
            return r == null ? null : r.toSystem();
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            mClient.onReceivedError(mView, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                android.webkit.WebResourceResponse errorResponse) {
            mClient.onReceivedHttpError(mView, new WebResourceRequest(request), WebResourceResponse.from(errorResponse));
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
            mClient.onReceivedSslError(mView, new SslErrorHandler(handler), error);
        }
    }

    private static class SysChromeClient extends android.webkit.WebChromeClient {
        private final WebView mView;
        private final WebChromeClient mClient;

        SysChromeClient(WebView view, WebChromeClient client) {
            mView = view;
            mClient = client;
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            mClient.onReceivedTitle(mView, title);
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            mClient.onProgressChanged(mView, newProgress);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return mClient.onJsAlert(mView, url, message, new JsResult(result));
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return mClient.onConsoleMessage(consoleMessage);
        }
    }
}
