/*
 * Maps an incoming message type to an empty packet object that is then ready for decode. Unknown
 * types return null, so callers must check the result.
 */
package com.taobao.motou.rcs.biz.packet;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class RcsPacketFactory {
    private String tag() { return LogEx.tag(this); }

    public static BaseRcsPacket createRecvPacket(String msgType) {
        AssertEx.logic(StrUtil.isValidStr(msgType));
        BaseRcsPacket poRes = null;
        // Matching ignores case, so "SYSINFO" and "sysInfo" both produce a system-info result
        // packet.
        if (msgType.equalsIgnoreCase("sysInfo")) {
            poRes = new RcsPacket_getSysInfoResult();
        } else if (msgType.equalsIgnoreCase("reName_resp")) {
            poRes = new RcsPacket_renameResult();
        }
        return poRes;
    }
}
