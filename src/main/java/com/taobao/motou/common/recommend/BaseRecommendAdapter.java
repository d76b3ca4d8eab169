/*
 * Shared base for the recommend grid adapters, sizing item cards and column gaps by scaling fixed
 * sketch-unit sizes to the screen. The scale factor is the screen width minus the sketch_48
 * dimension, divided by the 702-unit design width. Subclasses call calcViewSize on each card they
 * inflate, and setCategory stores the tab used in click tracking.
 */
package com.taobao.motou.common.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ScreenUtils;

public abstract class BaseRecommendAdapter extends RecyclerView.Adapter {

    protected final int BASE_WIDTH_IN_SKETCH  = 750;
    protected final int TOTAL_WIDTH_IN_SKETCH = 702;
    protected final int ITEM_HEIGHT_IN_SKETCH = 427;

    protected int mSpanCount = 3;
    protected int mItemWidth = 218;
    /**
     * Gap between three columns in sketch units: (702 - 218 * 3) / 2 = 24, because three cards
     * leave two gaps.
     */
    protected int mItemSpace = (TOTAL_WIDTH_IN_SKETCH - mItemWidth * mSpanCount) / 2;

    protected RecommendCategory mCategoty;

    public int getVSpace() {
        return 0;
    }

    public int getHSpace() {
        int baseWidht = ScreenUtils.getScreenWidth() - ResUtils.getDimensionPixelSize(R.dimen.sketch_48);
        float scall = baseWidht * 1.0f / TOTAL_WIDTH_IN_SKETCH;
        return (int)(mItemSpace * scall);
    }
    
    protected void calcViewSize(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int baseWidht = ScreenUtils.getScreenWidth() - ResUtils.getDimensionPixelSize(R.dimen.sketch_48);
        float scall = baseWidht * 1.0f / TOTAL_WIDTH_IN_SKETCH;
        // Width and height share one factor, so cards keep the 218:427 ratio on any screen.
        lp.width = Math.round(mItemWidth * scall);
        lp.height = Math.round(scall * ITEM_HEIGHT_IN_SKETCH);
    }

    public void setCategory(RecommendCategory category) {
        mCategoty = category;
    }

}
