package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * Frame with a fixed aspect ratio, given as width in percent of height (66 for a portrait poster,
 * 100 for a square). With fixedWidth the height follows the width, otherwise the width follows
 * the height. A ratio of 0 leaves the frame to its layout params.
 */
public class RatioLayout extends FrameLayout {

    private int mRatio;

    private boolean mFixedWidth = true;

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(int ratio, boolean fixedWidth) {
        AssertEx.logic(ratio >= 0);
        mRatio = ratio;
        mFixedWidth = fixedWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRatio > 0) {
            if (mFixedWidth) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(w * 100 / mRatio, MeasureSpec.EXACTLY);
            } else {
                int h = MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(h * mRatio / 100, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
