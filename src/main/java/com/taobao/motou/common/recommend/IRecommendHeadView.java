/*
 * A recommend view that can also show a row of category tabs.
 */
package com.taobao.motou.common.recommend;

import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;

import java.util.List;

public interface IRecommendHeadView extends IRecommendView{
    void showCagetoryTab(List<RecommendCategory> list);
}
