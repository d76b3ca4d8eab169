package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager inside a scroll view: it is as high as the content of the page chosen by
 * resetHeight. The adapter registers each page's object (a fragment or a view) with
 * setObjectForPosition.
 */
public class ViewPagerForScrollView extends ViewPager {

    private Map<Integer, Object> mObjects = new HashMap<>();

    private int mCurrent;

    public ViewPagerForScrollView(Context context) {
        super(context);
    }

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjects.put(position, obj);
    }

    public void resetHeight(int current) {
        mCurrent = current;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View page = pageView(mCurrent);
        if (null != page) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(page.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private View pageView(int position) {
        Object obj = mObjects.get(position);
        if (obj instanceof Fragment) {
            return ((Fragment) obj).getView();
        }
        return obj instanceof View ? (View) obj : null;
    }
}
