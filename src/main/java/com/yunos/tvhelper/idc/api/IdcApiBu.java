/*
 * Hands out the IDC API by looking up the IdcBizBu bundle on the first call and caching it in a
 * static field.
 */
package com.yunos.tvhelper.idc.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

/**
 * Holds the IDC implementation, looked up by bundle name on first use.
 */
public class IdcApiBu extends LegoApiBundle {
    private static IdcPublic.IIdcApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static IdcPublic.IIdcApi api() {
        if (null == mApi) {
            // This is null while that bundle is not loaded; the cache then stays empty, so the
            // next call looks again.
            mApi = (IdcPublic.IIdcApi) getLegoBundle("com.yunos.tvhelper.idc.biz.IdcBizBu");
        }
        return mApi;
    }
}
