// Replacement for the feature-list service behind the mtop gateway:
// mtop.youku.dongle.apps.features (params = JSON text such as {"phone_brand":"HUAWEI"}, which
// does not change the list here). Answers {"model": {"modules": [{categoryId, categoryName,
// items: [{key, name, type, pkg, url, site, androidUrl, guideTitle, ...}]}]}} from the catalogue's
// "features" (categoryId "10000" is the function list; a tool of the app itself has type
// "INTERNAL" and its key, e.g. "PHOTO"). The guide pictures (guideImgId,
// guideInstalledImgId) are the app's own drawables, so they are not sent.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class FeatureHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.apps.features";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        JsonArray modules = call.catalogue().array("features");
        for (JsonElement m : modules) {
            JsonObject module = m.getAsJsonObject();
            if (!module.has("items")) {
                continue;
            }
            for (JsonElement item : module.getAsJsonArray("items")) {
                item.getAsJsonObject().remove("guideImgId");
                item.getAsJsonObject().remove("guideInstalledImgId");
            }
        }
        JsonObject model = new JsonObject();
        model.add("modules", modules);
        JsonObject data = new JsonObject();
        data.add("model", model);
        return data;
    }
}
