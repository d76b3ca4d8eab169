// Stand-in for the login SDK (not served): result of asking the carrier for a login token.
package com.ali.user.mobile.model;

public interface NumAuthTokenCallback {
    void onGetAuthTokenSuccess(String token);

    void onGetAuthTokenFail(int errorCode, String errorDesc);
}
