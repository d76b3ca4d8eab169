/*
 * Command packet that asks for a size change. The value set with setLargeType before pre_encode
 * goes out as the largeType field next to the header.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class RcsPacket_adjustSize extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_adjustSize() {
        super("adjustSize");
    }

    /**
     * Stays 0 if setLargeType is never called, and is encoded without any range check.
     */
    private int largeType;

    public void setLargeType(int largeType) {
        this.largeType = largeType;
    }

    @Override
    protected void param_pre_encode(JSONObject jObj) throws JSONException {
        super.param_pre_encode(jObj);
        jObj.put("largeType", largeType);
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "largeType: " + largeType;
    }
}
