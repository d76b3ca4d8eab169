/*
 * Callback fired when a search keyword is clicked, carrying that keyword.
 */
package com.taobao.motou.search.listener;

/**
 * 关键词
 * 
 */
public interface OnSearchListener {

    void onClick(String key);
}
