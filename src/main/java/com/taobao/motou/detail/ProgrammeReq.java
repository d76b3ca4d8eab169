/*
 * Describes the mtop request that looks up a programme by show id, carrying the id and the
 * supported sites list.
 */
package com.taobao.motou.detail;

import com.taobao.motou.common.Constants;
import com.yunos.tvhelper.support.api.MtopPublic;

public class ProgrammeReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.get";
    public String VERSION = "1.0";
    public String id;
    public String siteIds = Constants.SITE_SUPPORTED;

    @Override
    public boolean checkValidMtopDo() {
        // Every response is accepted without checking.
        return true;
    }
}
