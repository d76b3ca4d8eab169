package com.taobao.motou.common.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal list whose current item is the one nearest to the middle. When scrolling stops (and
 * after the first layout), a change of the current item is reported to the listener.
 */
public class SnapLayoutManager extends LinearLayoutManager {

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private OnItemSelectListener mItemSelectListener;

    private int mCurrentPos = RecyclerView.NO_POSITION;

    public SnapLayoutManager() {
        super(null, HORIZONTAL, false);
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * The adapter position of the current item; 0 before any layout.
     */
    public int getCurrentPos() {
        return RecyclerView.NO_POSITION != mCurrentPos ? mCurrentPos : 0;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        updateCurrentPos();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (RecyclerView.SCROLL_STATE_IDLE == state) {
            updateCurrentPos();
        }
    }

    private void updateCurrentPos() {
        int middle = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        int pos = RecyclerView.NO_POSITION;
        int minDist = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int center = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2;
            int dist = Math.abs(center - middle);
            if (dist < minDist) {
                minDist = dist;
                pos = getPosition(child);
            }
        }

        if (RecyclerView.NO_POSITION != pos && pos != mCurrentPos) {
            mCurrentPos = pos;
            if (null != mItemSelectListener) {
                mItemSelectListener.onItemSelected(pos);
            }
        }
    }
}
