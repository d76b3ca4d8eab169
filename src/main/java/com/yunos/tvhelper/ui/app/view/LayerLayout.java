/*
 * Lays out the children by FrameLayout's rules, then moves each golden-gravity layer that is not
 * GONE: it is centred horizontally in the padded area and its top is clamped so that it stays
 * inside the padded height. The index methods check the index with checkIdx before they touch a
 * child. setGoldenGravityLayers replaces the set and requests a new layout.
 */
package com.yunos.tvhelper.ui.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.HashSet;
import java.util.Set;

/**
 * Frame whose children are layers, indexed in child order. Layers marked "golden gravity" are
 * centred horizontally with their centre at the golden section (0.382) of the height, which suits
 * tips and spinners.
 */
public class LayerLayout extends FrameLayout {

    private static final float GOLDEN_SECTION = 0.382f;

    /**
     * Child indices, not views; onLayout skips an index that has no child, so the set may be
     * filled before the children are added.
     */
    private Set<Integer> mGoldenGravityLayers = new HashSet<>();

    public LayerLayout(Context context) {
        super(context);
    }

    public LayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the layer and hides all others.
     */
    public void showOneLayer(int idx) {
        checkIdx(idx);
        for (int i = 0; i < getChildCount(); i++) {
            // GONE rather than INVISIBLE, so FrameLayout and the golden-gravity loop both skip the
            // hidden layers.
            getChildAt(i).setVisibility(i == idx ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the layer; the others stay as they are.
     */
    public void showLayer(int idx) {
        checkIdx(idx);
        getChildAt(idx).setVisibility(VISIBLE);
    }

    public boolean isLayerVisible(int idx) {
        checkIdx(idx);
        return VISIBLE == getChildAt(idx).getVisibility();
    }

    public View getLayer(int idx) {
        checkIdx(idx);
        return getChildAt(idx);
    }

    public void setGoldenGravityLayers(int... idxs) {
        // Each call replaces the earlier set; a call with no arguments turns golden gravity off
        // for all layers.
        mGoldenGravityLayers.clear();
        for (int idx : idxs) {
            mGoldenGravityLayers.add(idx);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places every child first; the loop then changes the position of the golden layers
        // only, keeping their measured size.
        super.onLayout(changed, left, top, right, bottom);

        int w = right - left - getPaddingLeft() - getPaddingRight();
        int h = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int idx : mGoldenGravityLayers) {
            if (idx < 0 || idx >= getChildCount()) {
                continue;
            }
            View layer = getChildAt(idx);
            if (GONE == layer.getVisibility()) {
                continue;
            }
            int cw = layer.getMeasuredWidth();
            int ch = layer.getMeasuredHeight();
            int l = getPaddingLeft() + (w - cw) / 2;
            // Example: padded height 1000 and layer height 200 give 382 - 100 = 282, which lies
            // inside [0, 800], so the top is 282. A layer of 900 gives -68, which the clamp raises
            // to 0. A layer taller than the area is top-aligned.
            int t = getPaddingTop() + Math.max(0, Math.min(h - ch, (int) (h * GOLDEN_SECTION) - ch / 2));
            layer.layout(l, t, l + cw, t + ch);
        }
    }

    private void checkIdx(int idx) {
        AssertEx.logic("invalid layer: " + idx + ", count: " + getChildCount(),
                idx >= 0 && idx < getChildCount());
    }
}
