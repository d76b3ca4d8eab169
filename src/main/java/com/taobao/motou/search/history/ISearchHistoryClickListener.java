/*
 * Callback that receives the TextView clicked for a search term.
 */
package com.taobao.motou.search.history;

import android.widget.TextView;

/**
 * 搜索词的点击事件
 * 
 */
public interface ISearchHistoryClickListener {

    void onClick(TextView textView);
}
