/*
 * Process-wide singleton that sends the hot-words request through RecommendReqMtop and forwards
 * the outcome to one registered IHotSearch listener. On success it builds the result's categories,
 * prepends an "all" category, caches the result for getResult, then notifies. On failure it logs
 * and notifies without touching the cache. registerListener must come before request, because a
 * reply that arrives with no listener is dropped and not cached.
 */
package com.taobao.motou.recommend;

import android.support.annotation.NonNull;

import com.taobao.motou.recommend.mtop.RecommendReqMtop;
import com.taobao.motou.recommend.result.RecommendReqResult;
import com.taobao.motou.search.IHotSearch;
import com.taobao.motou.search.R;
import com.taobao.motou.search.history.SModel;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class RecommendPresenter {

    private final String TAG = "RecommendPresenter";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static RecommendPresenter mPresenter = new RecommendPresenter();
    private RecommendReqMtop mReqMtop;
    /**
     * Holds only one listener; registering another replaces it, and unregisterListener clears it.
     */
    private IHotSearch mRecommendFragment;
    private RecommendReqResult mRecommendReqResult;

    private RecommendPresenter() {
        mReqMtop = new RecommendReqMtop();
    }

    public static RecommendPresenter getInstance() {
        return mPresenter;
    }

    public void registerListener(IHotSearch fragment) {
        mRecommendFragment = fragment;
    }

    public void unregisterListener() {
        mRecommendFragment = null;
    }

    public void request() {
        mReqMtop.request(mMtopListener);
    }

    public void cancel() {
        // Passes the same listener instance used by request, so the mtop layer can match the
        // pending call.
        mReqMtop.cancel(mMtopListener);
    }

    public void clear() {
        mRecommendReqResult = null;
    }

    public RecommendReqResult getResult() {
        return mRecommendReqResult;
    }

    private MtopPublic.IMtopListener<RecommendReqResult> mMtopListener = new MtopPublic.IMtopListener<RecommendReqResult>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull RecommendReqResult doResult, MtopPublic.MtopDataSource dataSource) {
            // An early return here also skips caching, so getResult keeps any previous result.
            if (null == mRecommendFragment || doResult == null || doResult.model == null) {
                return;
            }
            // Called for its side effect of filling the category list and hot-word map. It must
            // run before setThirdApp: a list that is already non-empty would make getCategories
            // skip the build, leaving only the "all" entry.
            doResult.getCategories();
            // 添加第三方分类(全部)
            SModel model = new SModel();
            model.name = ResUtils.getString(R.string.hot_category_all);
            // The synthetic entry has no hot-word list and is not put into the hot-word map, so
            // getHotWords for its name returns null.
            model.type = Integer.MIN_VALUE;
            doResult.setThirdApp(model);
            mRecommendReqResult = doResult;
            mRecommendFragment.onHotSearchSuccess(doResult);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr emErr) {
            LogEx.w(TAG, "onMtopFailed emErr=" + emErr);
            if (null == mRecommendFragment) {
                return;
            }
            mRecommendFragment.onHotSearchFail();
        }
    };

}
