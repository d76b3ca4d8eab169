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
 * The built-in functions (feature category "10000") as one row each: icon, name and an arrow.
 * Each row view has the id user_center_feature_item and its FeatureItem as tag; clicks go to the
 * listener set.
 */
public class FunctionList extends LinearLayout {

    private View.OnClickListener mOnItemClickListener;

    public FunctionList(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FunctionList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the rows; a null list clears them.
     */
    public void setItems(List<FeatureItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FeatureItem item : items) {
            View row = inflater.inflate(R.layout.function_list_item, this, false);
            ((TextView) row.findViewById(R.id.feature_name)).setText(item.name);
            ImageUtils.loadImage(ImageUtils.with(getContext()), (ImageView) row.findViewById(R.id.feature_icon),
                    item.logo, R.drawable.ic_default_movie);
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(v);
                    }
                }
            });
            addView(row);
        }
    }
}
