/*
 * Response wrapper for the search call; checkValidMtopDo accepts every response, even when model
 * is null.
 */
package com.taobao.motou.search.result;

import com.yunos.tvhelper.support.api.MtopPublic;

public class SearchResult implements MtopPublic.IMtopDo {
    public String httpStatusCode;
    public SRModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
