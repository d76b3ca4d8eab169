/*
 * Response payload of RecommendReqResult: recommendation groups plus static hot-word categories.
 */
package com.taobao.motou.recommend.result;

import com.taobao.motou.search.history.SModel;

import java.util.List;

public class RecommendModel {

    // 节目推荐列表
    public List<RecommendList> recommendList;
    // 静态热词
    public List<SModel> staticHotWords;
}
