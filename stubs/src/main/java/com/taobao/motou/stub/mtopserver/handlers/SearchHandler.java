// Replacement for the video search service behind the mtop gateway:
// mtop.youku.dongle.video.search (name = the keyword; page from 1; pageSize, 10 when absent;
// siteIds = comma list, "-1" or empty = every site). A programme matches when its title or the
// name of one of its performers, directors or hosts contains the keyword (letters compared
// without case); the site filter drops the other sites and the programmes left with none.
// Answers {"httpStatusCode": "200", "model": {"total", "navList": [{name, ids: [cateId]}] (the
// categories of all matches, in catalogue order), "programmeList": [programme] (the asked page,
// in catalogue order)}}; a page past the end has an empty list.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.video.search";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String keyword = call.requireParam("name").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, call.intParam("page", 1));
        int pageSize = call.intParam("pageSize", 10);
        if (pageSize <= 0) {
            throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "bad pageSize " + pageSize);
        }
        String siteIds = call.param("siteIds");

        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (JsonElement p : call.catalogue().programmes()) {
            JsonObject programme = p.getAsJsonObject();
            if (!matches(programme, keyword)) {
                continue;
            }
            ProgrammeHandler.keepSites(programme, siteIds);
            if (!programme.has("sites") || 0 == programme.getAsJsonArray("sites").size()) {
                continue;
            }
            matches.add(programme);
        }

        JsonArray programmeList = new JsonArray();
        for (int i = (page - 1) * pageSize; i < matches.size() && i < page * pageSize; i++) {
            programmeList.add(matches.get(i));
        }

        JsonObject model = new JsonObject();
        model.addProperty("total", String.valueOf(matches.size()));
        model.add("navList", navList(call.catalogue(), matches));
        model.add("programmeList", programmeList);
        JsonObject data = new JsonObject();
        data.addProperty("httpStatusCode", "200");
        data.add("model", model);
        return data;
    }

    /** Whether the title or a person's name contains the keyword (given in lower case). */
    static boolean matches(JsonObject programme, String keyword) {
        if (Catalogue.str(programme, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
            return true;
        }
        for (String people : new String[]{"performers", "directors", "hosts"}) {
            if (!programme.has(people)) {
                continue;
            }
            for (JsonElement person : programme.getAsJsonArray(people)) {
                if (Catalogue.str(person.getAsJsonObject(), "name").toLowerCase(Locale.ROOT).contains(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonArray navList(Catalogue cat, List<JsonObject> matches) {
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (JsonElement c : cat.array("categories")) {
            names.put(Catalogue.str(c.getAsJsonObject(), "id"), Catalogue.str(c.getAsJsonObject(), "name"));
        }
        Map<String, String> seen = new LinkedHashMap<String, String>();
        for (JsonObject programme : matches) {
            String cateId = Catalogue.str(programme, "cateId");
            if (names.containsKey(cateId) && !seen.containsKey(cateId)) {
                seen.put(cateId, names.get(cateId));
            }
        }
        JsonArray navList = new JsonArray();
        for (Map.Entry<String, String> e : seen.entrySet()) {
            JsonObject nav = new JsonObject();
            nav.addProperty("name", e.getValue());
            JsonArray ids = new JsonArray();
            ids.add(Integer.parseInt(e.getKey()));
            nav.add("ids", ids);
            navList.add(nav);
        }
        return navList;
    }
}
