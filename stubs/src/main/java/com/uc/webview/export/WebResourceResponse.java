// Stand-in for the UC web core SDK (not served): a resource answer given to or reported by the web
// view; converted to and from android.webkit.WebResourceResponse for the system web view underneath.
package com.uc.webview.export;

import java.io.InputStream;

public class WebResourceResponse {
    private final String mMimeType;
    private final String mEncoding;
    private final InputStream mData;
    private int mStatusCode;
    private String mReasonPhrase;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mData = data;
    }

    static WebResourceResponse from(android.webkit.WebResourceResponse r) {
        if (r == null) {
            return null;
        }
        WebResourceResponse ret = new WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getData());
        ret.mStatusCode = r.getStatusCode();
        ret.mReasonPhrase = r.getReasonPhrase();
        return ret;
    }

    android.webkit.WebResourceResponse toSystem() {
        return new android.webkit.WebResourceResponse(mMimeType, mEncoding, mData);
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public InputStream getData() {
        return mData;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }
}
