/*
 * Counts one extra position after the album cards and gives the last position the margin type.
 * That position gets a plain view of height sketch_128, and every other position falls through to
 * the album cards.
 */
package com.taobao.motou.common.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.R;
import com.taobao.motou.share.util.ResUtils;

/**
 * 在列表末尾追加一个底部留白项的推荐适配器
 */
public class MarginRecommendAdapter extends RecommendAdapter {

    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_MARGIN = 1;
    public MarginRecommendAdapter(Context context, String fromId) {
        super(context, fromId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType
    ) {
        if (viewType == VIEW_TYPE_NORMAL) {
            return super.onCreateViewHolder(parent, viewType);
        }
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResUtils.getDimensionPixelSize(R.dimen.sketch_128)));
        // This holder is not an ItemViewHolder, so the inherited onBindViewHolder leaves it
        // untouched.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public int getItemViewType(int position) {
        // With 6 albums the count is 7, so position 6 is the margin row.
        return position == getItemCount() - 1 ? VIEW_TYPE_MARGIN : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // An empty list gets no margin row, so nothing is shown at all.
        return count > 0 ? count + 1 : count;
    }
}
