// Stand-in for the member SDK (not served).
package com.ali.user.open.tbauth.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
