/*
 * Gives static access to the support API: api() looks up the support biz bundle by class name on
 * first use and caches it in a static field, which onBundleCreate clears.
 */
package com.yunos.tvhelper.support.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class SupportApiBu extends LegoApiBundle {

    private static ISupportApi mApi;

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

    public static ISupportApi api() {
        if (null == mApi) {
            // The found bundle is cast to ISupportApi; a null result is not cached, so the next
            // call looks it up again.
            mApi = (ISupportApi) getLegoBundle("com.yunos.tvhelper.support.biz.SupportBizBu");
        }
        return mApi;
    }
}
