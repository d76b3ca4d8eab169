/*
 * Holds one recommendation category's id and name; isRecommend reports whether the id equals
 * CATEGORY_RECOM.
 */
package com.taobao.motou.common.recommend.mtop.model;

/**
 * 推荐大类
 */
public class RecommendCategory {
    public static final String CATEGORY_H5 = "-1";
    public static final String CATEGORY_RECOM = "10000";
    public String id;
    public String name;

    public boolean isRecommend() {
        return CATEGORY_RECOM.equals(id);
    }
}
