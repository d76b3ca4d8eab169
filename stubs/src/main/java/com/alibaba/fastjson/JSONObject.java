// Stand-in for the maker's fastjson SDK: a JSON object as an ordered Map, with fastjson's
// lenient typed getters (a missing key gives null, or 0/false for the *Value getters).
package com.alibaba.fastjson;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> mMap;

    public JSONObject() {
        // Entries keep insertion order here, whereas fastjson's no-argument JSONObject is backed
        // by an unordered HashMap unless built as ordered, so key order seen with this stub is not
        // promised by the library.
        mMap = new LinkedHashMap<String, Object>();
    }

    public Object get(Object key) {
        return mMap.get(key);
    }

    public String getString(String key) {
        Object value = mMap.get(key);
        return null == value ? null : value.toString();
    }

    public JSONObject getJSONObject(String key) {
        Object value = mMap.get(key);
        if (null == value || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return parseObject((String) value);
        }
        return parseObject(toJSONString(value));
    }

    public JSONArray getJSONArray(String key) {
        Object value = mMap.get(key);
        if (null == value || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            return parseArray((String) value);
        }
        return parseArray(toJSONString(value));
    }

    public int getIntValue(String key) {
        BigDecimal num = number(mMap.get(key));
        return null == num ? 0 : num.intValue();
    }

    private static BigDecimal number(Object value) {
        if (null == value) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String str = value.toString().trim();
        if (str.isEmpty() || "null".equalsIgnoreCase(str)) {
            return null;
        }
        try {
            return new BigDecimal(str);
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + str, e);
        }
    }

    // ---- Map ----

    @Override
    public int size() {
        return mMap.size();
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    @Override
    public Object put(String key, Object value) {
        return mMap.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return mMap.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        mMap.putAll(m);
    }

    @Override
    public void clear() {
        mMap.clear();
    }

    @Override
    public Set<String> keySet() {
        return mMap.keySet();
    }

    @Override
    public Collection<Object> values() {
        return mMap.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return mMap.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || mMap.equals(obj);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }
}
