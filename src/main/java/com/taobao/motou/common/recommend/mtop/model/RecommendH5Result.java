/*
 * Wraps the H5 recommendation model as an Mtop response; the validity check accepts every
 * response.
 */
package com.taobao.motou.common.recommend.mtop.model;

import com.yunos.tvhelper.support.api.MtopPublic;

public class RecommendH5Result implements MtopPublic.IMtopDo {

    public RecommendH5Model model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
