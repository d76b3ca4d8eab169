/*
 * Process-wide holder for the last usable feature list fetched over mtop. request sends a
 * FeatureReq whose FeatureResult goes to the caller's listener. The caller stores a good result
 * with setFeatureResult, and later screens read it back through getFeatureResult or isEmpty.
 */
package com.taobao.motou.search;

import com.taobao.motou.common.app.model.FeatureResult;
import com.taobao.motou.common.app.mtop.FeatureReq;
import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class AppEnterMgr {
    private FeatureResult mFeatureResult;

    private AppEnterMgr() {
    }

    /**
     * Holder idiom: INSTANCE is built once, the first time getInstance touches this class.
     */
    private static class SingletonHolder {
        private static final AppEnterMgr INSTANCE = new AppEnterMgr();
    }

    public static AppEnterMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void request(MtopPublic.IMtopListener listener) {
        FeatureReq req = new FeatureReq();
        SupportApiBu.api().mtop().sendReq(req, FeatureResult.class, listener);
    }

    public void cancel(MtopPublic.IMtopListener listener) {
        SupportApiBu.api().mtop().cancelReqIf(listener);
    }

    public void setFeatureResult(FeatureResult featureResult) {
        mFeatureResult = featureResult;
    }

    /**
     * True when nothing has been stored, or the stored result has no model or an empty module
     * list.
     */
    public boolean isEmpty() {
        return mFeatureResult == null || mFeatureResult.model == null || ListUtil.isEmpty(mFeatureResult.model.modules);
    }

    public FeatureResult getFeatureResult() {
        return mFeatureResult;
    }
}
