/*
 * Callback pair reporting a hot-search RecommendReqResult or a failure.
 */
package com.taobao.motou.search;

import com.taobao.motou.recommend.result.RecommendReqResult;

public interface IHotSearch {
    void onHotSearchSuccess(RecommendReqResult result);
    void onHotSearchFail();
}
