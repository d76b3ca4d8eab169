// Stand-in for the video-site passport library (not served): the nickname the user changed to.
package com.youku.passport.result;

import org.json.JSONObject;

public class ModifyNicknameResult extends AbsResult {
    public String nickname;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nickname", nickname);
        } catch (Exception e) {
            // a String value is always accepted
        }
        return json;
    }
}
