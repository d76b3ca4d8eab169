/*
 * Receives the outcome of a search: the parsed SearchResult, or a SearchException describing the
 * failure.
 */
package com.taobao.motou.search.listener;

import com.taobao.motou.common.result.SearchException;
import com.taobao.motou.common.result.SearchResult;

public interface SearchResultListener {

    void onSearchSuccess(SearchResult result);
    void onSearchFail(SearchException e);
}
