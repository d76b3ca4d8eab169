/*
 * Data holder pairing the H5 app feature items with the H5 recommended shows list.
 */
package com.taobao.motou.common.recommend.mtop.model;

import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.recommend.RecommendAlbum;

import java.util.List;

public class RecommendH5Model {
    public List<FeatureItem> h5Apps;
    public List<RecommendAlbum> h5shows;
}
