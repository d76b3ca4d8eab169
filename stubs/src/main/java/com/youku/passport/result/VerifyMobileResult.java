// Stand-in for the video-site passport library (not served): the mobile number a verification
// confirmed for the signed-in account.
package com.youku.passport.result;

import org.json.JSONObject;

public class VerifyMobileResult extends AbsResult {
    public String mobile;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mobile);
        } catch (Exception e) {
            // a String value is always accepted
        }
        return json;
    }
}
