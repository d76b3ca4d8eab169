// Replacement for the app-update service behind the mtop gateway: mtop.youku.dongle.app.update
// (versionCode = the version code of the app asking; the other fields describe the phone). The
// latest release is the catalogue's "appUpdate" {version, versionName, releaseNote, downloadUrl,
// ossDownloadUrl, downloadMd5}; the download URL is whatever the catalogue names (a loopback URL
// in runs and tests). A release above the sent version code is answered in full; otherwise the
// answer names the latest version only, with no note and no download.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;

public class AppUpdateHandler implements MtopApiHandler {

    public static final String API = "mtop.youku.dongle.app.update";

    @Override
    public String[] apiNames() {
        return new String[]{API};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        String sent = call.requireParam("versionCode");
        long versionCode;
        try {
            versionCode = Long.parseLong(sent.trim());
        } catch (NumberFormatException e) {
            throw new MtopFault("FAIL_BIZ_PARAM_ERROR", "bad versionCode " + sent);
        }
        JsonObject latest = call.catalogue().object("appUpdate");
        long version = latest.has("version") ? latest.get("version").getAsLong() : 0;

        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("versionName", Catalogue.str(latest, "versionName"));
        if (version > versionCode) {
            data.addProperty("releaseNote", Catalogue.str(latest, "releaseNote"));
            data.addProperty("downloadUrl", Catalogue.str(latest, "downloadUrl"));
            data.addProperty("ossDownloadUrl", Catalogue.str(latest, "ossDownloadUrl"));
            data.addProperty("downloadMd5", Catalogue.str(latest, "downloadMd5"));
        }
        return data;
    }
}
