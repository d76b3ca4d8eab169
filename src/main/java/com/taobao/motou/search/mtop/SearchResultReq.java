/*
 * Search request for the mtop layer: keyword, page (default 1), page size 10 and the supported
 * site ids. SearchMTop fills name, page and siteIds before sending.
 */
package com.taobao.motou.search.mtop;

import com.taobao.motou.common.Constants;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * 搜索接口请求
 * 
 */
class SearchResultReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.dongle.video.search";
    public String VERSION = "1.0";

    public String name;
    public int page = 1;
    public int pageSize = 10;
    public String siteIds = Constants.SITE_SUPPORTED;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
