/*
 * Embedded tab showing a three-column, fixed-size, non-nested-scrolling grid of recommended
 * albums. The albums are passed in through setRecommend. A view-all button opens the full
 * recommend page, and a change button asks the adapter to change the displayed items. setRecommend
 * must be called before onViewCreated, which is the only place the list is read. sendExpUT needs
 * the adapter created in onViewCreated.
 */
package com.taobao.motou.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.motou.common.recommend.RecommendAdapter;
import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.common.widget.HAverageRecyclerView;
import com.taobao.motou.search.R;
import com.taobao.motou.search.TabFragment;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.List;

public class TabRecommendFragment extends TabFragment {

    private final String FROM_ID = "1";

    private HAverageRecyclerView mRecyclerView;
    private FrameLayout mViewAll;
    private FrameLayout mChangeSome;

    private RecommendAdapter mAdapter;
    private List<RecommendAlbum> mRecommendAlbums;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is added to container by the fragment
        // framework rather than here.
        return inflater.inflate(R.layout.fragment_recommend_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // mRecyclerView is assigned only in initViews, so initViews must have run before the lines
        // below use it.
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new RecommendAdapter(getActivity(), FROM_ID);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setHasFixedSize(true);
        // Turning off nested scrolling lets an enclosing scroll container move the grid together
        // with the rest of the tab.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // Passes false where the full-page fragment passes true.
        mAdapter.setData(mRecommendAlbums, false);
    }

    @Override
    protected void initViews() {
        mRecyclerView = (HAverageRecyclerView)view().findViewById(R.id.recommend_list);
        mViewAll = (FrameLayout)view().findViewById(R.id.view_all_container);
        mChangeSome = (FrameLayout)view().findViewById(R.id.change_container);

        mViewAll.setOnClickListener(mOnClickListener);
        mChangeSome.setOnClickListener(mOnClickListener);
    }

    public void setRecommend(List<RecommendAlbum> recommendAlbums) {
        // Stores only the reference; calling this after onViewCreated does not update the adapter.
        mRecommendAlbums = recommendAlbums;
    }

    public void sendExpUT() {
        // Must be called after onViewCreated, because mAdapter is null until then.
        mAdapter.sendExpUT();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (activity == null){
                return;
            }

            if (view == mViewAll) {
                // Casts the host, so the hosting activity must be a BaseActivity.
                UiApiBu.video().openRecommend(((BaseActivity)activity));
            } else if (view == mChangeSome) {
                mAdapter.changeSome();
            }
        }
    };
}
