package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

public class StrUtil {
    /**
     * @return true if the string is not null and not empty
     */
    public static boolean isValidStr(String str) {
        return null != str && !str.isEmpty();
    }

    public static boolean isValidCharSequence(CharSequence str) {
        return null != str && str.length() > 0;
    }
}
