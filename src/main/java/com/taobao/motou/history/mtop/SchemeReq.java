/*
 * Parameters for the scheme-building MTop call: API name, version and the play URL to convert.
 */
package com.taobao.motou.history.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class SchemeReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.apps.buildSchemes";
    public String VERSION = "1.0";

    public String playUrl;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
