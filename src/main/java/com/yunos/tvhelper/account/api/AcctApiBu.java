/*
 * Gives callers lazy access to the account business bundle: api() fetches the bundle registered
 * under the AcctBizBu class name on first use, casts it to IAcctApi and caches it statically.
 */
package com.yunos.tvhelper.account.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class AcctApiBu extends LegoApiBundle {

    private static IAcctApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the cache here makes the next api() call look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static IAcctApi api() {
        if (null == mApi) {
            mApi = (IAcctApi) getLegoBundle("com.yunos.tvhelper.account.biz.AcctBizBu");
        }
        return mApi;
    }

}
