/*
 * Plain data holder for one H5 recommendation entry: site, title, poster and page URL.
 */
package com.taobao.motou.common.recommend.mtop.model;

public class RecommendH5Item {
    public String siteId;
    public String title;
    public String poster;
    public String h5Url;
}
