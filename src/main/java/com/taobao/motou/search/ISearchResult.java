/*
 * Callback pair reporting a SearchResult on success or a SearchException on failure.
 */
package com.taobao.motou.search;

import com.taobao.motou.common.result.SearchException;
import com.taobao.motou.common.result.SearchResult;

public interface ISearchResult {
    void onSearchSuccess(final SearchResult result);
    void onSearchFail(SearchException error);
}
