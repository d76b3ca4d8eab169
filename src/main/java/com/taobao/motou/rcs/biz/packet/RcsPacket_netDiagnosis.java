/*
 * Command packet of type netDiagnosis that carries only the header fields. Its param_desc just
 * labels the type for logs.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcsPacket_netDiagnosis extends BaseRcsPacket {
    private String tag() { return LogEx.tag(this); }
    public RcsPacket_netDiagnosis() {
        super("netDiagnosis");
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + "type: netDiagnosis";
    }
}
