/*
 * Fetches a remote JSON config on each construction and records privacy-related updates in shared
 * preferences. createInst builds a new instance, whose constructor calls loadConfig. loadConfig
 * picks the gray or official URL by environment and sends an async request. When the JSON arrives,
 * processResult always stores the info title and link. On a new positive version it also stores
 * the version, any usable URLs, the whole JSON and a has-update flag.
 */
package com.yunos.tvhelper.support.biz.configcenter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.utils.http.OkHttp;
import com.yunos.tvhelper.utils.http.OkHttpDef;

import org.json.JSONObject;

public class ConfigCenter implements ConfigCenterPublic.IConfigCenter {

    private static final String CONFIG_URL_ONLINE = "https://configcenter.example/configCenter/online/official/app";
    private static final String CONFIG_URL_GRAY = "https://configcenter.example/configCenter/online/gray/app";

    /**
     * Replaced on every createInst; getInstance returns null until the first call.
     */
    private static ConfigCenter instance;
    static final String TAG = "LXConfigCenter";

    public static ConfigCenter getInstance() {
        return instance;
    }

    public static void createInst() {
        instance = new ConfigCenter();
    }

    public static void freeInstIf() {
    }

    public ConfigCenter() {
        loadConfig();
    }

    @Override
    @NonNull
    public void loadConfig() {
        // gray config for daily and prepare environments
        String url;
        // DAILY and PREPARE use the gray URL; every other environment uses the official one.
        if (LegoApp.env() == LegoPublic.LegoAppEnv.PREPARE || LegoApp.env() == LegoPublic.LegoAppEnv.DAILY)
            url = CONFIG_URL_GRAY;
        else
            url = CONFIG_URL_ONLINE;

        LogEx.i(TAG, "loadConfig:" + url);
        final Request req = new Request.Builder()
                .url(url).build();

        OkHttp.getInst().request(req, new OkHttpDef.IOkHttpCb.IOkHttpJsonCb() {
            @Override
            public void onHttpResp(Request request, JSONObject jsonObject, Object extra) {
                // Exceptions from processResult are caught and printed here. A missing or
                // non-numeric version makes parseInt throw before any preference is written.
                try {
                    processResult(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, null);
    }

    private void processResult(JSONObject json) {
        LogEx.i(TAG, "processResult:" + json);
        String version = json.optString("version");
        int versionNum = Integer.parseInt(version);
        String oldVersion = SharedPreferenceUtils.getString("user_privacy_update_version", "");
        LogEx.i(TAG, "processResult version from " + oldVersion + " to " +  version);
        SharedPreferenceUtils.setInfo(json.optString("infoTitle"), json.optString("infoLink"));
        // Example: with "3" stored, receiving "4" records an update, while receiving "3" again, or
        // "0", does not. On first run the stored value is the empty default, so any positive
        // version counts as new.
        if (!TextUtils.equals(oldVersion, version) && versionNum > 0) {
            String sayHello = json.optString("sayhello");
            String content = json.optString("paragrah");
            String url1 = json.optString("link1");
            String url2 = json.optString("link2");
            SharedPreferenceUtils.apply("user_privacy_update_version", version);

            Intent updateIntent = new Intent("action.motou.infochange");
            // A link is kept only if it is not the literal text null and is neither empty nor
            // blank. Otherwise the previously stored URL stays.
            if (!"null".equalsIgnoreCase(url1) && !TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url1.trim())) {
                SharedPreferenceUtils.apply("SP_USER_URL", url1);
            }
            if (!"null".equalsIgnoreCase(url2) && !TextUtils.isEmpty(url2) && !TextUtils.isEmpty(url2.trim())) {
                SharedPreferenceUtils.apply("SP_PRIVACY_URL", url2);
            }

            // The full JSON is stored as text, rather than its individual fields.
            SharedPreferenceUtils.apply("user_privacy_update_content", json.toString());
            SharedPreferenceUtils.apply("user_privacy_has_update", true);
        }
    }

}
