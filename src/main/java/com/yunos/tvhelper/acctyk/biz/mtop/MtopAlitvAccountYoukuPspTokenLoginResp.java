/*
 * Response object for the stoken login call, holding a code and messages plus a data payload.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopAlitvAccountYoukuPspTokenLoginResp extends MtopPublic.MtopBaseReq {

    public int code;

    public String errorDetail;

    public String msg;

    public MtopYoukuPspTokenLoginData data;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean valid = true;

        // The response counts as invalid only when the payload is missing or fails its own field
        // checks; code and msg are not inspected.
        if (data == null || !data.checkValidMtopDo()) {
            valid = false;
            LogEx.e(tag(), "invalid data");
        }

        return valid;
    }

}
