/*
 * Callback that passes a chosen hot-search keyword back to its receiver.
 */
package com.taobao.motou.search.listener;

/**
 * 关键词
 * 
 */
public interface OnHotWordListener {
    void onCallback(String key);
}
