/*
 * Shows an H5 recommendation tab as a three-column grid that combines hot H5 apps from the H5
 * service with show entries from the shared RecommendPresenter. Once the view exists, the fragment
 * builds the grid, registers itself with the presenter and asks for H5 data. The presenter then
 * calls the show* methods, which either switch the base class's layer to a tip or hide the layer
 * and fill the adapter. Tapping an item that has a show id opens its detail page and sends a click
 * record. When the view is destroyed it cancels the request and unregisters, so presenter
 * callbacks stop reaching a view that is gone.
 */
package com.taobao.motou.common.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.recommend.IRecommendH5TabView;
import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.common.recommend.RecommendH5Adapter;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Model;
import com.taobao.motou.common.ut.UTAlbum;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.widget.HAverageRecyclerView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TabH5RecommendFragment extends TabViewPagerFragment implements IRecommendH5TabView {

    /**
     * Process-wide singleton, so other tabs use the same presenter; the registration in initView
     * is what links this fragment to H5 results.
     */
    private RecommendPresenter mRecommendPrestener = RecommendPresenter.getInstance();
    private HAverageRecyclerView mRecyclerView;
    private RecommendH5Adapter mRecommendH5Adapter;
    /**
     * Event name attached to every album click record this tab sends.
     */
    private final String CLICK_EVENT = "motou_click_hot";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_h5_recommend_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    /**
     * Runs after super.onViewCreated, so mLayer and mTipView are already bound when the presenter
     * starts calling back.
     */
    private void initView() {
        mRecyclerView = (HAverageRecyclerView) view().findViewById(R.id.recommend_list);
        mRecommendH5Adapter = new RecommendH5Adapter(getActivity());

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Span comes from the adapter's view type for each position; any type not listed
                // below, including 2, takes one of the three columns, so three such items share a
                // row.
                int itemType = mRecommendH5Adapter.getItemViewType(position);
                int spanCount = 1;
                // view types 1, 3, 4 and 5 take the full row
                switch (itemType) {
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                        spanCount = 3;
                        break;
                    case 2:
                    default:
                        break;
                }
                return spanCount;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mRecommendH5Adapter);

        mRecyclerView.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                // A null album or one with an empty showId is ignored, as is a tap after the
                // fragment has left its activity; the host activity is cast to BaseActivity, so it
                // must be one.
                RecommendAlbum album = mRecommendH5Adapter.getItem(position);
                if (album != null && !TextUtils.isEmpty(album.showId) && getActivity() != null) {
                    UiApiBu.video().openDetail((BaseActivity) getActivity(), album.showId);
                    // Position is reported 1-based: the first grid cell is sent as 1.
                    sendClickUT(album, position + 1);
                }
            }
        });

        // Registering before the request gives the presenter a view to call back into, even if it
        // answers at once.
        mRecommendPrestener.registerRecommendH5View(this);
        mRecommendPrestener.requestH5();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener drops the anonymous class's hold on this fragment; cancelling and
        // unregistering keep the presenter from calling into the destroyed view.
        mRecyclerView.setOnItemClickListener(null);
        mRecommendPrestener.cancelH5();
        mRecommendPrestener.unregisterRecommendH5View(this);
    }

    @Override
    public void setInitialSavedState(@Nullable final Fragment.SavedState state) {
        // does nothing
    }

    @Override
    public void setCategory(final RecommendCategory category) {
        super.setCategory(category);
        if (mRecommendH5Adapter != null) {
            mRecommendH5Adapter.setCategory(category);
        }
    }

    @Override
    public void request() {
        mRecommendPrestener.requestH5();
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
    public void showRecommend(final RecommendH5Model recommendH5Model) {
        // The layer is hidden before the null check, so a null model leaves the list as it was
        // with no tip showing.
        mLayer.setVisibility(View.GONE);
        if (recommendH5Model == null) {
            return;
        }

        // Data is set only when at least one of the two lists is non-empty; otherwise the adapter
        // keeps what it had. The app entries shown come from the H5 service's hot list, not from
        // h5Apps, which here only acts as a gate.
        if (!ListUtil.isEmpty(recommendH5Model.h5Apps) || !ListUtil.isEmpty(recommendH5Model.h5shows)) {
            List<UiH5Public.H5App> featureH5Items = UiApiBu.h5().getHotH5App();
            List<FeatureItem> featureItems = new ArrayList<>();
            // Copies each H5App into a FeatureItem in the same order, with the favicon becoming
            // the logo.
            for (UiH5Public.H5App item : featureH5Items) {
                FeatureItem featureItem = new FeatureItem();
                featureItem.name = item.getName();
                featureItem.key = item.getKey();
                featureItem.url = item.getUrl();
                featureItem.type = item.getType();
                featureItem.logo = item.getFavicon();
                featureItems.add(featureItem);
            }

            mRecommendH5Adapter.setData(featureItems, recommendH5Model.h5shows);
        }
    }

    private void sendClickUT(RecommendAlbum album, int pos) {
        if (album != null) {
            // Source id "2" is the same string TabRecommendFragment hands its adapter as FROM_ID.
            UTAlbum utAlbum = new UTAlbum(album, "2");
            utAlbum.setClickEvent(CLICK_EVENT);
            utAlbum.setPosition(pos);
            if (album != null) {
                utAlbum.setTabName(album.category);
            }
            UTUtils.sendOnAlbumClick(utAlbum);
        }
    }
}
