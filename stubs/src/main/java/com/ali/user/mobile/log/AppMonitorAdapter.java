// Stand-in for the login SDK's monitoring (not served): counts are only logged.
package com.ali.user.mobile.log;

import android.util.Log;

public class AppMonitorAdapter {
    private static final String TAG = "login.Monitor";

    public static void commitSuccess(String module, String point) {
        Log.d(TAG, module + "/" + point + " ok");
    }

    public static void commitFail(String module, String point, String errorCode, String errorMsg) {
        Log.d(TAG, module + "/" + point + " fail " + errorCode + " " + errorMsg);
    }
}
