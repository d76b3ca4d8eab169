/*
 * Writes passport messages to the Android log, under the fixed tag YKLogin.Passport unless a tag
 * is given.
 */
package com.youku.usercenter.passport.util;

import android.util.Log;

/**
 * Log output of the passport module under one tag.
 */
public class Logger {
    private static final String TAG = "YKLogin.Passport";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null", because the log call itself
        // rejects a null message.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
