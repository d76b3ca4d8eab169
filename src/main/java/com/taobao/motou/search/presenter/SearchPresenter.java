/*
 * Keeps the search fragment and forwards each submitted keyword to the same SearchHistoryOp
 * singleton that HotSearchPresenter reads and clears.
 */
package com.taobao.motou.search.presenter;

import com.taobao.motou.search.ISearch;
import com.taobao.motou.search.history.SearchHistoryOp;
import com.taobao.motou.search.mtop.SearchReqMtop;

public class SearchPresenter {
    private final String TAG = "SearchPresenter";
    private SearchReqMtop mSearchReqMtop;
    private ISearch mSearchFrament;
    private SearchHistoryOp mSHOperator;

    public SearchPresenter(ISearch fragment) {
        mSHOperator = SearchHistoryOp.getInstance();
        mSearchFrament = fragment;
    }


    public void addHistory(String keyWord) {
        mSHOperator.add(keyWord);
    }
}
