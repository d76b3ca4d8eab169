package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sign-in page of a Wi-Fi network with a captive portal (PortalWifiChecker opens it): a web view on
 * the network's check page, which the portal answers with its sign-in page.
 */
public class CaptivePortalLoginActivity extends Activity {
    /** The page the portal check uses (PortalLoginCheckTask). */
    private static final String PORTAL_CHECK_URL = "http://client.portal.example/generate_204";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        mWebView.loadUrl(PORTAL_CHECK_URL);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
