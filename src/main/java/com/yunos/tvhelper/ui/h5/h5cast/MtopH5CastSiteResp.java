/*
 * Holds the site configuration response and folds its list of SiteConfig entries into one
 * MTWebPageResource, routing each entry's content to a field by its configKey.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MtopH5CastSiteResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public RespModel model;

    /**
     * Returns null when there is no model or the config list is null or empty. Otherwise it
     * returns a resource even if every entry is null or has an unrecognized key; such entries are
     * skipped. When a key repeats, the later entry overwrites the earlier value.
     */
    public MTWebPageResource toMTWebPageResource() {
        if (null == this.model) {
            return null;
        }

        if (null == this.model.siteConfigs || this.model.siteConfigs.isEmpty()) {
            return null;
        }

        final MTWebPageResource ret = new MTWebPageResource();
        for (final SiteConfig siteConfig : this.model.siteConfigs) {

            if (null == siteConfig) {
                continue;
            }

            // from and host take the value from the first non-null entry that gives a non-empty
            // one, and are not changed afterwards.
            if (TextUtils.isEmpty(ret.from)) {
                ret.from = MTWebPagePublic.getHostFrom(siteConfig.domains);
            }

            if (TextUtils.isEmpty(ret.host)) {
                ret.host = siteConfig.domains;
            }

            if ("root.js".equals(siteConfig.configKey)) {
                ret.rootJS = siteConfig.content;
            }
            else if ("control.js".equals(siteConfig.configKey)) {
                ret.controlJS = siteConfig.content;
            }
            else if ("main.js".equals(siteConfig.configKey)) {
                ret.mainJS = siteConfig.content;
            }
            else if ("playing-control-tpl.html".equals(siteConfig.configKey)) {
                ret.playingControlHtmlTpl = siteConfig.content;
            }
            else if ("controlHtmlVariables".equals(siteConfig.configKey)) {
                // Starts a fresh map, so a second controlHtmlVariables entry replaces the first
                // instead of merging with it. If the content is not valid JSON, the warning is
                // logged and the map stays empty.
                ret.mapControlHtmlVariables = new HashMap<String, Float>();

                try {
                    JSONObject json = new JSONObject(siteConfig.content);
                    Iterator<String> iterator = json.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optDouble yields NaN for a value that is not a number, so for example
                        // {"titleWidth":343,"x":"a"} stores 343.0 and Float.NaN.
                        float value = (float) json.optDouble(key);

                        ret.mapControlHtmlVariables.put(key, value);
                    }
                } catch (JSONException e) {
                    LogEx.w(tag(), e);
                }
            }
            else if ("wrapper.js".equals(siteConfig.configKey)) {
                ret.wrapperJS = siteConfig.content;
            }
        }

        return ret;
    }
}
