// Stand-in for the video-site passport library (not served): a page address the passport hands
// back, e.g. the authorisation manager page.
package com.youku.passport.result;

import org.json.JSONObject;

public class UrlResult extends AbsResult {
    public String url;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
        } catch (Exception e) {
            // a String value is always accepted
        }
        return json;
    }
}
