/*
 * Plain holder for one hot-search entry: the word plus its pv, trend and category strings;
 * toString leaves category out.
 */
package com.taobao.motou.search.history;

/**
 * 热搜词
 * 
 */
public class HotWord {
    public String pv;
    public String trend;
    public String word;					//搜索词
    public String category;

    @Override
    public String toString() {
        return "pv=" + pv + ",trend=" + trend + ",word=" + word;
    }
}
