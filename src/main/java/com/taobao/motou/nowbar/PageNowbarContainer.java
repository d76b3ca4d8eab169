/*
 * Slides the bar in from below and back out: enter() shows it offset down by its own height and
 * animates it up to rest, leave() animates it down and then hides it.
 */
package com.taobao.motou.nowbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom area of a page that holds the now-bar; enter() and leave() slide it in and out.
 */
public class PageNowbarContainer extends LinearLayout {

    private static final int ANIM_DURATION = 200;

    public PageNowbarContainer(Context context) {
        super(context);
    }

    public PageNowbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageNowbarContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enter() {
        // Cancelling first stops a running leave(), whose end action would otherwise hide the bar
        // that is being shown.
        animate().cancel();
        setVisibility(VISIBLE);
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(ANIM_DURATION).start();
    }

    public void leave() {
        animate().cancel();
        animate().translationY(getHeight()).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hiding only after the slide ends, then resetting the offset, leaves the bar at
                // rest for the next enter().
                setVisibility(GONE);
                setTranslationY(0);
            }
        }).start();
    }
}
