/*
 * Response wrapper around the parsed model; validation always accepts, so a null model reaches the
 * presenter, which checks for it.
 */
package com.taobao.motou.common.recommend.mtop;

import com.taobao.motou.common.recommend.mtop.model.RecommendModelV2;
import com.yunos.tvhelper.support.api.MtopPublic;

public class RecommendResult implements MtopPublic.IMtopDo {

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public RecommendModelV2 model;
}
