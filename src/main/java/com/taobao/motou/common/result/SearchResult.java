/*
 * Mtop search response carrying the HTTP status code as a string and the search result model;
 * every response passes the validity check.
 */
package com.taobao.motou.common.result;

import com.taobao.motou.common.mtop.model.SRModel;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Mtop接口搜索结果
 */
public class SearchResult implements MtopPublic.IMtopDo {

    /**
     * http status code
     */
    public String httpStatusCode;
    /**
     * 结果数据
     */
    public SRModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
