/*
 * Spaces a grid of recommendation items so that every single-span column has the same width and
 * the gap between neighbouring columns equals the adapter's horizontal spacing. setAdapter builds
 * an HAverageItemDecoration from a BaseRecommendAdapter's spacing and the GridLayoutManager's span
 * count. The decoration then gives each item left and right offsets by its column, plus a bottom
 * offset of half the vertical spacing. Items whose span size isn't 1 are remembered, so that later
 * items compute their columns without them.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import com.taobao.motou.common.recommend.BaseRecommendAdapter;

public class HAverageRecyclerView extends RecyclerViewEx {

    /**
     * Default column count; it also selects which offset scheme getItemOffsets uses.
     */
    public static final int COLUMEN_NUM = 3;

    public HAverageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public static class HAverageItemDecoration extends RecyclerView.ItemDecoration {

        private int mVSpace;
        private int mHSpace;
        private int mColumnNum = COLUMEN_NUM;
        private int mMidleMargin;
        private int mEdgeMargin;
        private int mSeconedLeftMargin;
        /**
         * Adapter positions seen with a span size other than 1, used to shift later items' column
         * numbers.
         */
        private SparseBooleanArray mAlientItemCounter = new SparseBooleanArray();

        public HAverageItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For three columns, hSpace 30 gives edge 20 and middle 10. The columns get 0+20,
            // 10+10 and 20+0, so each loses 20 px, and each gap is 20+10 = 30.
            if (mColumnNum == COLUMEN_NUM) {
                int index = parent.getChildAdapterPosition(view);
                // Assumes the layout manager is a GridLayoutManager.
                GridLayoutManager.SpanSizeLookup spanSize = ((GridLayoutManager)parent.getLayoutManager()).getSpanSizeLookup();
                if (spanSize.getSpanSize(index) == 1) {
                    // With a header at position 0, position 4 has realIndex 3 and lands in the
                    // first column; only wide items whose offsets were already computed are
                    // subtracted.
                    int realIndex = index - getAientCountBefore(index);
                    view.setPadding(0, 0, 0, 0);
                    if (realIndex % mColumnNum == 0) {
                        outRect.left = 0;
                        outRect.right = mEdgeMargin;
                    } else if (realIndex % mColumnNum == mColumnNum - 1) {
                        outRect.left = mEdgeMargin;
                        outRect.right = 0;
                    } else {
                        outRect.left = mMidleMargin;
                        outRect.right = mMidleMargin;
                    }
                } else {
                    if (!mAlientItemCounter.get(index)) {
                        mAlientItemCounter.put(index, true);
                    }
                }
            } else if (mColumnNum > COLUMEN_NUM) {
                // For four columns, hSpace 40 gives quarter 10, edge 30 and middle 20. The columns
                // get 0+30, 10+20, 20+10 and 30+0, each 30 px, and every gap is 40.
                int index = parent.getChildAdapterPosition(view);
                GridLayoutManager.SpanSizeLookup spanSize = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup();
                if (spanSize.getSpanSize(index) == 1) {
                    int realIndex = index - getAientCountBefore(index);
                    view.setPadding(0, 0, 0, 0);
                    if (realIndex % mColumnNum == 0) {
                        outRect.left = 0;
                        outRect.right = mEdgeMargin;
                    } else if (realIndex % mColumnNum == 1) {
                        outRect.left = mSeconedLeftMargin;
                        outRect.right = mMidleMargin;
                    } else if (realIndex % mColumnNum == mColumnNum - 2) {
                        outRect.left = mMidleMargin;
                        outRect.right = mSeconedLeftMargin;
                    } else if (realIndex % mColumnNum == mColumnNum - 1) {
                        outRect.left = mEdgeMargin;
                        outRect.right = 0;
                    } else {
                        outRect.left = mMidleMargin;
                        outRect.right = mMidleMargin;
                    }
                } else {
                    if (!mAlientItemCounter.get(index)) {
                        mAlientItemCounter.put(index, true);
                    }
                }
            }

            // 省去顶部padding
            outRect.top = 0;
            // Every item gets half the vertical spacing below it and none above, whatever the
            // column count; with fewer than three columns no left or right offset is set.
            outRect.bottom = mVSpace / 2;
        }

        public void setColumnNum(int num) {
            mColumnNum = num;
        }

        public void setHSpace(int space) {
            mHSpace = space;
            // Reads mColumnNum, so setColumnNum must come first, as setAdapter does.
            if (mColumnNum > COLUMEN_NUM) {
                mSeconedLeftMargin = space / 4;
                mEdgeMargin = 3 * mSeconedLeftMargin;
                mMidleMargin = 2 * mSeconedLeftMargin;
            } else {
                mEdgeMargin = Math.round(space * 2.0f / 3);
                mMidleMargin = space - mEdgeMargin;
            }
        }

        public void setVSpace(int space) {
            mVSpace = space;
        }

        private int getAientCountBefore(int position) {
            int rst = 0;
            int count = mAlientItemCounter.size();
            // Counts recorded wide items at positions strictly before the given one.
            for (int i = 0; i < count; i++) {
                if (mAlientItemCounter.keyAt(i) < position && mAlientItemCounter.valueAt(i)) {
                    rst++;
                }
            }
            return rst;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Only a BaseRecommendAdapter gets a decoration, and each such call adds a new one.
        if (adapter instanceof BaseRecommendAdapter) {
            HAverageItemDecoration itemDecoration = new HAverageItemDecoration();

            // 外面可以手动设置列数，所以在这里动态获取
            LayoutManager manager = getLayoutManager();
            int columMen = COLUMEN_NUM;
            // The span count is read only if a GridLayoutManager is already set; otherwise three
            // columns are assumed.
            if (manager != null && manager instanceof GridLayoutManager) {
                columMen = ((GridLayoutManager)manager).getSpanCount();
            }

            itemDecoration.setColumnNum(columMen);

            BaseRecommendAdapter recommendAdapter = (BaseRecommendAdapter) adapter;
            itemDecoration.setHSpace(recommendAdapter.getHSpace());
            itemDecoration.setVSpace(recommendAdapter.getVSpace());
            addItemDecoration(itemDecoration);
        }
    }
}
