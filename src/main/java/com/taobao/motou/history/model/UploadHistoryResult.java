/*
 * Empty response type whose validity check always returns true.
 */
package com.taobao.motou.history.model;

import com.yunos.tvhelper.support.api.MtopPublic;

public class UploadHistoryResult implements MtopPublic.IMtopDo {
    public boolean checkValidMtopDo() {
        return true;
    }
}
