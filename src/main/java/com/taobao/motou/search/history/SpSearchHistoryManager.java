/*
 * Keeps up to ten recent search keys in memory, newest first. It mirrors them into preferences as
 * one string joined by the literal separator "comma". The constructor loads the stored string
 * once, and each add or clear edits the list, then rewrites the whole string.
 */
package com.taobao.motou.search.history;

import android.text.TextUtils;

import com.taobao.motou.share.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用sharedPreference保存搜索历史
 * 
 */
public class SpSearchHistoryManager implements IHistoryManager {
    private final String SEARCH_HISTORY = "search_history";
    /**
     * The separator is this word itself, not a ',' character, and it is used both to join on save
     * and to split on load.
     */
    private final String COMMA = "comma";
    private final int MAX_COUNT = 10;

    private List<String> mHistorys = new ArrayList<>();

    public SpSearchHistoryManager() {
        queryHistory();
    }

    @Override
    public void addHistory(String key) {
        check(key);
        saveHistory();
    }

    @Override
    public void clear() {
        mHistorys.clear();
        saveHistory();
    }

    @Override
    public List<String> getAllHistory() {
    	// Returns the live list, so callers see later adds and clears.
    	return mHistorys;
    }

    // 读取全部历史
    private void queryHistory() {
        String value = SharedPreferenceUtils.getString(SEARCH_HISTORY, "");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Splitting "a" + "comma" + "b" gives [a, b]; stored order is kept, so the newest key
        // stays first.
        String[] historys = value.split(COMMA);
        if (historys != null) {
            for (String s : historys) {
                mHistorys.add(s);
            }
        }
    }

    // 检查新加入的key，最多保存10条记录
    private void check(String value) {
        // A repeated key moves to the front instead of being duplicated; [x, y, z] plus y becomes
        // [y, x, z].
        if (mHistorys.contains(value)) {
        	mHistorys.remove(value);
            mHistorys.add(0, value);
        } else {
            // At ten entries the last, oldest one is dropped before inserting, so the size never
            // goes above MAX_COUNT.
            if (mHistorys.size() >= MAX_COUNT) {
                mHistorys.remove(mHistorys.size() - 1);
            }
            mHistorys.add(0, value);
        }
    }

    private void saveHistory() {
    	String value = "";
    	int size = mHistorys.size();
        for (int i = 0; i < size; i++) {
        	// The separator goes after every entry but the last; an empty list saves an empty
        	// string, which queryHistory treats as no history.
        	value += mHistorys.get(i) + (i == size - 1 ? "" : COMMA);
        }
        SharedPreferenceUtils.apply(SEARCH_HISTORY, value);
    }
}
