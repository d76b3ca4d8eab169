/*
 * Plain data holder with only public String fields and no logic. Numeric-looking values such as
 * pv, releaseYear, sort and score arrive and stay as text, so callers must parse them and handle
 * null or malformed values themselves.
 */
package com.taobao.motou.recommend.result;

/**
 * 对应server下发接口中videos字段的数据
 */
public class RecommendAlbum {
    public String category;                 // 媒资分类
    public String doubanScore;              // 豆瓣分数
    public String trend;                    // 最新xx看点
    public String title;                    // 题材名称
    public String showId;                   // 视频集id
    public String subTitle;                 // 副标题
    public String poster;                   // 题材图片地址
    public String pv;                       // 操作次数
    public String releaseYear;              // 年代（上映年份）
    public String pic;                      // 题材图片地址
    public String siteId;                   // 视频源id
    public String sort;                     // 排序
    public String score;                    // 评分
}
