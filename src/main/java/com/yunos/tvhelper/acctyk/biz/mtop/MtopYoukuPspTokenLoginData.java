/*
 * Payload of the stoken login response, carrying the Youku user's id, name, picture, access and
 * refresh tokens, and two expiry counts.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopYoukuPspTokenLoginData implements MtopPublic.IMtopDo {

    public String ytid;

    public String ytpic;

    public String accessToken;

    public String refreshToken;

    public int expireIn;

    public int reExpireIn;

    public String ytname;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        // Checks run in a fixed order and stop at the first missing string, which is logged. For
        // example, with ytid set but ytname empty, only "no name" is logged and false is returned.
        // expireIn and reExpireIn are never checked.
        if (!StrUtil.isValidStr(ytid)) {
            LogEx.e(tag(), "no id");

        } else if (!StrUtil.isValidStr(ytname)) {
            LogEx.e(tag(), "no name");

        } else if (!StrUtil.isValidStr(ytpic)) {
            LogEx.e(tag(), "no pic");

        } else if (!StrUtil.isValidStr(accessToken)) {
            LogEx.e(tag(), "no accessToken");

        } else if (!StrUtil.isValidStr(refreshToken)) {
            LogEx.e(tag(), "no refreshToken");

        } else {
            return true;
        }

        return false;
    }

}
