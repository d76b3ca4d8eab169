/*
 * Gives callers lazy access to the Youku account bundle: api() fetches the bundle registered under
 * the AcctykBizBu class name once, casts it to IAcctykApi and caches it.
 */
package com.yunos.tvhelper.acctyk.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class AcctykApiBu extends LegoApiBundle {

    private static IAcctykApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Resetting here forces a fresh lookup on the next api() call.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static IAcctykApi api() {
        if (null == mApi) {
            mApi = (IAcctykApi) getLegoBundle("com.yunos.tvhelper.acctyk.biz.AcctykBizBu");
        }
        return mApi;
    }

}
