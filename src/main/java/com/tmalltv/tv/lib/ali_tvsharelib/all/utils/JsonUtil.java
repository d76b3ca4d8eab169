package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson mGson = new Gson();

    /**
     * @return the parsed object, or null if json is empty or not valid for the class
     */
    public static <T> T safeParseObject(String json, Class<T> cls) {
        if (!StrUtil.isValidStr(json)) {
            return null;
        }
        try {
            return mGson.fromJson(json, cls);
        } catch (Exception e) {
            LogEx.w("JsonUtil", "parse " + cls.getName() + " failed: " + e);
            return null;
        }
    }
}
