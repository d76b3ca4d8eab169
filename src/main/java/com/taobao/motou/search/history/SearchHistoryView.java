/*
 * Lays keyword chips out left to right, wrapping to a new line when a chip would pass the right
 * padding edge, with mSpacing as both the horizontal and the vertical gap. setHistoryList()
 * rebuilds the chips, each calling the search listener with its keyword, and the visibility
 * callbacks rebuild them from the presenter. onMeasure() and onLayout() apply the same wrapping
 * rule, so children land on the lines the measured height allowed for.
 */
package com.taobao.motou.search.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.search.R;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.search.presenter.HotSearchPresenter;

import java.util.List;

/**
 * The search history as keyword chips flowing over lines, newest first. Tapping a chip searches
 * for its keyword; when the view is shown again, the chips are re-read from the presenter.
 */
public class SearchHistoryView extends ViewGroup {
    private OnSearchListener mOnSearchListener;
    private HotSearchPresenter mPresenter;
    /**
     * Gap between chips and between lines, in pixels.
     */
    private final int mSpacing;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = getResources().getDimensionPixelSize(R.dimen.sketch_10);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    public void setSearchPresenter(HotSearchPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Replaces the chips; a null list removes them all.
     */
    public void setHistoryList(List<String> history) {
        // Old chips and their click listeners are dropped before the new ones are added, so
        // repeated calls never stack chips.
        removeAllViews();
        if (history == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final String keyword : history) {
            TextView chip = (TextView) inflater.inflate(R.layout.search_history_item, this, false);
            chip.setText(keyword);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSearchListener != null) {
                        mOnSearchListener.onClick(keyword);
                    }
                }
            });
            addView(chip);
        }
    }

    /**
     * The history layer is hidden while results show; once it is shown again (or the window comes
     * back), the chips are re-read, so a word searched meanwhile appears first.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown() checks the whole ancestor chain, since changedView may be an ancestor whose
        // change does not make this view visible; before setSearchPresenter() nothing is re-read.
        if (VISIBLE == visibility && mPresenter != null && isShown()) {
            setHistoryList(mPresenter.getAllHistory());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (VISIBLE == visibility && mPresenter != null) {
            setHistoryList(mPresenter.getAllHistory());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width available to chips, inside the padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // Wraps only when the line already holds a chip, so a chip wider than the line gets a
            // line of its own instead of leaving an empty one; e.g. with 300 px, 10 px spacing and
            // chips of 120 px, the first two bring x to 260 and the third (260 + 120 > 300) starts
            // the second line.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Height is the last line's top plus its tallest chip, with no spacing after it; no chips
        // give 0.
        int height = getChildCount() > 0 ? y + lineHeight : 0;
        // The width asked for is the full width offered, not the widest line.
        setMeasuredDimension(resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure(), so chips break onto the lines that were measured.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
