// Replacement for the cloud play-history service behind the mtop gateway:
// - mtop.youku.dongle.video.playlog.publish: one record (videoId, playUrl, hd, seconds, point,
//   showId, site, showVideoType, category, name, publishTime in ms, lang, deviceId, pageUrl,
//   pageType, extra), kept under the device deviceId;
// - mtop.youku.dongle.video.playlog.batchPublish: data = JSON array of records of the same
//   fields plus userId; a record with a userId other than "0" is kept under that user, else
//   under its deviceId;
// - mtop.youku.dongle.video.playlog (deviceId, uid, page, pageSize): answers {"httpStatusCode",
//   "model": [{entityId, entityType "DEVICE_ID" or "YK_USER", total, playLogList}]}, one entity
//   for each non-empty id, its records newest first, publishTime as "yyyy-MM-dd HH:mm:ss";
// - mtop.youku.dongle.video.playlog.batchDelete: data = JSON array of {id, ...}; deletes the
//   records with those ids.
// A record keeps one row per owner and video (videoId, else pageUrl, else playUrl): a new
// publish of the same video replaces the row's fields and keeps its id.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;
import com.taobao.motou.stub.mtopserver.MtopStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PlayLogHandler implements MtopApiHandler {

    public static final String API_PUBLISH = "mtop.youku.dongle.video.playlog.publish";
    public static final String API_BATCH_PUBLISH = "mtop.youku.dongle.video.playlog.batchPublish";
    public static final String API_QUERY = "mtop.youku.dongle.video.playlog";
    public static final String API_BATCH_DELETE = "mtop.youku.dongle.video.playlog.batchDelete";

    public static final String TYPE_DEVICE = "DEVICE_ID";
    public static final String TYPE_USER = "YK_USER";

    /** Store key of the records: {"nextId": n, "records": [record + "entityType", "entityId", "publishMs"]}. */
    private static final String STORE_KEY = "playlog";

    private static final String[] TEXT_FIELDS = {"videoId", "showId", "name", "playUrl", "hd", "seconds",
            "point", "site", "showVideoType", "category", "pageType", "pageUrl", "extra"};

    @Override
    public String[] apiNames() {
        return new String[]{API_PUBLISH, API_BATCH_PUBLISH, API_QUERY, API_BATCH_DELETE};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        synchronized (PlayLogHandler.class) {
            JsonObject state = state(call.store());
            if (API_PUBLISH.equals(call.api())) {
                publish(state, call.params(), TYPE_DEVICE, call.requireParam("deviceId"));
            } else if (API_BATCH_PUBLISH.equals(call.api())) {
                for (JsonElement el : dataArray(call)) {
                    JsonObject rec = el.getAsJsonObject();
                    String userId = Catalogue.str(rec, "userId");
                    if (!userId.isEmpty() && !"0".equals(userId)) {
                        publish(state, rec, TYPE_USER, userId);
                    } else if (!Catalogue.str(rec, "deviceId").isEmpty()) {
                        publish(state, rec, TYPE_DEVICE, Catalogue.str(rec, "deviceId"));
                    }
                }
            } else if (API_BATCH_DELETE.equals(call.api())) {
                List<String> ids = new ArrayList<String>();
                for (JsonElement el : dataArray(call)) {
                    ids.add(Catalogue.str(el.getAsJsonObject(), "id"));
                }
                JsonArray kept = new JsonArray();
                for (JsonElement el : state.getAsJsonArray("records")) {
                    if (!ids.contains(Catalogue.str(el.getAsJsonObject(), "id"))) {
                        kept.add(el);
                    }
                }
                state.add("records", kept);
            } else {
                return query(state, call);
            }
            call.store().put(STORE_KEY, state);
            JsonObject data = new JsonObject();
            data.addProperty("httpStatusCode", "200");
            return data;
        }
    }

    private static JsonObject state(MtopStore store) {
        JsonElement el = store.get(STORE_KEY);
        if (null != el) {
            return el.getAsJsonObject();
        }
        JsonObject state = new JsonObject();
        state.addProperty("nextId", 1);
        state.add("records", new JsonArray());
        return state;
    }

    private static JsonArray dataArray(MtopCall call) throws MtopFault {
        try {
            JsonElement el = JsonParser.parseString(call.requireParam("data"));
            if (el.isJsonArray()) {
                return el.getAsJsonArray();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "data is not a json array");
    }

    private static String videoOf(JsonObject rec) {
        for (String key : new String[]{"videoId", "pageUrl", "playUrl"}) {
            if (!Catalogue.str(rec, key).isEmpty()) {
                return Catalogue.str(rec, key);
            }
        }
        return "";
    }

    private static void publish(JsonObject state, JsonObject in, String entityType, String entityId) {
        String video = videoOf(in);
        JsonObject row = null;
        for (JsonElement el : state.getAsJsonArray("records")) {
            JsonObject r = el.getAsJsonObject();
            if (entityType.equals(Catalogue.str(r, "entityType")) && entityId.equals(Catalogue.str(r, "entityId"))
                    && video.equals(Catalogue.str(r, "videoUniqueKey"))) {
                row = r;
                break;
            }
        }
        if (null == row) {
            row = new JsonObject();
            int id = state.get("nextId").getAsInt();
            state.addProperty("nextId", id + 1);
            row.addProperty("id", String.valueOf(id));
            row.addProperty("entityType", entityType);
            row.addProperty("entityId", entityId);
            row.addProperty("videoUniqueKey", video);
            state.getAsJsonArray("records").add(row);
        }
        for (String key : TEXT_FIELDS) {
            row.addProperty(key, Catalogue.str(in, key));
        }
        row.addProperty("lang", intOf(in, "lang"));
        long ms;
        try {
            ms = Long.parseLong(Catalogue.str(in, "publishTime"));
        } catch (NumberFormatException e) {
            ms = System.currentTimeMillis();
        }
        row.addProperty("publishMs", ms);
    }

    private static int intOf(JsonObject rec, String key) {
        try {
            return Integer.parseInt(Catalogue.str(rec, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject query(JsonObject state, MtopCall call) {
        int page = Math.max(1, call.intParam("page", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 50));
        JsonArray model = new JsonArray();
        String[][] entities = {{TYPE_DEVICE, call.param("deviceId")}, {TYPE_USER, call.param("uid")}};
        for (String[] entity : entities) {
            if (entity[1].isEmpty()) {
                continue;
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement el : state.getAsJsonArray("records")) {
                JsonObject r = el.getAsJsonObject();
                if (entity[0].equals(Catalogue.str(r, "entityType")) && entity[1].equals(Catalogue.str(r, "entityId"))) {
                    rows.add(r);
                }
            }
            Collections.sort(rows, (a, b) -> Long.compare(b.get("publishMs").getAsLong(), a.get("publishMs").getAsLong()));
            JsonArray list = new JsonArray();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = (page - 1) * pageSize; i < rows.size() && i < page * pageSize; i++) {
                JsonObject r = rows.get(i);
                JsonObject out = new JsonObject();
                out.addProperty("id", Catalogue.str(r, "id"));
                out.addProperty("videoUniqueKey", Catalogue.str(r, "videoUniqueKey"));
                for (String key : TEXT_FIELDS) {
                    out.addProperty(key, Catalogue.str(r, key));
                }
                out.addProperty("lang", r.get("lang").getAsInt());
                out.addProperty("publishTime", format.format(new Date(r.get("publishMs").getAsLong())));
                list.add(out);
            }
            JsonObject h = new JsonObject();
            h.addProperty("entityId", entity[1]);
            h.addProperty("entityType", entity[0]);
            h.addProperty("total", String.valueOf(rows.size()));
            h.add("playLogList", list);
            model.add(h);
        }
        JsonObject data = new JsonObject();
        data.addProperty("httpStatusCode", "200");
        data.add("model", model);
        return data;
    }
}
