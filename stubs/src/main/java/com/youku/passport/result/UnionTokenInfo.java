// Stand-in for the video-site passport library (not served): a token another app logs in with.
package com.youku.passport.result;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionTokenInfo extends AbsResult {
    public String unionToken;
    public String scene;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("unionToken", unionToken);
        json.put("scene", scene);
        return json;
    }
}
