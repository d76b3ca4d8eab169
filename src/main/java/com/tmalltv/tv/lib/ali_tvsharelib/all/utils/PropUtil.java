package com.tmalltv.tv.lib.ali_tvsharelib.all.utils;

import java.util.Properties;

public class PropUtil {
    /**
     * Puts the key/value pairs into prop; pairs whose value is null are left out.
     * @return prop
     */
    public static Properties get(Properties prop, String... kv) {
        AssertEx.logic(null != prop);
        AssertEx.logic("key/value pairs expected", 0 == kv.length % 2);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (null != kv[i] && null != kv[i + 1]) {
                prop.setProperty(kv[i], kv[i + 1]);
            }
        }
        return prop;
    }

    /**
     * Copies all entries of src into dst.
     */
    public static void mergeProp(Properties dst, Properties src) {
        AssertEx.logic(null != dst);
        if (null != src) {
            dst.putAll(src);
        }
    }
}
