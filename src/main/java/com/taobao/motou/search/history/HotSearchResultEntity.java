/*
 * Holds the hot-search response: a model list of named categories, each with its hot words. The
 * first getter call turns that list into an ordered category list and a name-to-words map. Every
 * lookup calls getCategories first, so the index exists before any read, and getHotSearchWord
 * takes the first word of the first category.
 */
package com.taobao.motou.search.history;

import android.text.TextUtils;

import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热搜词接口返回的数据
 * 
 */
public class HotSearchResultEntity implements MtopPublic.IMtopDo {
    public String httpStatusCode;

    public List<SModel> model;

    private List<String> mCategories = new ArrayList<>();
    private Map<String, List<HotWord>> mHotWords = new HashMap<>();

    public List<String> getCategories() {
    	// The index is built only while it is empty, so later calls reuse it. Null entries and
    	// entries with an empty name are skipped, and a repeated name is listed again while the
    	// map keeps its later word list.
    	if (mCategories.isEmpty() && model != null) {
    		for (SModel m : model) {
    			if (m != null && !TextUtils.isEmpty(m.name)) {
    				mCategories.add(m.name);
    				mHotWords.put(m.name, m.list);
    			}
    		}
    	}
        return mCategories;
    }

    public List<HotWord> getHotWords(String category) {
    	// Makes sure the index is built before the map is read.
    	getCategories();
        if (TextUtils.isEmpty(category)) {
        	if (!mCategories.isEmpty()) {
        		// A null or empty category falls back to the first one; categories [movie, tv]
        		// give movie's words.
        		return mHotWords.get(mCategories.get(0));
        	}
        	return null;
        }
        return mHotWords.get(category);
    }

    public List<HotWord> getHotWords(int categoryIndex) {
    	getCategories();
        if (isValidePosition(categoryIndex)) {
            return mHotWords.get(mCategories.get(categoryIndex));
        }
        return null;
    }

	public String getHotSearchWord() {
		List<HotWord> list = getHotWords(0);
		if (!ListUtil.isEmpty(list) && list.get(0) != null) {
			return list.get(0).word;
		}
		// Returns an empty string, not null, when there is no category or the first word is
		// missing.
		return "";
	}

    private boolean isValidePosition(int index) {
        int size = mCategories != null ? mCategories.size() : 0;
        if (index < 0 || index >= size) {
            return false;
        }
        return true;
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
