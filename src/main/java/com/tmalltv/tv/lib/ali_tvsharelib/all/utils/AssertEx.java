package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

/**
 * Logic assertions. A failed assertion is logged with its stack; it throws only while crashing is allowed
 * (the default).
 */
public class AssertEx {
    private static final String TAG = "AssertEx";
    private static boolean mAllowCrash = true;

    public static void setAllowCrash(boolean allowCrash) {
        mAllowCrash = allowCrash;
    }

    public static void logic(boolean condition) {
        logic("", condition);
    }

    public static void logic(String msg, boolean condition) {
        if (condition) {
            return;
        }
        AssertionError err = new AssertionError("logic assert failed: " + msg);
        LogEx.e(TAG, err);
        if (mAllowCrash) {
            throw err;
        }
    }

    /**
     * Asserts that the array is empty, e.g. that all listeners were unregistered before a close.
     */
    public static void checkEmptyArr(Object[] arr, String desc) {
        if (null == arr || 0 == arr.length) {
            return;
        }
        StringBuilder sb = new StringBuilder(desc).append(" not empty:");
        for (Object obj : arr) {
            sb.append(' ').append(obj);
        }
        logic(sb.toString(), false);
    }
}
