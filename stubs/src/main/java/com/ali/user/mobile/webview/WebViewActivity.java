// Stand-in for the login SDK (not served): the SDK's web page screen (UC web view) for account
// pages; the url comes in the "UrlKey" extra. Pages override overrideUrlLoading to catch the
// bridge urls the pages answer with.
package com.ali.user.mobile.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;

public class WebViewActivity extends Activity {
    protected UrlHelper urlHelper = new UrlHelper();
    protected WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(HtmlActivity.EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrlLoading(view, url);
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(url);
    }

    /**
     * True when the url was handled here instead of loading it.
     */
    protected boolean overrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
