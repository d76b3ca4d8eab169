/*
 * Shows a full-page three-column grid of recommended albums with a back button that finishes the
 * hosting activity. The albums come from the common-package RecommendPresenter singleton, not the
 * presenter in this package. They are read once while the page content view is built.
 * onDestroyView drops the view references but keeps the adapter and presenter.
 */
package com.taobao.motou.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.common.recommend.RecommendAdapter;
import com.taobao.motou.common.widget.HAverageRecyclerView;
import com.taobao.motou.search.R;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

public class RecommendFragment extends PageFragment {

    private final String TAG = "RecommendFragment";
    /**
     * Passed to the adapter as its source id; the tab version of this grid passes "1".
     */
    private final String FROM_ID = "2";

    private HAverageRecyclerView mRecyclerView;
    private RecommendAdapter mAdapter;
    /**
     * Fully qualified because a different class with the same simple name lives in this package.
     */
    private com.taobao.motou.common.recommend.RecommendPresenter mPresenter;

    private ImageView mBack;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // With a non-null root and no attach flag, inflate attaches the layout to container and
        // returns container, so the lookups in initView search the whole container.
        View view = inflater.inflate(R.layout.fragment_recommend, container);
        // Must be assigned before initView, which reads the album list from it.
        mPresenter = com.taobao.motou.common.recommend.RecommendPresenter.getInstance();
        initView(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        mRecyclerView = (HAverageRecyclerView)view.findViewById(R.id.recommend_list);
        mBack = (ImageView)view.findViewById(R.id.back);
        mBack.setOnClickListener(mOnClickListener);

        mAdapter = new RecommendAdapter(getActivity(), FROM_ID);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // A one-time snapshot: nothing here registers for later changes, so albums loaded
        // afterwards appear only when the page is rebuilt.
        mAdapter.setData(mPresenter.getRecommendAlbums(), true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, mBack is null, so a late click no longer matches in mOnClickListener and
        // does nothing.
        mRecyclerView = null;
        mBack = null;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.RECOMMEND_HOT;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            // getActivity returns null once the fragment is detached.
            if (activity == null){
                return;
            }

            if (view == mBack){
                activity.finish();
            }
        }
    };
}
