/*
 * Result callback for the hot-words request: the parsed entity on success, or a bare failure
 * signal.
 */
package com.taobao.motou.search.listener;

import com.taobao.motou.search.history.HotSearchResultEntity;

/**
 * 热搜词请求回调
 * 
 */
public interface HotSearchListener {

    void onSuccess(HotSearchResultEntity entity);

    void onFail();
}
