// Stand-in for the verification SDK (not served).
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {
    void onNotifyBackPressed();

    void onResult(int result, Map<String, String> extras);
}
