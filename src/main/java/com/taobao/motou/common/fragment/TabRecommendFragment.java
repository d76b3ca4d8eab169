/*
 * Shows one recommendation category as a three-column grid of albums loaded through the shared
 * RecommendPresenter. When its view is created it builds the grid with a margin adapter, hands
 * over any category set earlier, shows the waiting layer and requests that category's list.
 * Results come back through the IRecommendView methods: the tip methods switch the base class's
 * layer to a message, and showRecommend hides the layer and passes the list to the adapter.
 */
package com.taobao.motou.common.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.common.recommend.IRecommendView;
import com.taobao.motou.common.recommend.MarginRecommendAdapter;
import com.taobao.motou.common.recommend.RecommendAdapter;
import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.common.widget.HAverageRecyclerView;

import java.util.List;

public class TabRecommendFragment extends TabViewPagerFragment implements IRecommendView {
    private HAverageRecyclerView mRecyclerView;
    private RecommendAdapter mRecommendAdapter;
    /**
     * Source id given to the adapter; the H5 tab puts the same value on its click records.
     */
    private final String FROM_ID = "2";

    private RecommendPresenter mRecommendPresenter;

    @Override
    public void setInitialSavedState(@Nullable Fragment.SavedState state) {
        // does nothing
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_recommend_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (HAverageRecyclerView) view.findViewById(R.id.recommend_list);
        mRecommendAdapter = new MarginRecommendAdapter(getActivity(), FROM_ID);

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Only view type 1 spans the full width of 3; every other type takes one column.
                return mRecommendAdapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mRecommendAdapter);

        // setCategory may have run before this view existed, when there was no adapter to receive
        // it, so the stored category is pushed in now.
        if (mCagetory != null) {
            mRecommendAdapter.setCategory(mCagetory);
        }
        mRecommendPresenter = RecommendPresenter.getInstance();
        // mLayer was bound by super.onViewCreated; the waiting layer stays up until a show*
        // callback replaces it.
        mLayer.showOneLayer(LAYER_WAITTING);
        request();
    }

    public void cancel() {
        // does nothing
    }

    @Override
    public void request() {
        // Nothing is requested without a category or for the id "-1", so in those cases the
        // waiting layer is left showing.
        if (mCagetory != null && !"-1".equals(mCagetory.id)) {
            mRecommendPresenter.request(mCagetory.id);
        }
    }

    @Override
    public void setCategory(RecommendCategory category) {
        super.setCategory(category);
        if (mRecommendAdapter != null) {
            mRecommendAdapter.setCategory(category);
        }
    }

    @Override
    public void showEmptyTip() {
        showLayer(LAYER_TIP);
        mTipView.setContentType(0);
    }

    @Override
    public void showNetworkDisconnect() {
        showLayer(LAYER_TIP);
        mTipView.setContentType(1);
    }

    @Override
    public void showServerException() {
        showLayer(LAYER_TIP);
        mTipView.setContentType(2);
    }

    @Override
    public void showRecommend(final List<RecommendAlbum> list) {
        // Hides the whole layer, whichever of waiting or tip it was showing, before the list goes
        // to the adapter.
        mLayer.setVisibility(View.GONE);
        mRecommendAdapter.setData(list, true);
    }
}
