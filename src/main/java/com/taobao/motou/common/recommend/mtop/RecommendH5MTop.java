/*
 * Sends the H5 recommendation request through the shared mtop API, parsing the response as
 * RecommendH5Result for the given listener, and cancels pending requests by listener.
 */
package com.taobao.motou.common.recommend.mtop;

import com.taobao.motou.common.recommend.mtop.model.RecommendH5Result;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class RecommendH5MTop {

    private final String TAG = "RecommendH5MTop";

    /**
     * A null listener is logged and no request is sent, since the result would have nowhere to go.
     */
    public void request(MtopPublic.IMtopListener listener) {
        if (listener == null) {
            LogEx.w(TAG, "request listener is null.");
            return;
        }
        RecommendH5Req req = new RecommendH5Req();
        SupportApiBu.api().mtop().sendReq(req, RecommendH5Result.class, listener);
    }

    public void cancel(MtopPublic.IMtopListener listener) {
        if (listener != null) {
            SupportApiBu.api().mtop().cancelReqIf(listener);
        }
    }
}
