// Stand-in for the login SDK (not served).
package com.taobao.login4android.qrcode.callback;

public interface ICallback<T> {
    void onSuccess(T result);

    void onFailure(T result);
}
