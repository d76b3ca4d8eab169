/*
 * Shows a grid of feature entries grouped by module, fed through the AppEnterMgr singleton. When
 * its view is created it draws any cached FeatureResult at once and always sends a fresh request
 * with itself as the mtop listener. onMtopSucc caches a non-empty result and redraws on the UI
 * thread, while failures and empty replies show the retry view only when nothing is cached. Retry
 * hides the tip, shows loading and requests again. onDestroyView cancels by listener and drops the
 * view references, and each view helper checks for null, so a late callback after that changes
 * nothing.
 */
package com.taobao.motou.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.app.Utils;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.model.FeatureModel;
import com.taobao.motou.common.app.model.FeatureModule;
import com.taobao.motou.common.app.model.FeatureResult;
import com.taobao.motou.common.app.widget.FeatureGrid;
import com.taobao.motou.common.widget.EmptyResultView;
import com.taobao.motou.common.widget.LoadingView;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.List;

public class AppTabFragment extends TabFragment implements MtopPublic.IMtopListener {

    private final String TAG = "AppTabFragment";
    private LinearLayout mRoot;
    private LoadingView mLoadingView;
    private EmptyResultView mExceptionView;

    /**
     * Shared by every grid; reads the clicked view's tag and acts only when it is a FeatureItem.
     */
    private View.OnClickListener mOnFeatureClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object item = v.getTag();
            if (item instanceof FeatureItem) {
                onFeatureClick((FeatureItem) item);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fake_hot_search, container, false);

        mRoot = (LinearLayout) root.findViewById(R.id.feature_list);

        mLoadingView = (LoadingView) root.findViewById(R.id.loading);
        mExceptionView = (EmptyResultView) root.findViewById(R.id.network_exception);
        mExceptionView.setContentType(2);
        mExceptionView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExceptionTip(false);
                showLoading(true);
                AppEnterMgr.getInstance().request(AppTabFragment.this);
            }
        });
        return root;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached data from an earlier visit is drawn before the network answers, and the loading
        // view is hidden only in that case.
        FeatureResult featureResult = AppEnterMgr.getInstance().getFeatureResult();
        if (featureResult != null && featureResult.model != null) {
            showLoading(false);
            updateFeatureModules(featureResult.model.modules);
        }
        AppEnterMgr.getInstance().request(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Asks mtop to drop requests registered with this listener; the fields are then nulled,
        // and the view helpers check for that.
        AppEnterMgr.getInstance().cancel(this);
        mRoot = null;
        mExceptionView = null;
        mLoadingView = null;
    }

    private void updateFeatureModules(List<FeatureModule> modules) {

        // Null or empty input returns before clearing, so any grid already drawn stays in place.
        if (modules == null || modules.isEmpty() || mRoot == null) {
            return;
        }

        // Old rows are removed first so a redraw after a cached render does not duplicate them.
        mRoot.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(LegoApp.ctx());
        int count = modules.size();
        for (int i = 0;i < count;++i) {
            FeatureModule module = modules.get(i);
            // Modules with category "10000" are skipped entirely, but i still counts them, so the
            // title and divider checks below use raw list positions.
            if ("10000".equals(module.categoryId)) {
                continue;
            }
            TextView title = (TextView) inflater.inflate(R.layout.grid_column, mRoot, false);
            // Only modules at raw index 2 or later get a visible title; for indices 0 and 1 the
            // title view is still added but GONE, e.g. modules [A, B, C] show a heading only above
            // C.
            if (i > 1) {
                title.setText(module.categoryName);
            }
            else {
                title.setVisibility(View.GONE);
            }

            FeatureGrid grid = (FeatureGrid) inflater.inflate(R.layout.search_feature_grid, mRoot, false);
            grid.setOnItemClickListener(mOnFeatureClick);
            grid.setItems(module.items);
            mRoot.addView(title);
            mRoot.addView(grid);
            // A divider follows every module except the one at the last raw index.
            if (i + 1 < count ) {
                inflater.inflate(R.layout.app_divider, mRoot);
            }
        }
    }

    @Override
    public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull MtopPublic.IMtopDo result, MtopPublic.MtopDataSource dataSource) {
        LogEx.w(TAG, "success to request feature list!");
        showLoading(false);
        if (result instanceof FeatureResult) {
            final FeatureResult featureResult = (FeatureResult) result;
            // Emptiness is judged after Utils.appEntranceFilter has run on the result.
            Utils.appEntranceFilter(featureResult);
            final FeatureModel fm = featureResult.model;

            if (fm == null || fm.modules == null || fm.modules.isEmpty()) {
                LogEx.w(TAG, "no feature!");
                // An empty reply leaves any cached list on screen and shows the error tip only
                // when the cache holds nothing.
                if (AppEnterMgr.getInstance().isEmpty()) {
                    showExceptionTip(true);
                }
                return;
            }

            // Only non-empty results reach the cache, so isEmpty stays false after the first good
            // reply.
            AppEnterMgr.getInstance().setFeatureResult(featureResult);

            // The grid is rebuilt on the UI thread; with no activity attached, the error tip is
            // shown instead.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateFeatureModules(fm.modules);
                    }
                });
            }
            else {
                LogEx.w(TAG, "UserCenterActivity is null!");
                showExceptionTip(true);
            }
        }
    }

    @Override
    public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
        LogEx.w(TAG, "Request feature list error:" + mtopErr.name());
        showLoading(false);
        // As with an empty reply, cached content stays and the tip appears only without it.
        if (AppEnterMgr.getInstance().isEmpty()) {
            showExceptionTip(true);
        }
    }

    private void onFeatureClick(FeatureItem item) {
        if (item == null) {
            return;
        }

        // 不响应"内部功能"
        if (!"INTERNAL".equals(item.type)) {
            Utils.clickAppEnter(getActivity(), item);
        }
    }

    private void showExceptionTip(boolean show) {
        if (mExceptionView != null) {
            mExceptionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showLoading(boolean show) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
