package com.taobao.motou.common.app.model;

import java.util.List;

/**
 * A group of the feature list; categoryId "10000" is the function list.
 */
public class FeatureModule {
    public String categoryId;
    public String categoryName;
    public List<FeatureItem> items;
}
