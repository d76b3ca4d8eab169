/*
 * Callbacks for an H5 recommend tab: an empty tip, a network or server error, or a loaded model.
 */
package com.taobao.motou.common.recommend;

import com.taobao.motou.common.recommend.mtop.model.RecommendH5Model;

public interface IRecommendH5TabView {
    void showEmptyTip();

    void showNetworkDisconnect();

    void showServerException();

    void showRecommend(RecommendH5Model model);
}
