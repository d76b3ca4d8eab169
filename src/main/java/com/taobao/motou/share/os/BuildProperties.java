/*
 * Keeps a process-wide, in-memory map of string properties behind a lazily created singleton, with
 * lookups that can fall back to a default value.
 */
package com.taobao.motou.share.os;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BuildProperties {
    private final String TAG = "BuildProperties";

    private Map<String, String> mProperties;

    private BuildProperties() {
        mProperties = new ConcurrentHashMap<>();
    }

    public static BuildProperties getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void put(String key, String value) {
        // Empty or null keys are dropped without notice. Values must be non-null, because
        // ConcurrentHashMap rejects null values.
        if (!TextUtils.isEmpty(key)) {
            mProperties.put(key, value);
        }
    }

    public String get(String key) {
        return mProperties.get(key);
    }

    public String get(String key, String defaultValue) {
        String value = mProperties.get(key);
        // Since null values cannot be stored, null here means the key is absent. For example,
        // get("k", "x") returns "x" until "k" is put.
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    private static class SingletonHolder {
        private static final BuildProperties INSTANCE = new BuildProperties();
    }
}
