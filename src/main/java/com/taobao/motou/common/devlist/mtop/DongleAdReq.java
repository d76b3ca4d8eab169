/*
 * Request descriptor for the mtop ad call, holding its API name and version; its validity check
 * always returns true.
 */
package com.taobao.motou.common.devlist.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class DongleAdReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.apps.ad";
    public String VERSION = "1.0";

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
