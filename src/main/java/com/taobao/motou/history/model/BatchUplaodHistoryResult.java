/*
 * Empty response type for batch history upload; its validity check always returns true.
 */
package com.taobao.motou.history.model;

import com.yunos.tvhelper.support.api.MtopPublic;

public class BatchUplaodHistoryResult implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
