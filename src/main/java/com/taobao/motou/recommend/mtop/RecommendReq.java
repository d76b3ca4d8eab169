/*
 * Describes the hot-words mtop request, naming its API and version, and reports itself as always
 * valid.
 */
package com.taobao.motou.recommend.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class RecommendReq extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.video.hotwords";
    public String VERSION = "2.0";

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
