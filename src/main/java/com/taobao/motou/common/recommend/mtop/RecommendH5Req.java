/*
 * Request for the H5 recommendation API; its public fields carry the API name, version, OS type
 * and a size of 100, and validation always passes.
 */
package com.taobao.motou.common.recommend.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class RecommendH5Req extends MtopPublic.TvhMtopReq {

    public String API_NAME = "mtop.youku.dongle.apps.h5Recommend";
    public String VERSION = "2.0";
    public String osType = "android";
    public int h5RecommendSize = 100;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
