/*
 * Declares a single callback that hands a fetched recommendation result to its receiver.
 */
package com.taobao.motou.recommend;

import com.taobao.motou.recommend.result.RecommendReqResult;

public interface IRecommendFragment {

    void onResult(RecommendReqResult result);

}
