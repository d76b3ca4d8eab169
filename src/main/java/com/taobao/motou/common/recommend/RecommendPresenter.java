/*
 * Fetches recommendation lists and hands them to registered views: category requests go through
 * RecommendMTop with mMTopListener, and H5 requests go through RecommendH5MTop with
 * mH5MTopListener. Results are kept in memory (mRecommendDatas by category, mRecommendH5Result)
 * and saved through HomeUtils, so request and requestH5 show stored data before, or instead of, a
 * network call. Results for the head category "10000" go to mRecommendHeadView. Results for any
 * other category are shown only if that category equals the one set through setCategory. Views
 * must be registered and the category set before responses arrive, or responses are not displayed.
 */
package com.taobao.motou.common.recommend;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.common.recommend.mtop.RecommendH5MTop;
import com.taobao.motou.common.recommend.mtop.RecommendMTop;
import com.taobao.motou.common.recommend.mtop.RecommendReqV2;
import com.taobao.motou.common.recommend.mtop.RecommendResult;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Model;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Result;
import com.taobao.motou.common.util.HomeUtils;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecommendPresenter {
    /**
     * The nested holder class is loaded only on the first getInstance call, so the single instance
     * is created lazily, and class initialization makes sure it is built once.
     */
    private static class SingletonHolder {
        private static final RecommendPresenter INSTANCE = new RecommendPresenter();
    }
    
    /**
     * May hold a network result, data loaded by HomeUtils, or null after clearCache.
     */
    public RecommendH5Result getRecommendH5Result() {
        return mRecommendH5Result;
    }
    
    public static RecommendPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final String TAG = "RecommendPresenter";

    private IRecommendView mRecommendView;
    private IRecommendHeadView mRecommendHeadView;
    /**
     * Several H5 tab views can be registered at once, and each H5 callback is sent to every one of
     * them.
     */
    private List<IRecommendH5TabView> mRecommendH5TabViewList = new ArrayList<>();

    /**
     * Category the main view currently shows; responses for any other non-head category are
     * ignored. cancelAll resets it to "".
     */
    private String mCurrentCategory;
    /**
     * Filled by successful responses and by loads from HomeUtils. request reuses an entry only
     * when its recommends list is non-empty.
     */
    private Map<String, RecommendResult> mRecommendDatas = new HashMap<>();
    private RecommendH5Result mRecommendH5Result;

    private MtopPublic.IMtopListener<RecommendResult> mMTopListener = new MtopPublic.IMtopListener<RecommendResult>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull RecommendResult result, MtopPublic.MtopDataSource dataSource) {
            // Other request types are ignored because the category on the request is needed to
            // route the result.
            if (!(req instanceof RecommendReqV2)) {
                return;
            }
            RecommendReqV2 recommendReq = (RecommendReqV2) req;
            // A null result shows the empty tip on the main view, even for the head category.
            if (result == null) {
                Log.w(TAG, "recommend result is null, catetory=" + recommendReq.category);
                if (mRecommendView != null) {
                    mRecommendView.showEmptyTip();
                }
                return;
            }
            String currentCategory = recommendReq.category;
            // Drops a response for a category the user has left, without caching it; the head
            // category always passes this check.
            if (!TextUtils.equals(mCurrentCategory, currentCategory) && !mRecommendMTop.isRecommendHead(currentCategory)) {
                return;
            }
            //无推荐数据
            if (result.model == null || ListUtil.isEmpty(result.model.recommends)) {
                // An empty result goes to the head view for "10000" and to the main view
                // otherwise. The cache is left untouched, so an earlier non-empty entry survives.
                IRecommendView recommendView = mRecommendView;
                if (mRecommendMTop.isRecommendHead(currentCategory)) {
                    recommendView = mRecommendHeadView;
                }
                if (recommendView != null) {
                    recommendView.showEmptyTip();
                }
                return;
            }
            // Filtering runs before display and caching, so the view and the stored copy hold the
            // same filtered list. If filtering empties the list, the empty list is still shown and
            // stored.
            removeOther(result.model.recommends);
            showData(result, currentCategory);
            
            // Stored in memory and through HomeUtils, so a later request without forceNetwork can
            // skip the network.
            mRecommendDatas.put(currentCategory, result);
            HomeUtils.saveRecommendData(currentCategory, result);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr errMsg) {
            if (!(req instanceof RecommendReqV2)) {
                return;
            }
            RecommendReqV2 recommendReq = (RecommendReqV2) req;
            // Routes the error the same way as the success path, but returns early if the target
            // view is not registered.
            IRecommendView recommendView = mRecommendView;
            String currentCategory = recommendReq.category;
            if (mRecommendMTop.isRecommendHead(currentCategory)) {
                recommendView = mRecommendHeadView;
            }
            if (recommendView == null) {
                return;
            }
            if (!TextUtils.equals(mCurrentCategory, currentCategory) && !mRecommendMTop.isRecommendHead(currentCategory)) {
                return;
            }
            // The error shown depends on current connectivity, not on errMsg: if connected it is
            // treated as a server failure, otherwise as a disconnect.
            if (ConnectivityMgr.getInst().haveConnectivty()) {
                recommendView.showServerException();
            } else {
                recommendView.showNetworkDisconnect();
            }
        }
    };

    private MtopPublic.IMtopListener<RecommendH5Result> mH5MTopListener = new MtopPublic.IMtopListener<RecommendH5Result>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull RecommendH5Result result, MtopPublic.MtopDataSource dataSource) {
            // With no H5 views registered, the result is neither shown nor saved.
            if (mRecommendH5TabViewList.isEmpty()) return;
            // Treated as empty only when both h5Apps and h5shows are empty; one non-empty list is
            // enough to proceed.
            if (result == null || result.model == null
                    || (ListUtil.isEmpty(result.model.h5Apps) && ListUtil.isEmpty(result.model.h5shows))) {
                for (IRecommendH5TabView recommendH5TabView : mRecommendH5TabViewList) {
                    recommendH5TabView.showEmptyTip();
                }
                return;
            }
            RecommendH5Model h5Model = result.model;
            // When requestH5 has already loaded stored data, the fresh result is only saved for
            // later. It reaches the views once clearCache has set the held result to null.
            if (mRecommendH5Result == null) {//本地没有数据时才更新界面
                mRecommendH5Result = result;
                showH5Recommend(h5Model);
            }
            HomeUtils.saveRecommendH5Data(result);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr errMsg) {
            if (req != null) {
                LogEx.w(TAG, "api=" + req._getApiName() + ",version=" + req._getApiVer() + " failed,errMsg=" + errMsg);
            }
            if (mRecommendH5TabViewList.isEmpty()) return;
            if (ConnectivityMgr.getInst().haveConnectivty()) {
                for (IRecommendH5TabView recommendH5TabView : mRecommendH5TabViewList) {
                    recommendH5TabView.showServerException();
                }
            } else {
                for (IRecommendH5TabView recommendH5TabView : mRecommendH5TabViewList) {
                    recommendH5TabView.showNetworkDisconnect();
                }
            }
        }
    };

    private RecommendMTop mRecommendMTop;
    private RecommendH5MTop mRecommendH5MTop;

    /**
     * Reachable only through SingletonHolder, so every caller shares the same caches and views.
     */
    private RecommendPresenter() {
        mRecommendMTop = new RecommendMTop();
        mRecommendH5MTop = new RecommendH5MTop();
    }

    /**
     * Replaces any earlier main view; cancelAll also clears it.
     */
    public void registerRecommendView(IRecommendView view) {
        mRecommendView = view;
    }
    
    public void registerRecommendHeadView(IRecommendHeadView view) {
        mRecommendHeadView = view;
    }

    /**
     * The contains check keeps each view in the list once, so no view is notified twice.
     */
    public void registerRecommendH5View(IRecommendH5TabView view) {
        if (!mRecommendH5TabViewList.contains(view)) {
            mRecommendH5TabViewList.add(view);
        }
    }

    public void unregisterRecommendH5View(IRecommendH5TabView view) {
        mRecommendH5TabViewList.remove(view);
    }

    public void setCategory(String currentCategory) {
        mCurrentCategory = currentCategory;
    }

    public void request(String category) {
        request(category, false);
    }

    /**
     * With forceNetwork, both caches are skipped and only the network response is displayed.
     */
    public void request(String category, boolean forceNetwork) {
        if (!forceNetwork) {
            RecommendResult recomRes = mRecommendDatas.get(category);
            //若成功过一次那么只取本地
            if (recomRes != null && recomRes.model != null && !ListUtil.isEmpty(recomRes.model.recommends)) {
                showData(recomRes, category);
                return;
            } else {
                //没有过成功取一次本地数据
                recomRes = HomeUtils.getRecommendData(category);
                if (recomRes != null) {
                    mRecommendDatas.put(category, recomRes);
                    showData(recomRes, category);
                }
            }
        }
        mRecommendMTop.request(category, mMTopListener);
    }

    /**
     * Emptying the category makes late non-head responses be ignored, and the pending category
     * requests tied to mMTopListener are cancelled. The head view and the H5 views stay
     * registered.
     */
    public void cancelAll() {
        mRecommendView = null;
        mCurrentCategory = "";
        mRecommendMTop.cancel(mMTopListener);
    }

    /**
     * A held result is shown with no network call. Otherwise stored data is shown if present, and
     * the network request is sent in either case.
     */
    public void requestH5() {
        if (mRecommendH5Result != null) {
            showH5Recommend(mRecommendH5Result.model);
            return;
        }
        mRecommendH5Result = HomeUtils.getRecommendH5Data();
        if (mRecommendH5Result != null) {
            showH5Recommend(mRecommendH5Result.model);
        }
        mRecommendH5MTop.request(mH5MTopListener);
    }

    private void showH5Recommend(RecommendH5Model model) {
        if (mRecommendH5TabViewList.isEmpty()) return;
        for (IRecommendH5TabView recommendH5TabView : mRecommendH5TabViewList) {
            recommendH5TabView.showRecommend(model);
        }
    }

    public void cancelH5() {
        mRecommendH5MTop.cancel(mH5MTopListener);
    }

    /**
     * Keeps only the "10000" head entry so the head view can be redisplayed from memory. Other
     * categories and the H5 result are dropped, so their next request reloads them.
     */
    public void clearCache() {
        if (mRecommendDatas != null) {
            RecommendResult recomHead = mRecommendDatas.get("10000");
            mRecommendDatas.clear();
            if (recomHead != null) {
                mRecommendDatas.put("10000", recomHead);
            }
        }
        mRecommendH5Result = null;
    }

    /**
     * Returns the held h5shows list itself, or null when no H5 result or model is held.
     */
    public List<RecommendAlbum> getRecommendAlbums() {
        return (mRecommendH5Result != null && mRecommendH5Result.model != null) ?
                mRecommendH5Result.model.h5shows : null;
    }

    /**
     * Only the result itself is null-checked, so callers must pass a result with a non-null model.
     * Head results also update the category tab when categories is non-empty.
     */
    private void showData(RecommendResult result, String category) {
        if (result == null) {
            LogEx.w(TAG, "showData recommend data is null.");
            return;
        }
        if (!TextUtils.equals(mCurrentCategory, category) && !mRecommendMTop.isRecommendHead(category)) {
            LogEx.w(TAG, "showData category is not equal.current=" + mCurrentCategory + ",request category=" + category);
            return;
        }
        if (mRecommendMTop.isRecommendHead(category)) {
            if (mRecommendHeadView != null) {
                mRecommendHeadView.showRecommend(result.model.recommends);
                //显示头tab
                if (!ListUtil.isEmpty(result.model.categories)) {
                    mRecommendHeadView.showCagetoryTab(result.model.categories);
                }
            }
        } else if (mRecommendView != null) {
            mRecommendView.showRecommend(result.model.recommends);
        }
    }

    /**
     * Removes entries in place through the iterator, avoiding ConcurrentModificationException, and
     * keeps null entries. Example: [A (isYouKu true), B (false), null] becomes [A, null].
     */
    private void removeOther(List<RecommendAlbum> recommendAlbums) {
        if (ListUtil.isEmpty(recommendAlbums)) return;
        Iterator t = recommendAlbums.iterator();
        while (t.hasNext()) {
            RecommendAlbum album = (RecommendAlbum) t.next();
            if (album != null && !album.isYouKu()) {
                t.remove();
            }
        }
    }
}
