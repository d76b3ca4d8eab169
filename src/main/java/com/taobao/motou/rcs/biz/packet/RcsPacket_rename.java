/*
 * Command packet that carries a new name under the key new_name. Set the name with setNewName
 * before pre_encode so that it is included.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_rename extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }

    public RcsPacket_rename() {
        super("reName");
    }

    private String newName;

    public void setNewName(String newName) {
        this.newName = newName;
    }

    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException {
        super.param_pre_encode(jObj);
        // org.json's put removes the key when the value is null, so an unset name sends no
        // new_name field at all.
        jObj.put("new_name", newName);
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "newName: " + newName;
    }
}
