// Replacement for the H5-cast site-config service behind the mtop gateway:
// mtop.youku.dongle.apps.siteConfigs (url = a host key such as "huya.com", or "*" for any site;
// osType, configVersion and debug are sent too). Answers {"model": {"site", "siteConfigs":
// [{"configKey", "content", "domains"}]}} from the catalogue's "h5CastSites" entries whose
// "domains" contain the host key: {"site", "domains", "configs": [{"configKey", "content"}]}
// (configKey root.js, main.js, control.js, wrapper.js, playing-control-tpl.html or
// controlHtmlVariables). A host with no entry gets an empty list (the app then uses its bundled
// scripts).
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class H5CastSiteHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.apps.siteConfigs";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String host = call.requireParam("url");
        JsonObject model = new JsonObject();
        JsonArray siteConfigs = new JsonArray();
        for (JsonElement el : call.catalogue().array("h5CastSites")) {
            JsonObject site = el.getAsJsonObject();
            String domains = Catalogue.str(site, "domains");
            if (!domains.contains(host)) {
                continue;
            }
            model.addProperty("site", Catalogue.str(site, "site"));
            JsonArray configs = site.has("configs") ? site.getAsJsonArray("configs") : new JsonArray();
            for (JsonElement c : configs) {
                JsonObject config = c.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.addProperty("configKey", Catalogue.str(config, "configKey"));
                out.addProperty("content", Catalogue.str(config, "content"));
                out.addProperty("domains", domains);
                siteConfigs.add(out);
            }
            break;
        }
        model.add("siteConfigs", siteConfigs);
        JsonObject data = new JsonObject();
        data.add("model", model);
        return data;
    }
}
