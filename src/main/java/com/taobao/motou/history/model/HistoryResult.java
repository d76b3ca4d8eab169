/*
 * Response of the history query, holding a list of History groups and an HTTP status code string;
 * always reported valid.
 */
package com.taobao.motou.history.model;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class HistoryResult implements MtopPublic.IMtopDo {
    public String httpStatusCode;
    public List<History> model;

    public boolean checkValidMtopDo() {
        return true;
    }
}
