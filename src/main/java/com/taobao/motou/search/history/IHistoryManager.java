/*
 * Contract for search history: add a key, clear everything, read the whole list.
 */
package com.taobao.motou.search.history;

import java.util.List;

/**
 * 搜索历史接口
 * 
 */
public interface IHistoryManager {

    void addHistory(String key);

    void clear();
    
    List<String> getAllHistory();
}
