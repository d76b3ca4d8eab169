/*
 * Callbacks for a recommend list: empty, network or server error, or albums.
 */
package com.taobao.motou.common.recommend;

import java.util.List;

public interface IRecommendView {
    void showEmptyTip();

    void showNetworkDisconnect();

    void showServerException();

    void showRecommend(List<RecommendAlbum> list);

}
