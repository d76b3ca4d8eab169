// Replacement for the services behind the mtop gateway: server-side state kept between requests
// (e.g. the cloud play history a publish request stores and a query reads), per process.
package com.taobao.motou.stub.mtopserver;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class MtopStore {

    private final Map<String, JsonElement> mValues = new HashMap<String, JsonElement>();

    /** A copy of the value stored under key, or null. */
    public synchronized JsonElement get(String key) {
        JsonElement v = mValues.get(key);
        return null == v ? null : v.deepCopy();
    }

    public synchronized void put(String key, JsonElement value) {
        mValues.put(key, value.deepCopy());
    }

    public synchronized void remove(String key) {
        mValues.remove(key);
    }

    synchronized void clear() {
        mValues.clear();
    }
}
