/*
 * Callback that receives a search result delivered as one string.
 */
package com.taobao.motou.search;

public interface ISearch {
    void onSearchResult(String data);
}
