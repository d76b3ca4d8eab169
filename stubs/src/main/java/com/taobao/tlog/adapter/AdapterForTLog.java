// Stand-in for the remote log SDK (TLog, not served): log lines go to logcat.
package com.taobao.tlog.adapter;

import android.util.Log;

public class AdapterForTLog {
    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
