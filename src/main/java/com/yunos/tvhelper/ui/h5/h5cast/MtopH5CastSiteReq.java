/*
 * Parameters for the site configuration API named below. checkValidMtopDo returns true for every
 * instance, so no field, url included, is validated here.
 */
package com.yunos.tvhelper.ui.h5.h5cast;

import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopH5CastSiteReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.apps.siteConfigs";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;
    public String osType = "ANDROID";
    public String configVersion = "v2";
    public boolean debug = false;
    public String url;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
