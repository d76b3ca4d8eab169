/*
 * setItems rebuilds the grid from scratch: it removes every child, then inflates one entry per
 * FeatureItem, fills its name and icon, and adds it to a horizontal row, starting a new row every
 * COLUMNS items. Each click goes through a wrapper that reads the listener at click time, so a
 * listener set after setItems still takes effect.
 */
package com.taobao.motou.common.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.share.util.ImageUtils;

import java.util.List;

/**
 * Feature entries (icon and name) in rows of COLUMNS. Each entry view has the id
 * user_center_feature_item and its FeatureItem as tag; clicks go to the listener set.
 */
public class FeatureGrid extends LinearLayout {
    private static final int COLUMNS = 4;

    private View.OnClickListener mOnItemClickListener;

    public FeatureGrid(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FeatureGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the entries; a null list clears them.
     */
    public void setItems(List<FeatureItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        // With 6 items, i = 0 and i = 4 start rows, giving one row of 4 and one of 2; row is set
        // before use because i = 0 always starts one.
        for (int i = 0; i < items.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // A weight sum of COLUMNS with weight 1 per entry gives each entry a quarter of
                // the width, so a short last row leaves space empty instead of stretching.
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            FeatureItem item = items.get(i);
            // Inflated against row but not attached; it is added below with weighted params that
            // replace its own.
            View entry = inflater.inflate(R.layout.feature_grid_item, row, false);
            ((TextView) entry.findViewById(R.id.feature_name)).setText(item.name);
            ImageUtils.loadImage(ImageUtils.with(getContext()), (ImageView) entry.findViewById(R.id.feature_icon),
                    item.logo, R.drawable.ic_default_movie);
            entry.setTag(item);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v);
                    }
                }
            });
            row.addView(entry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
