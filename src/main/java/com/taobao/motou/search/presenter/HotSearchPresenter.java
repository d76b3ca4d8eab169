/*
 * Bridges a hot-search view to two shared singletons. Hot-word requests and their results go
 * through RecommendPresenter, where the constructor registers the view as listener. History reads
 * and clears go through SearchHistoryOp.
 */
package com.taobao.motou.search.presenter;

import com.taobao.motou.recommend.RecommendPresenter;
import com.taobao.motou.search.IHotSearch;
import com.taobao.motou.search.history.SearchHistoryOp;

import java.util.List;

public class HotSearchPresenter {
    private final String TAG = "HotSearchPresenter";
    private RecommendPresenter mRecommendPresenter;
    private SearchHistoryOp mHistoryOp;

    /**
     * Registers the view with the shared RecommendPresenter singleton. Pair each instance with
     * cancelHotWords so the singleton does not keep the view.
     */
    public HotSearchPresenter(IHotSearch search) {
        mRecommendPresenter = RecommendPresenter.getInstance();
        mRecommendPresenter.registerListener(search);

        mHistoryOp = SearchHistoryOp.getInstance();
    }

    public void requestHotWords() {
        mRecommendPresenter.request();
    }

    public void cancelHotWords() {
        mRecommendPresenter.cancel();
        // unregisterListener takes no argument, so it acts on whichever listener the shared
        // presenter holds at that moment, not one tied to this instance.
        mRecommendPresenter.unregisterListener();
    }

    public List<String> getAllHistory() {
        return mHistoryOp.getAllHistory();
    }

    public void clearHistory() {
        mHistoryOp.clear();
    }
}
