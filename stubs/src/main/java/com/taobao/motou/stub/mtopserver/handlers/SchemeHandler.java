// Replacement for the app-scheme service behind the mtop gateway:
// mtop.youku.dongle.apps.buildSchemes (playUrl = a URL the phone cast that is not a video-site
// video). Finds the catalogue episode the URL belongs to - its page "url" (query ignored), or a
// path segment equal to its "vidStr" as in stream URLs - and answers {"httpStatusCode": "200",
// "model": {android_url, pkg, site, siteName, videoId}}: the site's app package and play scheme
// (with vid=<vidStr> added). A URL of no catalogue episode gets an empty model.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

import java.util.Arrays;
import java.util.List;

public class SchemeHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.apps.buildSchemes";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String playUrl = call.requireParam("playUrl");
        int query = playUrl.indexOf('?');
        String path = query >= 0 ? playUrl.substring(0, query) : playUrl;
        List<String> segments = Arrays.asList(path.split("/"));

        JsonObject model = new JsonObject();
        for (JsonElement p : call.catalogue().programmes()) {
            if (!p.getAsJsonObject().has("sites")) {
                continue;
            }
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("sites")) {
                JsonObject site = s.getAsJsonObject();
                if (!site.has("videos")) {
                    continue;
                }
                for (JsonElement v : site.getAsJsonArray("videos")) {
                    JsonObject video = v.getAsJsonObject();
                    String vid = Catalogue.str(video, "vidStr");
                    if (path.equals(Catalogue.str(video, "url")) || (!vid.isEmpty() && segments.contains(vid))) {
                        fill(model, site, vid);
                        return answer(model);
                    }
                }
            }
        }
        return answer(model);
    }

    private static void fill(JsonObject model, JsonObject site, String vid) {
        JsonObject app = site.has("app") ? site.getAsJsonObject("app") : new JsonObject();
        String scheme = Catalogue.str(site, "playSchemeUrl");
        if (!scheme.isEmpty()) {
            scheme += (scheme.contains("?") ? "&" : "?") + "vid=" + vid;
        }
        model.addProperty("android_url", scheme);
        model.addProperty("pkg", Catalogue.str(app, "pkg"));
        model.addProperty("site", Catalogue.str(site, "siteId"));
        model.addProperty("siteName", Catalogue.str(site, "siteName"));
        model.addProperty("videoId", vid);
    }

    private static JsonObject answer(JsonObject model) {
        JsonObject data = new JsonObject();
        data.addProperty("httpStatusCode", "200");
        data.add("model", model);
        return data;
    }
}
