/*
 * Hands out the device-manager API by looking up a bundle by its class name and caching the result
 * in a static field.
 */
package com.yunos.tvhelper.devmgr.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

public class DevmgrApiBu extends LegoApiBundle {
    private static IDevmgrApi mApi;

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

    /**
     * The lookup happens only while the cache is null, and onBundleCreate resets it to null.
     */
    public static IDevmgrApi api() {
        if (null == mApi) {
            mApi = (IDevmgrApi) getLegoBundle("com.yunos.tvhelper.devmgr.biz.DevmgrBizBu");
        }
        return mApi;
    }
}
