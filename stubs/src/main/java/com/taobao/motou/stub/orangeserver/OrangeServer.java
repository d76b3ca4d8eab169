// Replacement for the remote configuration service (orange) behind the config SDK, in process:
// serves the groups of a data file, {"<group>": {"<key>": "<value>", ...}, ...}. The file is read
// at each request, so the groups are what the file says at that moment.
// Setting: system property "motou.orange.data" = path of that JSON file; unset, the bundled
// resource /orangeserver/configs.json is used.
package com.taobao.motou.stub.orangeserver;

import com.google.gson.JsonElement;
import com.taobao.motou.stub.catalogue.Catalogue;

import java.util.HashMap;
import java.util.Map;

public final class OrangeServer {

    public static final String PROP_DATA = "motou.orange.data";
    public static final String DEFAULT_RESOURCE = "/orangeserver/configs.json";

    private OrangeServer() {
    }

    /** The keys of the group and their values, or null when the data file has no such group. */
    public static Map<String, String> group(String name) {
        JsonElement group = Catalogue.readJson(PROP_DATA, DEFAULT_RESOURCE).get(name);
        if (null == group || !group.isJsonObject()) {
            return null;
        }
        Map<String, String> configs = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> e : group.getAsJsonObject().entrySet()) {
            configs.put(e.getKey(), e.getValue().getAsString());
        }
        return configs;
    }
}
