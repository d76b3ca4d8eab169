/*
 * Command packet of type getSysInfo with nothing beyond the header. Its param_desc only names the
 * type in the log text.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_getSysInfo extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_getSysInfo() {
        super("getSysInfo");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "type: getSysInfo";
    }
}
