// Stand-in for the UC web core SDK (not served): a resource request seen by WebViewClient, read from
// the android.webkit.WebResourceRequest of the system web view underneath.
package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

public class WebResourceRequest {
    private final Uri mUrl;
    private final boolean mForMainFrame;
    private final String mMethod;
    private final Map<String, String> mHeaders;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        mUrl = request.getUrl();
        mForMainFrame = request.isForMainFrame();
        mMethod = request.getMethod();
        mHeaders = request.getRequestHeaders();
    }

    public Uri getUrl() {
        return mUrl;
    }

    public boolean isForMainFrame() {
        return mForMainFrame;
    }

    public String getMethod() {
        return mMethod;
    }

    public Map<String, String> getRequestHeaders() {
        return mHeaders;
    }
}
