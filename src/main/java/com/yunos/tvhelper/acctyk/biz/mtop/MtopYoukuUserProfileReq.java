/*
 * Request object for the Youku member profile mtop call; the raw map in req is sent as given.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.Map;

public class MtopYoukuUserProfileReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.youku.vip.xtop.member.profile.get";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public Map req;

    @Override
    public boolean checkValidMtopDo() {
        // Always valid; the contents of req are not inspected.
        return true;
    }

}
