/*
 * Request for the category recommendation API; RecommendMTop fills category and size before
 * sending, and the presenter reads category back to route the response.
 */
package com.taobao.motou.common.recommend.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * description:dongle推荐接口v2版
 */
public class RecommendReqV2 extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.recommend";
    public String VERSION = "2.0";

    public String category;
    public int size;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
