/*
 * Builds and sends category recommendation requests, sizing them by category, and identifies the
 * head category "10000" that the presenter routes separately.
 */
package com.taobao.motou.common.recommend.mtop;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class RecommendMTop {

    private final String TAG = "RecommendMTop";
    private final int COUNT_RECOM_HEAD = 30;
    private final int COUNT_RECOM_COMMON = 100;

    public void request(String category, MtopPublic.IMtopListener listener) {
        if (listener == null) {
            LogEx.w(TAG, "request listener is null.");
            return;
        }
        RecommendReqV2 req = new RecommendReqV2();
        req.category = category;
        // Example: category "10000" gets size 30; any other category, including null, gets 100.
        req.size = "10000".equals(category) ? COUNT_RECOM_HEAD : COUNT_RECOM_COMMON;
        SupportApiBu.api().mtop().sendReq(req, RecommendResult.class, listener);
    }

    public void cancel(MtopPublic.IMtopListener listener) {
        if (listener != null) {
            SupportApiBu.api().mtop().cancelReqIf(listener);
        }
    }

    /**
     * Safe for a null category because the literal is the receiver of equals.
     */
    public boolean isRecommendHead(String currentCategory) {
        return "10000".equals(currentCategory);
    }
}
