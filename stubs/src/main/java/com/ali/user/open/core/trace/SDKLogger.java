// Stand-in for the member SDK (not served): its debug log, to logcat.
package com.ali.user.open.core.trace;

import android.util.Log;

public class SDKLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
