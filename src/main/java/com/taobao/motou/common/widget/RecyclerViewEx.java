/*
 * Turns single taps on the list into item clicks. A GestureDetector sees every touch through an
 * item touch listener that never intercepts, and on tap up it finds the child under the finger and
 * reports it with its adapter position. A tap on empty space, a tap with no listener set, or a
 * child with no known position is not reported.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView that reports taps on its items with their adapter position.
 */
public class RecyclerViewEx extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private OnItemClickListener mItemClickListener;

    /**
     * The code-created list goes through the two-argument constructor, so it gets the tap detector
     * too.
     */
    public RecyclerViewEx(Context context) {
        this(context, null);
    }

    public RecyclerViewEx(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        final GestureDetector detector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View item = findChildViewUnder(e.getX(), e.getY());
                        if (null != item && null != mItemClickListener) {
                            int pos = getChildAdapterPosition(item);
                            // A child whose adapter position is not known yields NO_POSITION, and
                            // the tap is dropped rather than reported with a wrong index.
                            if (NO_POSITION != pos) {
                                mItemClickListener.onItemClick(item, pos);
                                return true;
                            }
                        }
                        return false;
                    }
                });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false lets scrolling and the items' own click handling go on; the
                // detector only watches the stream.
                return false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }
}
