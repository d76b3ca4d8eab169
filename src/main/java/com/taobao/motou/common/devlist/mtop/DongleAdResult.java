/*
 * Response object wrapping one DongleAdModel; its validity check always passes, even when model is
 * null.
 */
package com.taobao.motou.common.devlist.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public class DongleAdResult implements MtopPublic.IMtopDo {
    public DongleAdModel model;

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
