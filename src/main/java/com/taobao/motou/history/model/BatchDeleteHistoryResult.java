/*
 * Empty response type for batch history deletion; its validity check always returns true.
 */
package com.taobao.motou.history.model;

import com.yunos.tvhelper.support.api.MtopPublic;

public class BatchDeleteHistoryResult implements MtopPublic.IMtopDo {
    public boolean checkValidMtopDo() {
        return true;
    }
}
