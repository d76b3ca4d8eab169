/*
 * Shows a list of viewing-history entries in a RecyclerView. The caller supplies the list through
 * updateHistory and a single click listener that every row shares. Each row's view holder loads
 * the poster image, picks a title, shows a progress tip and stores the bound HistoryItem as the
 * row view's tag.
 */
package com.taobao.motou.common.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * History item adapter
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HisItemViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, not a copy; null means there is nothing to show.
     */
    private List<HistoryItem> mHisItems;
    private View.OnClickListener mClickListener;

    public HistoryAdapter(Context context, View.OnClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;
    }
    
    /**
     * Replaces the whole list and redraws every row. Changing the same list later is not seen
     * until this or another notify call runs.
     */
    public void updateHistory(List<HistoryItem> items) {
        mHisItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HisItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.user_center_history_item, parent, false);
        // The same listener is set on every row, so it tells rows apart only by the view it
        // receives and that view's tag.
        view.setOnClickListener(mClickListener);
        return new HisItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HisItemViewHolder holder, int position) {
        // getItemCount returns 0 while the list is null, so this guard only matters if the list is
        // cleared between counting and binding.
        if (mHisItems != null) {
            holder.bindData(mHisItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mHisItems == null ? 0 : mHisItems.size();
    }

    static class HisItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView progressView;

        HisItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.user_center_history_ic);
            nameView = itemView.findViewById(R.id.user_center_history_name);
            progressView = itemView.findViewById(R.id.user_center_history_progress);
        }

        void bindData(HistoryItem item) {
            if (item != null) {
                // A value starting with "/" is taken as a local file path and loaded from a File
                // with disk caching turned off. Anything else, including null, goes through the
                // string overload, with the same placeholder drawable for both.
                if (item.imgUrl != null && item.imgUrl.startsWith("/")) {
                    ImageUtils.loadImage(
                            ImageUtils.with(iconView.getContext()),
                            iconView,
                            new File(item.imgUrl),
                            R.drawable.poster_default_h,
                            null,
                            true,
                            true,
                            DiskCacheStrategy.NONE
                    );
                } else {
                    ImageUtils.loadImage(
                            ImageUtils.with(iconView.getContext()),
                            iconView,
                            item.imgUrl,
                            R.drawable.poster_default_h,
                            true,
                            false
                    );
                }
                // Falls back to the site name when the item's name is null or empty.
                nameView.setText(TextUtils.isEmpty(item.name) ? item.siteName : item.name);
                progressView.setText(item.getProgressTip());
                // Tags the row with the bound item so the shared click listener can find out which
                // entry was tapped.
                itemView.setTag(item);
            }
        }
    }
}
