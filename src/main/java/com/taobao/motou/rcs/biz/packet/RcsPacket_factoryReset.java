/*
 * Command packet of type factoryReset with no fields beyond the header. Its param_desc only labels
 * the type for logging.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_factoryReset extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_factoryReset() {
        super("factoryReset");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "type: factoryReset";
    }
}
