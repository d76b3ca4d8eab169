/*
 * Command packet that asks for a resolution change. The caller sets an int with setResolution
 * before pre_encode, and it is sent as the resolution field next to the header.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_adjustResolution extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_adjustResolution() {
        super("adjustResolution");
    }

    /**
     * Stays 0 if setResolution is never called, and is sent as given with no range check.
     */
    private int resolution;

    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException {
        super.param_pre_encode(jObj);
        jObj.put("resolution", resolution);
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "resolution: " + resolution;
    }
}
