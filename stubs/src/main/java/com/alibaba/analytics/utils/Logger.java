// Stand-in for the analytics SDK's logger (not served): writes to android.util.Log.
package com.alibaba.analytics.utils;

import android.util.Log;

public class Logger {
    public static void i(String tag, Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) {
            sb.append(m);
        }
        Log.i(tag, sb.toString());
    }
}
