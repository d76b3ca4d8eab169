/*
 * Process-wide entry point for search history that passes every call to an SpSearchHistoryManager.
 * The holder-class idiom creates the single instance lazily on the first getInstance call, and
 * class initialization makes sure it is built only once.
 */
package com.taobao.motou.search.history;

import java.util.List;

/**
 * 搜索历史接口，用SharedPreferences实现
 * 
 */
public class SearchHistoryOp {
    private IHistoryManager mHistoryMgr;

    /**
     * Loaded only when getInstance first runs, so stored history is read at that point.
     */
    private static class SingletonHolder {  
        private static final SearchHistoryOp INSTANCE = new SearchHistoryOp();  
    }

    private SearchHistoryOp() {
        mHistoryMgr = new SpSearchHistoryManager();
    }

    public static SearchHistoryOp getInstance() {
        return SingletonHolder.INSTANCE;  
    }

    public void add(String value) {
        mHistoryMgr.addHistory(value);
    }

    public void clear() {
        mHistoryMgr.clear();
    }
    
    public List<String> getAllHistory() {
    	return mHistoryMgr.getAllHistory();
    }
}
