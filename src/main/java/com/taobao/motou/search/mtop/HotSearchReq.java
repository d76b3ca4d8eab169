/*
 * Describes the hot-words mtop call by API name and version, plus a category that SearchReqMtop
 * sets to empty before sending.
 */
package com.taobao.motou.search.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * 热词接口
 * 
 */
class HotSearchReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.hotwords.static";
    public String VERSION = "1.0";

    public String category;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
