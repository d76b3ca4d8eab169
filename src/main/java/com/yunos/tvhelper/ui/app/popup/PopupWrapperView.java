/*
 * Full-window frame around a popup's content that turns touches starting outside that content into
 * cancel events for the listener. The first child is taken as the content. The listener and the
 * outside-touch switch are set by whoever builds the popup.
 */
package com.yunos.tvhelper.ui.app.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame around a popup's content (its first child). A touch that starts outside the content is a
 * cancel event for the listener, unless turned off.
 */
public class PopupWrapperView extends FrameLayout {

    private PopupDef.IPopupCancelEvtListener mCancelEvtListener;

    private boolean mCancelOnTouchOutside = true;

    public PopupWrapperView(Context context) {
        super(context);
    }

    public PopupWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCancelEventListener(PopupDef.IPopupCancelEvtListener listener) {
        mCancelEvtListener = listener;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        mCancelOnTouchOutside = cancelOnTouchOutside;
    }

    /**
     * Reached by the touches the content does not take.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is judged, so a gesture that starts inside and moves outside is not a
        // cancel. An outside down is consumed by returning true whether or not cancelling is on.
        if (MotionEvent.ACTION_DOWN == event.getActionMasked() && isOutsideContent(event)) {
            if (mCancelOnTouchOutside && null != mCancelEvtListener) {
                mCancelEvtListener.onPopupCancelEvt();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideContent(MotionEvent event) {
        // With no content, every touch counts as outside.
        if (0 == getChildCount()) {
            return true;
        }
        View content = getChildAt(0);
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Bounds are in this frame's coordinates, with right and bottom exclusive; for content
        // spanning x 100 to 300, x 300 is outside.
        return x < content.getLeft() || x >= content.getRight()
                || y < content.getTop() || y >= content.getBottom();
    }
}
