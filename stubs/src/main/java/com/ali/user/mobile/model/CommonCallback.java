// Stand-in for the login SDK (not served).
package com.ali.user.mobile.model;

public interface CommonCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
