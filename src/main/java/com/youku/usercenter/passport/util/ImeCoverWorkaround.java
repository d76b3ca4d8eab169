/*
 * Resizes a content view to match the visible window height when a soft keyboard appears or
 * disappears. The constructor registers a global layout listener that measures the visible display
 * frame on every layout pass. When that height changes and differs from the view's current height
 * by more than a quarter, the listener sets the view's height to it. destroy removes the listener,
 * and the content view must carry FrameLayout.LayoutParams.
 */
package com.youku.usercenter.passport.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ImeCoverWorkaround {
    private View mContentView;
    /**
     * Starts at 0, so the first layout pass always runs the resize check.
     */
    private int mUsableHeightPrevious;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private Context mContext;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mFullScreen;

    public ImeCoverWorkaround(Context context, View content, boolean fullScreen) {
        this.mContext = context;
        this.mContentView = content;
        this.mFullScreen = fullScreen;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    private void possiblyResizeChildOfContent() {
        // In full-screen mode on API 23 and above, the status bar height is added to the visible
        // frame height.
        int usableHeightNow = computeUsableHeight() + ((mFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? ThemeUtil.getStatusBarHeight(mContext) : 0);
        if (usableHeightNow != mUsableHeightPrevious) {
            if (null == mFrameLayoutParams)
                mFrameLayoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
            int heightDifference;
            int contentOldHeight = mContentView.getHeight();
            int contentNewHeight = usableHeightNow;
            heightDifference = contentOldHeight - contentNewHeight;
            // 高度变化超过四分之一时视为软键盘弹出或收起
            if (Math.abs(heightDifference) > (contentOldHeight / 4)) {
                int keyboardHeight = heightDifference;
                // The result equals usableHeightNow. With content at 1920 px and 1100 px visible,
                // the difference is 820 > 480, so the height becomes 1100. When the keyboard
                // closes, -820 exceeds 1100/4 and the height returns to 1920.
                mFrameLayoutParams.height = contentOldHeight - keyboardHeight;
            }
            mContentView.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect frame = new Rect();
        mContentView.getWindowVisibleDisplayFrame(frame);
        return frame.bottom - frame.top;
    }

    public void destroy() {
        if (null != mLayoutListener)
            mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
    }
}
