/*
 * Carries a history database operation's outcome: a success flag, false by default, and an item
 * list that stays null unless setHistoryItems is called.
 */
package com.taobao.motou.history;

import com.taobao.motou.history.model.HistoryItem;

import java.util.List;

public class DBOperatorResult {

    private boolean mSuccess;

    private List<HistoryItem> mHistoryItems;

    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setHistoryItems(List<HistoryItem> list) {
        this.mHistoryItems = list;
    }

    public List<HistoryItem> getHistoryItems() {
        return mHistoryItems;
    }
}
