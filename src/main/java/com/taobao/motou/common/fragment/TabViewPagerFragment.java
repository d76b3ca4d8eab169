/*
 * Base for the recommendation tabs: binds a layer container and an error tip view from the
 * subclass's layout and routes the tip's retry click to request(). Subclasses store a category
 * through setCategory, call showLayer to switch between the waiting and tip layers, and override
 * request(), which does nothing here. Both subclass layouts must hold the empty_container and
 * error_tip views, since they are cast and used as soon as the view is created.
 */
package com.taobao.motou.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taobao.motou.common.R;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.common.widget.EmptyResultView;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class TabViewPagerFragment extends BaseFragment {
    /**
     * Layer indices passed to LayerLayout.showOneLayer.
     */
    protected final int LAYER_WAITTING = 0;
    protected final int LAYER_TIP = 1;

    protected LayerLayout mLayer;
    protected EmptyResultView mTipView;
    protected RecommendCategory mCagetory;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayer = (LayerLayout) view.findViewById(R.id.empty_container);
        mTipView = (EmptyResultView) view.findViewById(R.id.error_tip);

        mTipView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The waiting layer goes up first so that a reply reporting an error can swap it
                // back to the tip.
                showLayer(LAYER_WAITTING);
                request();
            }
        });
    }

    public void setCategory(RecommendCategory cagetory) {
        this.mCagetory = cagetory;
    }

    protected void showLayer(int layerId) {
        // Subclasses set the container to GONE when data arrives, so picking a layer alone would
        // leave it hidden; visibility is restored as well.
        mLayer.showOneLayer(layerId);
        mLayer.setVisibility(View.VISIBLE);
    }

    public void request() {
    }
}
