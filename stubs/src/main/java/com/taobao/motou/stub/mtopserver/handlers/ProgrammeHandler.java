// Replacement for the programme service behind the mtop gateway:
// mtop.youku.dongle.video.get (id = showId) and mtop.youku.dongle.video.getByVideoId (id = an
// episode's vidStr), both with siteIds (comma list; "-1" or empty = every site). Answers
// {"httpStatusCode": "200", "model": programme} with only the asked sites; an unknown id is a
// business error.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

import java.util.Arrays;
import java.util.List;

public class ProgrammeHandler implements MtopApiHandler {

    public static final String API_BY_SHOW = "mtop.youku.dongle.video.get";
    public static final String API_BY_VID = "mtop.youku.dongle.video.getByVideoId";

    @Override
    public String[] apiNames() {
        return new String[]{API_BY_SHOW, API_BY_VID};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String id = call.requireParam("id");
        JsonObject programme = API_BY_SHOW.equals(call.api())
                ? call.catalogue().programmeByShowId(id)
                : call.catalogue().programmeByVid(id);
        if (null == programme) {
            throw new MtopFault("FAIL_BIZ_NO_PROGRAMME", "no programme for " + id);
        }
        keepSites(programme, call.param("siteIds"));

        JsonObject data = new JsonObject();
        data.addProperty("httpStatusCode", "200");
        data.add("model", programme);
        return data;
    }

    /** Drops the sites not in siteIds. */
    static void keepSites(JsonObject programme, String siteIds) {
        if (siteIds.isEmpty() || "-1".equals(siteIds.trim()) || !programme.has("sites")) {
            return;
        }
        List<String> wanted = Arrays.asList(siteIds.replace(" ", "").split(","));
        JsonArray kept = new JsonArray();
        for (JsonElement site : programme.getAsJsonArray("sites")) {
            if (wanted.contains(Catalogue.str(site.getAsJsonObject(), "siteId"))) {
                kept.add(site);
            }
        }
        programme.add("sites", kept);
    }
}
