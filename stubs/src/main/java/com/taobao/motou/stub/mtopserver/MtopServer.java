// Replacement for the mtop gateway and the services behind it, in process: the mtop SDK
// stand-in (mtopsdk.mtop.intf.Mtop) hands it each request (API name, version, data JSON); a
// handler registered for the API name computes the answer from the catalogue
// (com.taobao.motou.stub.catalogue.Catalogue) and from what earlier requests stored. An API no
// handler answers gets FAIL_SYS_API_NOT_FOUNDED, as the gateway answers an unknown API.
// Handlers are found with java.util.ServiceLoader (see MtopApiHandler); tests may register more.
package com.taobao.motou.stub.mtopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.taobao.motou.stub.catalogue.Catalogue;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public final class MtopServer {

    public static final String RET_SUCCESS = "SUCCESS";
    public static final String RET_API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUNDED";
    public static final String RET_INNER_FAULT = "FAIL_SYS_SERVICE_INNER_FAULT";

    private static MtopServer sInst;

    private final Map<String, MtopApiHandler> mHandlers = new HashMap<String, MtopApiHandler>();
    private final MtopStore mStore = new MtopStore();

    private MtopServer() {
        for (MtopApiHandler h : ServiceLoader.load(MtopApiHandler.class, MtopServer.class.getClassLoader())) {
            register(h);
        }
    }

    public static synchronized MtopServer get() {
        if (null == sInst) {
            sInst = new MtopServer();
        }
        return sInst;
    }

    /** Forgets stored state and extra handlers, and reads the catalogue again. */
    public static synchronized void reset() {
        sInst = null;
        Catalogue.reload();
    }

    public synchronized void register(MtopApiHandler handler) {
        for (String api : handler.apiNames()) {
            mHandlers.put(api, handler);
        }
    }

    public MtopStore store() {
        return mStore;
    }

    /** Answers one request; never throws. */
    public Answer handle(String api, String version, String data) {
        MtopApiHandler handler;
        synchronized (this) {
            handler = mHandlers.get(api);
        }
        if (null == handler) {
            return new Answer(api, version, RET_API_NOT_FOUND, "API不存在", null);
        }
        try {
            JsonObject params = parseParams(data);
            JsonElement result = handler.handle(new MtopCall(api, version, params, mStore));
            return new Answer(api, version, RET_SUCCESS, "调用成功", null == result ? new JsonObject() : result);
        } catch (MtopFault f) {
            return new Answer(api, version, f.retCode(), f.retMsg(), null);
        } catch (RuntimeException e) {
            return new Answer(api, version, RET_INNER_FAULT, "服务竟然出错了: " + e, null);
        }
    }

    private static JsonObject parseParams(String data) throws MtopFault {
        if (null == data || data.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement el = JsonParser.parseString(data);
            if (!el.isJsonObject()) {
                throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "data is not a json object");
            }
            return el.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "bad data json");
        }
    }

    /** An answer in the gateway's envelope: {"api", "v", "ret": ["CODE::msg"], "data"}. */
    public static final class Answer {
        public final String api;
        public final String version;
        public final String retCode;
        public final String retMsg;
        public final JsonElement data;

        Answer(String api, String version, String retCode, String retMsg, JsonElement data) {
            this.api = api;
            this.version = version;
            this.retCode = retCode;
            this.retMsg = retMsg;
            this.data = data;
        }

        public String toEnvelope() {
            JsonObject env = new JsonObject();
            env.addProperty("api", api);
            env.addProperty("v", version);
            com.google.gson.JsonArray ret = new com.google.gson.JsonArray();
            ret.add(retCode + "::" + retMsg);
            env.add("ret", ret);
            env.add("data", null == data ? new JsonObject() : data);
            return env.toString();
        }
    }
}
