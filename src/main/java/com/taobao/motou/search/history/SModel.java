/*
 * One category of the hot-search response: its type, its name and its hot words.
 */
package com.taobao.motou.search.history;

import java.util.List;

public class SModel {
    public int type;
    public String name;
    public List<HotWord> list;
}
