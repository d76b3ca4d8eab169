/*
 * Sends a new RecommendReq through the support mtop service, with replies parsed into
 * RecommendReqResult, and cancels pending requests by listener.
 */
package com.taobao.motou.recommend.mtop;

import com.taobao.motou.recommend.result.RecommendReqResult;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class RecommendReqMtop {

    private final String TAG = "RecommendReqMtop";

    public void request(MtopPublic.IMtopListener listener) {
        // Without a listener no reply could be delivered, so nothing is sent.
        if (listener == null) {
            LogEx.w(TAG, "request listener is null.");
            return;
        }

        RecommendReq req = new RecommendReq();
        SupportApiBu.api().mtop().sendReq(req, RecommendReqResult.class, listener);
    }

    public void cancel(MtopPublic.IMtopListener listener) {
        if (listener != null) {
            // Cancellation is keyed by listener, so the caller must pass the same instance it gave
            // to request.
            SupportApiBu.api().mtop().cancelReqIf(listener);
        }
    }
}
