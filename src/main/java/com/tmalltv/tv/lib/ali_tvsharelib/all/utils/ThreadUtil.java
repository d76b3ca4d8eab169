/*
 * True when the caller runs on the main looper's thread.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import android.os.Looper;

public class ThreadUtil {
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
