/*
 * Command packet of type reboot that carries only the header fields. Its param_desc names the type
 * for logging.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_reboot extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_reboot() {
        super("reboot");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "type: reboot";
    }
}
