// Replacement for the recommendation service behind the mtop gateway:
// mtop.youku.dongle.video.recommend (category = a category id, "10000" the head of recommendations;
// size = the most albums wanted). Answers {"model": {"categories": [{id, name}], "recommends":
// [album]}}: the catalogue's categories except the web-page tab "-1" (served by the H5
// recommendations), and the programmes whose "categoryIds" contain the category, in catalogue
// order. An album is {showId, title, subTitle, pic, poster, score, doubanScore, releaseYear, area,
// genre, category (name of the programme's own "cateId"), siteId (ids of all its sites,
// comma-separated), vid (first episode of its first site), videoCount, pv}.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class RecommendHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.video.recommend";
    public static final String CATEGORY_H5 = "-1";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String category = call.requireParam("category");
        int size = call.intParam("size", Integer.MAX_VALUE);
        Catalogue cat = call.catalogue();

        JsonArray categories = new JsonArray();
        JsonObject names = new JsonObject();
        for (JsonElement c : cat.array("categories")) {
            JsonObject co = c.getAsJsonObject();
            names.addProperty(Catalogue.str(co, "id"), Catalogue.str(co, "name"));
            if (!CATEGORY_H5.equals(Catalogue.str(co, "id"))) {
                categories.add(co);
            }
        }

        JsonArray recommends = new JsonArray();
        for (JsonElement p : cat.programmes()) {
            JsonObject programme = p.getAsJsonObject();
            if (recommends.size() >= size || !inCategory(programme, category)) {
                continue;
            }
            recommends.add(album(programme, Catalogue.str(names, Catalogue.str(programme, "cateId"))));
        }

        JsonObject model = new JsonObject();
        model.add("categories", categories);
        model.add("recommends", recommends);
        JsonObject data = new JsonObject();
        data.add("model", model);
        return data;
    }

    static boolean inCategory(JsonObject programme, String category) {
        if (!programme.has("categoryIds")) {
            return false;
        }
        for (JsonElement id : programme.getAsJsonArray("categoryIds")) {
            if (category.equals(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    static JsonObject album(JsonObject programme, String categoryName) {
        JsonObject album = new JsonObject();
        for (String key : new String[]{"showId", "title", "subTitle", "pic", "poster", "score", "doubanScore", "releaseYear"}) {
            album.addProperty(key, Catalogue.str(programme, key));
        }
        for (String key : new String[]{"area", "genre"}) {
            album.add(key, programme.has(key) ? programme.get(key) : new JsonArray());
        }
        album.addProperty("category", categoryName);
        album.addProperty("pv", Catalogue.str(programme, "totalVv"));

        StringBuilder siteIds = new StringBuilder();
        String vid = "";
        String videoCount = "";
        JsonArray sites = programme.has("sites") ? programme.getAsJsonArray("sites") : new JsonArray();
        for (JsonElement s : sites) {
            JsonObject site = s.getAsJsonObject();
            if (siteIds.length() > 0) {
                siteIds.append(',');
            }
            siteIds.append(Catalogue.str(site, "siteId"));
        }
        if (sites.size() > 0) {
            JsonObject first = sites.get(0).getAsJsonObject();
            JsonArray videos = first.has("videos") ? first.getAsJsonArray("videos") : new JsonArray();
            videoCount = first.has("videoCount") ? Catalogue.str(first, "videoCount") : String.valueOf(videos.size());
            if (videos.size() > 0) {
                vid = Catalogue.str(videos.get(0).getAsJsonObject(), "vidStr");
            }
        }
        album.addProperty("siteId", siteIds.toString());
        album.addProperty("vid", vid);
        album.addProperty("videoCount", videoCount);
        return album;
    }
}
