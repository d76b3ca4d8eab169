// Stand-in for the login SDK (not served).
package com.ali.user.mobile.model;

import java.util.Map;

public interface CommonDataCallback {
    void onSuccess(Map<String, String> data);

    void onFail(int code, String msg);
}
