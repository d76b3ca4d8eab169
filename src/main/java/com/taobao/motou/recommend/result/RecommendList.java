/*
 * One named group of recommended albums within the response's recommendation list.
 */
package com.taobao.motou.recommend.result;

import com.taobao.motou.common.recommend.RecommendAlbum;

import java.util.List;

public class RecommendList {

    public String name;
    // 推荐列表
    public List<RecommendAlbum> recommendList;
}
