// Replacement for the search-all service (videos, games, apps) behind the mtop gateway:
// - mtop.alitv.ta.search.hotword (no parameters) answers {"result": [{name}]}: the words of the
//   catalogue's hot-word groups, each once, in catalogue order;
// - mtop.alitv.ta.search.all (keyword) answers {"programList": [{id, name, picUrl}], "gameList":
//   [{name, icon, packageName}], "appList": [{name, icon, packageName}]}: the programmes whose
//   title or people contain the keyword (as the video search matches them), the catalogue's
//   "games" (none when it has no such list) and the feature items with an app package whose name contains it (letters compared
//   without case).
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class TaSearchHandler implements MtopApiHandler {

    public static final String API_HOTWORD = "mtop.alitv.ta.search.hotword";
    public static final String API_SEARCH_ALL = "mtop.alitv.ta.search.all";

    @Override
    public String[] apiNames() {
        return new String[]{API_HOTWORD, API_SEARCH_ALL};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        return API_HOTWORD.equals(call.api()) ? hotwords(call.catalogue()) : searchAll(call);
    }

    private static JsonObject hotwords(Catalogue cat) {
        Set<String> words = new LinkedHashSet<String>();
        for (JsonElement group : cat.array("hotWords")) {
            JsonArray list = group.getAsJsonObject().getAsJsonArray("list");
            if (null == list) {
                continue;
            }
            for (JsonElement w : list) {
                String word = Catalogue.str(w.getAsJsonObject(), "word");
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        JsonArray result = new JsonArray();
        for (String word : words) {
            JsonObject hw = new JsonObject();
            hw.addProperty("name", word);
            result.add(hw);
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return data;
    }

    private static JsonObject searchAll(MtopCall call) throws MtopFault {
        String keyword = call.requireParam("keyword").trim().toLowerCase(Locale.ROOT);
        Catalogue cat = call.catalogue();

        JsonArray programList = new JsonArray();
        for (JsonElement p : cat.programmes()) {
            JsonObject programme = p.getAsJsonObject();
            if (SearchHandler.matches(programme, keyword)) {
                JsonObject program = new JsonObject();
                program.addProperty("id", Catalogue.str(programme, "showId"));
                program.addProperty("name", Catalogue.str(programme, "title"));
                program.addProperty("picUrl", Catalogue.str(programme, "pic"));
                programList.add(program);
            }
        }

        JsonArray gameList = new JsonArray();
        for (JsonElement g : cat.array("games")) {
            addIfNamed(gameList, g.getAsJsonObject(), keyword, Catalogue.str(g.getAsJsonObject(), "packageName"));
        }

        JsonArray appList = new JsonArray();
        for (JsonElement module : cat.array("features")) {
            JsonArray items = module.getAsJsonObject().getAsJsonArray("items");
            if (null == items) {
                continue;
            }
            for (JsonElement item : items) {
                String pkg = Catalogue.str(item.getAsJsonObject(), "pkg");
                if (!pkg.isEmpty()) {
                    addIfNamed(appList, item.getAsJsonObject(), keyword, pkg);
                }
            }
        }

        JsonObject data = new JsonObject();
        data.add("programList", programList);
        data.add("gameList", gameList);
        data.add("appList", appList);
        return data;
    }

    private static void addIfNamed(JsonArray out, JsonObject entry, String keyword, String packageName) {
        String name = Catalogue.str(entry, "name");
        if (packageName.isEmpty() || !name.toLowerCase(Locale.ROOT).contains(keyword)) {
            return;
        }
        JsonObject hit = new JsonObject();
        hit.addProperty("name", name);
        hit.addProperty("icon", entry.has("icon") ? Catalogue.str(entry, "icon") : Catalogue.str(entry, "logo"));
        hit.addProperty("packageName", packageName);
        out.add(hit);
    }
}
