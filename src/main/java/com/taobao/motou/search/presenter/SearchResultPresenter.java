package com.taobao.motou.search.presenter;

import com.taobao.motou.common.result.SearchException;
import com.taobao.motou.common.result.SearchResult;
import com.taobao.motou.search.ISearchResult;
import com.taobao.motou.search.listener.SearchResultListener;
import com.taobao.motou.search.mtop.SearchMTop;

public class SearchResultPresenter{
    private SearchMTop mSearchMTop;
    private ISearchResult mSearchReusltFragement;

    /**
     * Each presenter owns its own SearchMTop. Set the keyword, page and full-net flag before
     * startSearch, because that call issues the request.
     */
    public SearchResultPresenter(ISearchResult fragment) {
        this.mSearchReusltFragement = fragment;
        mSearchMTop = new SearchMTop();
    }

    public void setKeyWord(String str) {
        mSearchMTop.setKeyWord(str);
    }

    public void setPageNo(int pageNum) {
        mSearchMTop.setPageNo(pageNum);
    }

    public void setSupportFullNetSearch(boolean full) {
        mSearchMTop.setSupportFullNetSearch(full);
    }


    /**
     * Starts the search. Results and failures reach the fragment only while the fragment
     * reference is non-null.
     */
    public void startSearch() {
        mSearchMTop.request(new SearchResultListener() {
            @Override
            public void onSearchSuccess(SearchResult resultList) {
                if (mSearchReusltFragement != null) {
                    mSearchReusltFragement.onSearchSuccess(resultList);
                }
            }

            @Override
            public void onSearchFail(SearchException e) {
                if (mSearchReusltFragement != null) {
                    mSearchReusltFragement.onSearchFail(e);
                }
            }
        });
    }

    /**
     * Cancels the search started by startSearch on this presenter's SearchMTop.
     */
    public void cancelSearch() {
        mSearchMTop.cancel();
    }

}
