/*
 * Thin wrappers over android.util.Log that pass the tag and message through unchanged, with no
 * prefix and no level filtering.
 */
package com.youku.dlnadmc;

import android.util.Log;

/**
 * Logging of the DLNA control point.
 */
public class MTLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
