/*
 * Hosts the rendered Weex view and turns Weex scroll callbacks into nested-scroll events, so a
 * nested-scrolling parent can react to scrolling inside the Weex page. The owning fragment's
 * view-created event registers this view's scroll listener with the WeexFragment, and its
 * destroy-view event removes it. The resume and pause events are ignored. Every
 * NestedScrollingChild method forwards to a NestedScrollingChildHelper bound to this view.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.common.OnWXScrollListener;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

@SuppressLint("NewApi")
public class WeexView extends FrameLayout implements NestedScrollingChild,
                                                     UiAppDef.IFragmentEvtListener {
    // ------------- for NestedScrollingChild -------------

    private NestedScrollingChildHelper mNestedHelper = new NestedScrollingChildHelper(this);
    private boolean mOnFinishInflateCalled;
    /**
     * Starts a vertical nested scroll on the first scroll callback, then reports each callback's
     * change in y as consumed vertical scroll. For example, y going from 120 to 150 dispatches
     * dyConsumed 30. mPreScrollY is not reset when scrolling stops, so the next gesture's first
     * delta is measured from the last y seen.
     */
    private OnWXScrollListener mWxScrollListener = new OnWXScrollListener() {

        private boolean mIsScrolling;
        private int mPreScrollY;

        @Override
        public void onScrolled(View view, int x, int y) {
            if (!mIsScrolling) {
                mIsScrolling = true;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            }

            dispatchNestedScroll(0, y - mPreScrollY, 0, 0, null);
            mPreScrollY = y;
        }

        @Override
        public void onScrollStateChanged(View view, int x, int y, int newState) {
            // 0: scroll state idle
            if (mIsScrolling && newState == 0) {
                // Only ends a nested scroll that onScrolled started, so an idle state with no
                // scroll in progress is ignored.
                mIsScrolling = false;
                stopNestedScroll();
            }
        }

    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The flag limits the enabling to a single time even if onFinishInflate runs again.
        if (!mOnFinishInflateCalled) {
            mOnFinishInflateCalled = true;
            setNestedScrollingEnabled(true);
        }
    }

    /**
     * Each NestedScrollingChild method below forwards to mNestedHelper, which keeps the enabled
     * flag and the current nested-scrolling parent.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mNestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mNestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mNestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mNestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mNestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int[] offsetInWindow) {
        return mNestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mNestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mNestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mNestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    // ------------- for IFragmentEvtListener -------------

    @Override
    public void onFragmentViewCreated(BaseFragment fragment) {
        ((WeexFragment) fragment).registerOnWXScrollListener(mWxScrollListener);
    }

    /**
     * Casts to WeexFragment, so this view must only serve a WeexFragment. Removing a listener that
     * is not in the list is a no-op.
     */
    @Override
    public void onFragmentDestroyView(BaseFragment fragment) {
        ((WeexFragment) fragment).unregisterOnWXScrollListenerIf(mWxScrollListener);
    }

    @Override
    public void onFragmentResume(BaseFragment fragment) {
    }

    @Override
    public void onFragmentPause(BaseFragment fragment) {
    }

    // ------------- others -------------

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * All three constructors run constructor(), which has an empty body.
     */
    public WeexView(Context context) {
        super(context);
        constructor();
    }

    public WeexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public WeexView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor() {
    }

}
