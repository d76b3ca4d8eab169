// Replacement for the H5 recommendation service behind the mtop gateway:
// mtop.youku.dongle.apps.h5Recommend (osType; h5RecommendSize = the most shows wanted). Answers
// {"model": {"h5Apps": [{key, name, url, logo, type}], "h5shows": [album]}}: the catalogue's
// "h5Sites" as they are, and the programmes whose "categoryIds" contain the web-page tab "-1", in
// catalogue order, as albums of the same shape as the category recommendations.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class H5RecommendHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.apps.h5Recommend";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        int size = call.intParam("h5RecommendSize", Integer.MAX_VALUE);
        Catalogue cat = call.catalogue();

        JsonObject names = new JsonObject();
        for (JsonElement c : cat.array("categories")) {
            JsonObject co = c.getAsJsonObject();
            names.addProperty(Catalogue.str(co, "id"), Catalogue.str(co, "name"));
        }
        JsonArray shows = new JsonArray();
        for (JsonElement p : cat.programmes()) {
            JsonObject programme = p.getAsJsonObject();
            if (shows.size() < size && RecommendHandler.inCategory(programme, RecommendHandler.CATEGORY_H5)) {
                shows.add(RecommendHandler.album(programme, Catalogue.str(names, Catalogue.str(programme, "cateId"))));
            }
        }

        JsonObject model = new JsonObject();
        model.add("h5Apps", cat.array("h5Sites"));
        model.add("h5shows", shows);
        JsonObject data = new JsonObject();
        data.add("model", model);
        return data;
    }
}
