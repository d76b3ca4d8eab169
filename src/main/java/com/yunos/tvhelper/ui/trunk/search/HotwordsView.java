/*
 * Lays out hotword labels in wrapping lines. onMeasure fills lines left to right within a fixed
 * EXACTLY width and stores each child's rectangle in mHotwords. onLayout only replays those
 * rectangles, so layout depends on the measure pass before it. setHotwords replaces all children
 * with one inflated TextView per string and requests a new layout, and one shared click listener
 * reports the clicked label's index and text.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.LinkedList;
import java.util.List;

public class HotwordsView extends ViewGroup {
    // log etc
    private String tag() {
        return LogEx.tag(this);
    }

    public HotwordsView(Context context) {
        super(context);

        constructor();
    }

    public HotwordsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        constructor();
    }

    public HotwordsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        constructor();
    }

    /**
     * Reads the two gaps used in measuring. The large gap pads the left, right, top and bottom
     * edges, and the mid gap separates words on a line and consecutive lines.
     */
    private void constructor() {
        this.mGapLarge = getResources().getDimensionPixelOffset(R.dimen.search_hotwords_padding_l);
        this.mGapMid = getResources().getDimensionPixelOffset(R.dimen.search_hotwords_padding_m);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalHeight = 0;

        int widthUsable = MeasureSpec.getSize(widthMeasureSpec);

        // The measured width is always widthUsable and line breaking depends on it, so only an
        // EXACTLY width is accepted.
        AssertEx.logic("invalid width measure spec:" +
                        View.MeasureSpec.toString(widthMeasureSpec),
                MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec));

        // With nothing to place, the stored lines are dropped so onLayout positions nothing, and
        // the default ViewGroup measurement decides the size.
        if ((widthUsable <= 0) || (getChildCount() <= 0)) {
            this.mHotwords.clear();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int topNext = 0;

        this.mHotwords.clear();

        topNext += this.mGapLarge;

        // fill lines left to right, starting a new line when the next hotword doesn't fit
        for (int heidx = -1; heidx < getChildCount() - 1;) {
            // heidx is the index of the last placed child, starting at -1. Each outer pass builds
            // one line from heidx + 1 and the loop ends after the last child. Lines after the
            // first are pushed down by the mid gap.
            topNext += this.mHotwords.isEmpty() ? 0 : this.mGapMid;

            LinkedList<HotwordItem> oneLine = new LinkedList<HotwordsView.HotwordItem>();
            int leftNext = this.mGapLarge;
            int widthTake = 0;

            for (int widx = heidx + 1; widx < getChildCount();) {
                if (oneLine.isEmpty()) {
                    // padding on both sides of the line
                    widthTake += this.mGapLarge * 2;

                    // The first word of a line is measured AT_MOST the width left after both side
                    // paddings, so an over-long word is limited to the line instead of being
                    // pushed on. The assertion below requires every line to take at least one
                    // word.
                    getChildAt(widx).measure(MeasureSpec.makeMeasureSpec(widthUsable - widthTake, MeasureSpec.AT_MOST), 0);
                } else {
                    widthTake += this.mGapMid;
                    // Later words are measured with 0, which is UNSPECIFIED mode, so they report
                    // their natural width and move to the next line rather than shrink when they
                    // overflow.
                    getChildAt(widx).measure(0, 0);
                }

                // widthTake already includes both side paddings and the mid gaps. Example with
                // width 300, large gap 20, mid gap 10 and words 100, 120 and 40: 40+100=140 fits
                // and 150+120=270 fits. 280+40=320 breaks, so the 40-wide word is measured again
                // as the first word of the next line.
                if (widthTake + getChildAt(widx).getMeasuredWidth() > widthUsable) {
                    break;
                }

                HotwordItem hw = new HotwordItem();
                hw.mViewIdx = widx;
                // Rectangles are in this view's own coordinates and onLayout passes them to layout
                // unchanged.
                hw.mRect.left = leftNext;
                hw.mRect.top = topNext;
                hw.mRect.right = hw.mRect.left + getChildAt(widx).getMeasuredWidth();
                hw.mRect.bottom = hw.mRect.top + getChildAt(widx).getMeasuredHeight();

                oneLine.add(hw);

                widthTake += getChildAt(widx).getMeasuredWidth();
                // oneLine was just appended to, so the mid gap is always added: the next word
                // starts one gap after this one's right edge, 130 in the example above.
                leftNext += (oneLine.isEmpty() ? 0 : this.mGapMid) + getChildAt(widx).getMeasuredWidth();

                heidx = widx;
                ++widx;
            }

            AssertEx.logic(!oneLine.isEmpty());

            // A line's bottom is taken from its first word, and the next line starts there.
            totalHeight = oneLine.getFirst().mRect.bottom;
            topNext = totalHeight;

            this.mHotwords.add(oneLine);
        }

        // Bottom padding below the last line.
        totalHeight += this.mGapLarge;

        setMeasuredDimension(widthUsable, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (LinkedList<HotwordItem> oneLine : this.mHotwords) {
            for (HotwordItem hw : oneLine) {
                // mViewIdx comes from the last measure pass, so children replaced by setHotwords
                // are only placed correctly after the layout it requests.
                getChildAt(hw.mViewIdx).layout(hw.mRect.left, hw.mRect.top, hw.mRect.right, hw.mRect.bottom);
            }
        }
    }

    public void setHotwords(List<String> hotwords) {
        AssertEx.logic(null != hotwords);

        // Old labels are removed first, so child indices restart at 0 and match positions in
        // hotwords.
        removeAllViews();

        for (String hw : hotwords) {
            AssertEx.logic("empty hotword", StrUtil.isValidStr(hw));

            TextView tv = (TextView)inflate(getContext(), R.layout.search_hotword, null);
            tv.setText(hw);
            tv.setOnClickListener(this.mClickListener);
            addView(tv);
        }

        requestLayout();
    }

    public void setHotwordClickListener(SearchDef.IHotwordClickListener listener) {
        AssertEx.logic(null != listener);
        this.mHotwordClickListener = listener;
    }

    private int mGapLarge;
    private int mGapMid;
    private LinkedList<LinkedList<HotwordItem>> mHotwords = new LinkedList<LinkedList<HotwordItem>>();
    private SearchDef.IHotwordClickListener mHotwordClickListener;
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are dropped.
            if (null != HotwordsView.this.mHotwordClickListener) {
                // The child index equals the hotword's position in the list given to setHotwords,
                // because labels are added in order.
                int idx = indexOfChild(v);
                AssertEx.logic((idx >= 0) && (idx < getChildCount()));

                String text = ((TextView)getChildAt(idx)).getText().toString();
                AssertEx.logic(StrUtil.isValidStr(text));

                HotwordsView.this.mHotwordClickListener.onHotwordClick(idx, text);
            }
        }
    };

    /**
     * One placed label: its child index and the rectangle onMeasure computed for it.
     */
    private class HotwordItem {
        public int mViewIdx;
        public Rect mRect = new Rect();
    }
}
