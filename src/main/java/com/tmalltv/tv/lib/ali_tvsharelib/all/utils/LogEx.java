package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.util.Log;

/**
 * Logging with a common tag prefix. Works before init (then without prefix).
 */
public class LogEx {
    private static String mPrefix = "";

    /**
     * @param prefix put before every tag, e.g. the app's short name
     */
    public static void init(String prefix) {
        mPrefix = StrUtil.isValidStr(prefix) ? prefix + "." : "";
    }

    /**
     * Tag of an object: its class name and identity hash.
     */
    public static String tag(Object obj) {
        if (null == obj) {
            return "null";
        }
        return obj.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }

    public static void d(String tag, String msg) {
        Log.d(fullTag(tag), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(fullTag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(fullTag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(fullTag(tag), String.valueOf(msg));
    }

    public static void w(String tag, Throwable e) {
        Log.w(fullTag(tag), String.valueOf(e), e);
    }

    public static void e(String tag, Throwable e) {
        Log.e(fullTag(tag), String.valueOf(e), e);
    }

    private static String fullTag(String tag) {
        return mPrefix + (null != tag ? tag : "");
    }
}
