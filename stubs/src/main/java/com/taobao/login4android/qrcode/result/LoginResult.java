// Stand-in for the login SDK (not served): how a QR code login ended.
package com.taobao.login4android.qrcode.result;

public class LoginResult {
    private final int mResultCode;
    private final String mResultMsg;
    private final String mActionType;
    private final String mUrl;

    public LoginResult(int resultCode, String resultMsg, String actionType, String url) {
        mResultCode = resultCode;
        mResultMsg = resultMsg;
        mActionType = actionType;
        mUrl = url;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    /**
     * "H5" when the login goes on in a web page (getUrl).
     */
    public String getActionType() {
        return mActionType;
    }

    public String getUrl() {
        return mUrl;
    }
}
