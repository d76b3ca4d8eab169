/*
 * Parses the reply to a rename request. After the base header checks, it keeps the new_name_return
 * value in newName, or an empty string when that key is absent.
 */
package com.taobao.motou.rcs.biz.packet;

import android.util.Log;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_renameResult extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_renameResult() {
        super("SysInfo");
    }

    public String newName;

    @Override
    protected boolean param_decode(JSONObject jObj) throws JSONException {
        super.param_decode(jObj);
        boolean bSucc = false;
        try {
            // optString does not throw for a missing key, so the success flag is set whenever
            // decode gets this far.
            newName = jObj.optString("new_name_return");
            bSucc = true;
        } catch (Exception e) {
            Log.e("RcsPacket_renameResult", "param_decode", e);
        }
        return bSucc;
    }

    @Override
    protected String param_desc() {
        // Shows the decoded name, or null if param_decode has not run yet.
        return super.param_desc() + " | " + "newName: " + newName;
    }
}
