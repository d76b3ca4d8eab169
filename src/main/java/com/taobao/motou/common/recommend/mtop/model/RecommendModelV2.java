/*
 * Recommendation response body: the category list alongside the recommended albums shown for the
 * recommend category.
 */
package com.taobao.motou.common.recommend.mtop.model;

import com.taobao.motou.common.recommend.RecommendAlbum;

import java.util.List;

/**
 * 推荐大类、子类区分，有推荐、H5 大类，见 RecommendCategory
 */
public class RecommendModelV2 {
    public List<RecommendCategory> categories;
    public List<RecommendAlbum> recommends;
}
