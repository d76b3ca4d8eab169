/*
 * Parsed hot-words response. From its model it builds a category list and a map from category name
 * to hot words, and it offers lookups for the default hot word and the first group's albums. The
 * category list is built at most once, on a getCategories call that finds it empty. setThirdApp
 * inserts an extra category at the front.
 */
package com.taobao.motou.recommend.result;

import android.text.TextUtils;

import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.search.history.HotWord;
import com.taobao.motou.search.history.SModel;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendReqResult implements MtopPublic.IMtopDo {

    private final String TAG = "RecommendReqResult";

    public RecommendModel model;
    /**
     * Group names come first, then hot-word category names. Example: groups ["A"] and hot words
     * ["B"] give ["A","B"], and after setThirdApp("all") the list is ["all","A","B"].
     */
    private List<String> mCategories = new ArrayList<>();
    private Map<String, List<HotWord>> mHotWords = new HashMap<>();
    private SModel mThirdApp;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public List<String> getCategories() {
        if (model == null) {
            LogEx.w(TAG, "getCategories model is null.");
            // Returns null rather than an empty list when there is no model.
            return null;
        }

        // Emptiness doubles as the "not yet built" flag. A model with no named entries is
        // rescanned on every call, and a list that already holds the setThirdApp entry is never
        // built.
        if (mCategories.isEmpty()) {
            if (model.recommendList != null) {
                for (RecommendList recommendList : model.recommendList) {
                    if (recommendList != null && !TextUtils.isEmpty(recommendList.name)) {
                        mCategories.add(recommendList.name);
                    }
                }
            }
            if (!ListUtil.isEmpty(model.staticHotWords)) {
                for (SModel sModel : model.staticHotWords) {
                    if (sModel != null && !TextUtils.isEmpty(sModel.name)) {
                        mCategories.add(sModel.name);
                        // Only hot-word categories become keys; a duplicate name keeps the last
                        // list, and group names map to nothing.
                        mHotWords.put(sModel.name, sModel.list);
                    }
                }
            }
        }
        return mCategories;
    }

    public String getDefaultHotWord() {
        if (model == null || ListUtil.isEmpty(model.staticHotWords)) {
            return "";
        }

        // This local shadows the field, which is why the field is reached through this.model.
        SModel model = this.model.staticHotWords.get(0);
        if (model != null && !ListUtil.isEmpty(model.list) && model.list.get(0) != null) {
            // Returns the first word of the first hot-word category, or "" when any level is
            // missing.
            return model.list.get(0).word;
        }

        return "";
    }

    public List<RecommendAlbum> getRecommendAlbums() {
        // Only the first group is used; later groups are never returned here.
        if (model == null || ListUtil.isEmpty(model.recommendList) || model.recommendList.get(0) == null) {
            return null;
        }

        return model.recommendList.get(0).recommendList;
    }

    public int getRecommendCount() {
        // Counts groups, not albums, and gives 0 without a model.
        return model != null ? ListUtil.getListCount(model.recommendList) : 0;
    }

    public List<HotWord> getHotWords(String category) {
        return mHotWords.get(category);
    }

    public void setThirdApp(SModel thirdApp) {
        mThirdApp = thirdApp;
        if (mThirdApp != null) {
            // Inserts at index 0 on every call, so calling twice adds the entry twice.
            mCategories.add(0, mThirdApp.name);
        }
    }

}
