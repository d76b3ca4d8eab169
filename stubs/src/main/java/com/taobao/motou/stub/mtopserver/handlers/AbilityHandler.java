// Replacement for the ability service behind the mtop gateway: mtop.alitv.ta.ability.search
// (no parameters). Answers {"supportAbility": [...], "config": {local_app_install,
// local_app_install_url}} from the catalogue's "ability" object; a catalogue without it gives no
// abilities and empty configs.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class AbilityHandler implements MtopApiHandler {

    public static final String API = "mtop.alitv.ta.ability.search";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        JsonObject ability = call.catalogue().object("ability");
        JsonObject cfg = ability.has("config") && ability.get("config").isJsonObject()
                ? ability.getAsJsonObject("config") : new JsonObject();

        JsonObject config = new JsonObject();
        config.addProperty("local_app_install", Catalogue.str(cfg, "local_app_install"));
        config.addProperty("local_app_install_url", Catalogue.str(cfg, "local_app_install_url"));

        JsonObject data = new JsonObject();
        data.add("supportAbility", ability.has("supportAbility") && ability.get("supportAbility").isJsonArray()
                ? ability.getAsJsonArray("supportAbility") : new JsonArray());
        data.add("config", config);
        return data;
    }
}
