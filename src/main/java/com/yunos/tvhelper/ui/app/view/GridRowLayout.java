/*
 * Row layout that gives every child the same exact width, the inner width divided by mMaxItemCnt,
 * and places the children left to right one cell apart. onMeasure measures each visible child at
 * that width and uses the tallest one for the row height. onLayout repeats the division with the
 * final width, so both rely on cellWidth.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * One row of a grid: the width is split into max-item-count equal cells and the children fill
 * them from the left, so a short row keeps the column widths of a full one. The row is as high as
 * its highest child.
 */
public class GridRowLayout extends ViewGroup {

    /**
     * Number of cells the width is split into; setMaxItemCnt keeps it above zero, so cellWidth
     * never divides by zero.
     */
    private int mMaxItemCnt = 1;

    public GridRowLayout(Context context) {
        super(context);
    }

    public GridRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxItemCnt(int maxItemCnt) {
        AssertEx.logic(maxItemCnt > 0);
        mMaxItemCnt = maxItemCnt;
        requestLayout();
    }

    private int cellWidth(int width) {
        // Integer division drops leftover pixels at the right: a width of 1000 with 10 + 10
        // padding and 3 items gives 980 / 3 = 326 per cell, leaving 2 pixels unused.
        return (width - getPaddingLeft() - getPaddingRight()) / mMaxItemCnt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Clamped at 0, since padding wider than the width makes cellWidth negative.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth(width)), MeasureSpec.EXACTLY);
        int childH = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (GONE == child.getVisibility()) {
                continue;
            }
            // Height follows the child's own layout params against the row's height spec; the
            // child's width param plays no part.
            child.measure(cellSpec, getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            childH = Math.max(childH, child.getMeasuredHeight());
        }
        // The row always takes the full width it is given, whatever the spec mode.
        setMeasuredDimension(width,
                resolveSize(childH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = cellWidth(r - l);
        int x = getPaddingLeft();
        // Children past mMaxItemCnt are never laid out. A gone child still takes its cell, so
        // later children keep their columns.
        for (int i = 0; i < getChildCount() && i < mMaxItemCnt; i++) {
            View child = getChildAt(i);
            if (GONE != child.getVisibility()) {
                child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
            x += cellW;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // The width part has no effect, since children are always measured to the cell width.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }
}
