/*
 * Describes an mtop request by api, version, ecode flag and params. checkValid rejects an invalid
 * api.
 */
package com.yunos.tvhelper.ui.weex.data;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class WeexMtopReqDo implements IWeexDo {

    public String api;
    public String version;
    public boolean needEcode;
    public String params;

    @Override
    public boolean checkValid() {
        // Read version only after checkValid returns true, since the default is filled in only
        // there.
        if (!StrUtil.isValidStr(api)) {
            return false;
        } else {
            // fall back to the default api version
            if (!StrUtil.isValidStr(version)) {
                version = "1.0";
            }
            return true;
        }
    }

}
