/*
 * Gives static access to the probe API: api() looks the implementing bundle up by class name on
 * its first call and caches it in a static field, which onBundleCreate() clears so the next call
 * looks it up again.
 */
package com.taobao.motou.probe.api;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApiBundle;

/**
 * Holds the probe implementation, looked up by bundle name on first use.
 */
public class ProbeApiBu extends LegoApiBundle {
    private static ProbePublic.IProbeApi mApi;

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

    public static ProbePublic.IProbeApi api() {
        if (null == mApi) {
            mApi = (ProbePublic.IProbeApi) getLegoBundle("com.taobao.motou.probe.biz.ProbeBizBu");
        }
        return mApi;
    }
}
