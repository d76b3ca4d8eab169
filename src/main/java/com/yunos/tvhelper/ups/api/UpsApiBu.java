/*
 * Bundle entry that hands out the IUpsApi implementation, looked up by bundle name on the first
 * api() call and then cached in a static field.
 */
package com.yunos.tvhelper.ups.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

// two tags:
//  - LegoApi
//  - LegoBundle
public class UpsApiBu extends LegoApiBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    private static IUpsApi mApi;

    @Override
    protected void onBundleCreate() {
        // Cleared on bundle creation so the next api() call looks the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {

    }

    public static IUpsApi api() {
        if (mApi == null) {
            mApi = (IUpsApi) getLegoBundle("com.yunos.tvhelper.ups.biz.UpsBizBu");
        }

        return mApi;
    }
}
