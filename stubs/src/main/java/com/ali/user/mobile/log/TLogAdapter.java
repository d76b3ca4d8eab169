// Stand-in for the login SDK (not served): the SDK's log output, to logcat.
package com.ali.user.mobile.log;

import android.util.Log;

public class TLogAdapter {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
