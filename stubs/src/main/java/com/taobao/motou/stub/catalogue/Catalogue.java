// Replacement data for the services behind the mtop gateway and the video-info (UPS) service:
// the catalogue they compute their answers from (programmes with their sites and episodes,
// categories, hot words, app features, H5 sites, app-update info, stream settings).
// Setting: system property "motou.catalogue" = path of a JSON file; unset, the bundled resource
// /mtopserver/catalogue.json is used. Read once per process; reload() reads it again.
package com.taobao.motou.stub.catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public final class Catalogue {

    public static final String PROP_PATH = "motou.catalogue";
    public static final String DEFAULT_RESOURCE = "/mtopserver/catalogue.json";

    private static Catalogue sInst;

    private final JsonObject mRoot;

    private Catalogue(JsonObject root) {
        mRoot = root;
    }

    public static synchronized Catalogue get() {
        if (null == sInst) {
            sInst = load();
        }
        return sInst;
    }

    public static synchronized void reload() {
        sInst = load();
    }

    private static Catalogue load() {
        return new Catalogue(readJson(PROP_PATH, DEFAULT_RESOURCE));
    }

    /**
     * The JSON object of the file named by the system property prop, or, when it is unset, of the
     * bundled resource (the replacement services' data files).
     */
    public static JsonObject readJson(String prop, String resource) {
        String path = System.getProperty(prop);
        try (InputStream in = (null == path || path.isEmpty())
                ? Catalogue.class.getResourceAsStream(resource)
                : new FileInputStream(new File(path))) {
            if (null == in) {
                throw new IllegalStateException("data resource missing: " + resource);
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + path, e);
        }
    }

    /** A copy of a top-level array (e.g. "categories", "hotWords", "features", "h5Sites"), empty if absent. */
    public JsonArray array(String key) {
        JsonElement el = mRoot.get(key);
        return null != el && el.isJsonArray() ? el.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** A copy of a top-level object (e.g. "appUpdate", "ups"), empty if absent. */
    public JsonObject object(String key) {
        JsonElement el = mRoot.get(key);
        return null != el && el.isJsonObject() ? el.getAsJsonObject().deepCopy() : new JsonObject();
    }

    /** Copies of all programmes. */
    public JsonArray programmes() {
        return array("programmes");
    }

    /** A copy of the programme with this showId, or null. */
    public JsonObject programmeByShowId(String showId) {
        for (JsonElement p : mRoot.getAsJsonArray("programmes")) {
            if (str(p.getAsJsonObject(), "showId").equals(showId)) {
                return p.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** A copy of the programme one of whose episodes (on any site) has this vidStr, or null. */
    public JsonObject programmeByVid(String vid) {
        for (JsonElement p : mRoot.getAsJsonArray("programmes")) {
            if (null != findVideo(p.getAsJsonObject(), vid)) {
                return p.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The episode with this vidStr inside a programme, or null. */
    public static JsonObject findVideo(JsonObject programme, String vid) {
        JsonArray sites = programme.getAsJsonArray("sites");
        if (null == sites || null == vid) {
            return null;
        }
        for (JsonElement s : sites) {
            JsonArray videos = s.getAsJsonObject().getAsJsonArray("videos");
            if (null == videos) {
                continue;
            }
            for (JsonElement v : videos) {
                if (vid.equals(str(v.getAsJsonObject(), "vidStr"))) {
                    return v.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public static String str(JsonObject obj, String key) {
        JsonElement el = obj.get(key);
        return null == el || el.isJsonNull() ? "" : el.getAsString();
    }
}
