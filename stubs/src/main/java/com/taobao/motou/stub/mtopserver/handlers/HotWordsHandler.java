// Replacement for the hot-word service of the video search page behind the mtop gateway:
// mtop.youku.dongle.video.hotwords (no parameters). Answers {"model": {"recommendList": [{name,
// recommendList: [album]}], "staticHotWords": [{type, name, list: [{word, pv, trend,
// category}]}]}}: one recommend list, named after the catalogue's head category "10000", holding
// the albums the recommendation service gives for that category (30 at most), and the catalogue's
// hot-word groups as they are.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;
import com.taobao.motou.stub.mtopserver.MtopServer;

public class HotWordsHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.video.hotwords";
    public static final String HEAD_CATEGORY = "10000";
    private static final int MAX_ALBUMS = 30;

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        JsonArray recommendList = new JsonArray();
        for (JsonElement c : call.catalogue().array("categories")) {
            if (!HEAD_CATEGORY.equals(Catalogue.str(c.getAsJsonObject(), "id"))) {
                continue;
            }
            JsonObject list = new JsonObject();
            list.addProperty("name", Catalogue.str(c.getAsJsonObject(), "name"));
            list.add("recommendList", headAlbums());
            recommendList.add(list);
        }

        JsonObject model = new JsonObject();
        model.add("recommendList", recommendList);
        model.add("staticHotWords", call.catalogue().array("hotWords"));
        JsonObject data = new JsonObject();
        data.add("model", model);
        return data;
    }

    /** The albums of the head category, as the recommendation service computes them. */
    private static JsonArray headAlbums() throws MtopFault {
        JsonObject params = new JsonObject();
        params.addProperty("category", HEAD_CATEGORY);
        params.addProperty("size", MAX_ALBUMS);
        MtopServer.Answer answer = MtopServer.get().handle(RecommendHandler.API, "2.0", params.toString());
        if (!MtopServer.RET_SUCCESS.equals(answer.retCode)) {
            throw new MtopFault(answer.retCode, answer.retMsg);
        }
        return answer.data.getAsJsonObject().getAsJsonObject("model").getAsJsonArray("recommends");
    }
}
