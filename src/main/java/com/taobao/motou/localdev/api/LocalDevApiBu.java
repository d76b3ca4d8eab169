/*
 * api() looks up the local device bundle by class name on first use and caches it in a static
 * field. onBundleCreate clears that cache.
 */
package com.taobao.motou.localdev.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

/**
 * Holds the local device implementation, looked up by bundle name on first use.
 */
public class LocalDevApiBu extends LegoApiBundle {
    private static ILocalDevApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing makes the next api() call look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static ILocalDevApi api() {
        if (null == mApi) {
            // A null lookup result is not cached, so the next call tries again.
            mApi = (ILocalDevApi) getLegoBundle("com.taobao.motou.localdev.biz.LocalDevBizBu");
        }
        return mApi;
    }
}
