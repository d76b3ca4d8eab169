/*
 * Request object for the mtop call that exchanges a Youku stoken for a login; the public fields
 * name the API, its version and its flags.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAlitvAccountYoukuPspTokenLoginReq extends MtopPublic.MtopBaseReq {

    public String API_NAME = "mtop.alitv.account.youku.psp.token.login";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public String stoken;

    @Override
    public boolean checkValidMtopDo() {
        // Always valid, so an empty or missing stoken is not caught here.
        return true;
    }

}
