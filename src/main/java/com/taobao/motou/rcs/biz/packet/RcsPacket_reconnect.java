/*
 * Command packet of type reconnect with no fields beyond the header. Its param_desc names the type
 * for logging.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_reconnect extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_reconnect() {
        super("reconnect");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "type: reconnect";
    }
}
