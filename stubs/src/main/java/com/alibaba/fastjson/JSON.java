// Stand-in for the maker's fastjson SDK: parsing and serialising, handed to Gson.
// Parsed trees are made of JSONObject (objects), JSONArray (arrays), String, Boolean,
// Integer/Long/BigInteger (integral numbers) and BigDecimal (other numbers), like fastjson's.
// Bean (de)serialisation follows Gson's field rules; nulls are left out of the output.
package com.alibaba.fastjson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class JSON {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Object parse(String text) {
        if (null == text || text.trim().isEmpty()) {
            return null;
        }
        try {
            return fromTree(JsonParser.parseString(text));
        } catch (JsonParseException e) {
            throw new JSONException("bad json: " + e.getMessage(), e);
        }
    }

    public static JSONObject parseObject(String text) {
        Object obj = parse(text);
        if (null == obj || obj instanceof JSONObject) {
            return (JSONObject) obj;
        }
        throw new JSONException("not a json object: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseTyped(text, clazz);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parseTyped(text, type.getType());
    }

    public static JSONArray parseArray(String text) {
        Object obj = parse(text);
        if (null == obj || obj instanceof JSONArray) {
            return (JSONArray) obj;
        }
        throw new JSONException("not a json array: " + text);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        JSONArray arr = parseArray(text);
        if (null == arr) {
            return null;
        }
        List<T> list = new ArrayList<T>(arr.size());
        for (Object item : arr) {
            list.add(null == item ? null : GSON.fromJson(toTree(item), clazz));
        }
        return list;
    }

    public static String toJSONString(Object obj) {
        return GSON.toJson(toTree(obj));
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T parseTyped(String text, Type type) {
        if (null == text || text.trim().isEmpty()) {
            return null;
        }
        try {
            return (T) GSON.fromJson(text, type);
        } catch (JsonParseException e) {
            throw new JSONException("bad json: " + e.getMessage(), e);
        }
    }


    static Object fromTree(JsonElement el) {
        if (null == el || el.isJsonNull()) {
            return null;
        }
        if (el.isJsonObject()) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                obj.put(e.getKey(), fromTree(e.getValue()));
            }
            return obj;
        }
        if (el.isJsonArray()) {
            JSONArray arr = new JSONArray();
            for (JsonElement item : el.getAsJsonArray()) {
                arr.add(fromTree(item));
            }
            return arr;
        }
        JsonPrimitive p = el.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String num = p.getAsString();
        if (num.contains(".") || num.contains("e") || num.contains("E")) {
            return new BigDecimal(num);
        }
        BigInteger big = new BigInteger(num);
        if (big.bitLength() < 32) {
            return big.intValue();
        }
        if (big.bitLength() < 64) {
            return big.longValue();
        }
        return big;
    }

    static JsonElement toTree(Object obj) {
        if (null == obj) {
            return JsonNull.INSTANCE;
        }
        if (obj instanceof JsonElement) {
            return (JsonElement) obj;
        }
        if (obj instanceof Map) {
            JsonObject jo = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                if (null != e.getValue()) {
                    jo.add(String.valueOf(e.getKey()), toTree(e.getValue()));
                }
            }
            return jo;
        }
        if (obj instanceof Collection) {
            JsonArray ja = new JsonArray();
            for (Object item : (Collection<?>) obj) {
                ja.add(toTree(item));
            }
            return ja;
        }
        if (obj.getClass().isArray() && !obj.getClass().getComponentType().isPrimitive()) {
            JsonArray ja = new JsonArray();
            for (int i = 0; i < Array.getLength(obj); i++) {
                ja.add(toTree(Array.get(obj, i)));
            }
            return ja;
        }
        // A java.util.Date reaching this line is written in Gson's default date-string format,
        // unlike fastjson, which writes a Date as epoch milliseconds by default.
        return GSON.toJsonTree(obj);
    }
}
