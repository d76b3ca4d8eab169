/*
 * Hands out the DLNA implementation, resolving the bundle by name on the first call to api() and
 * caching it.
 */
package com.yunos.tvhelper.youku.dlna.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

/**
 * Gives the DLNA module's implementation, looked up by bundle name on first use.
 */
public class DlnaApiBu extends LegoApiBundle {
    private static DlnaPublic.IDlnaApi mApi;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the cache on each bundle creation makes api() look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    public static DlnaPublic.IDlnaApi api() {
        if (null == mApi) {
            mApi = (DlnaPublic.IDlnaApi) getLegoBundle("com.yunos.tvhelper.youku.dlna.biz.DlnaBizBu");
        }
        return mApi;
    }
}
