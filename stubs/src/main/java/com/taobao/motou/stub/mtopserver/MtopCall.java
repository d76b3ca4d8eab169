// Replacement for the services behind the mtop gateway: one request as a handler sees it.
package com.taobao.motou.stub.mtopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;

public class MtopCall {

    private final String mApi;
    private final String mVersion;
    private final JsonObject mParams;
    private final MtopStore mStore;

    MtopCall(String api, String version, JsonObject params, MtopStore store) {
        mApi = api;
        mVersion = version;
        mParams = params;
        mStore = store;
    }

    public String api() {
        return mApi;
    }

    public String version() {
        return mVersion;
    }

    /** The request's fields as sent (its "data"). */
    public JsonObject params() {
        return mParams;
    }

    /** A field as text ("" when absent or null); objects and arrays give their JSON text. */
    public String param(String name) {
        JsonElement el = mParams.get(name);
        if (null == el || el.isJsonNull()) {
            return "";
        }
        return el.isJsonPrimitive() ? el.getAsString() : el.toString();
    }

    /** A numeric field, or def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            String v = param(name);
            return v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A required field; a missing or empty one is a parameter error. */
    public String requireParam(String name) throws MtopFault {
        String v = param(name);
        if (v.isEmpty()) {
            throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "missing parameter " + name);
        }
        return v;
    }

    public Catalogue catalogue() {
        return Catalogue.get();
    }

    /** What earlier requests stored. */
    public MtopStore store() {
        return mStore;
    }
}
