package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import java.lang.reflect.Array;

public class ArrUtil {
    /**
     * Copies the elements into a new array of the given element type.
     * @return the new array, or null if arr is null or holds an element of another type
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] safeConvertArr(Object[] arr, Class<T> cls) {
        if (null == arr) {
            return null;
        }
        T[] ret = (T[]) Array.newInstance(cls, arr.length);
        for (int i = 0; i < arr.length; i++) {
            if (null != arr[i] && !cls.isInstance(arr[i])) {
                LogEx.w("ArrUtil", "not a " + cls.getName() + ": " + arr[i].getClass().getName());
                return null;
            }
            ret[i] = (T) arr[i];
        }
        return ret;
    }
}
