/*
 * Shows a RecyclerView list of history items, one row per HistoryItem, each with an image, a title
 * and a progress text. updateHistory swaps in a new list and redraws every row, and each bound row
 * stores its item as the view tag. One click listener passed to the constructor is attached to
 * every row. That listener can get the clicked item back from the tag.
 */
package com.taobao.motou.adapter;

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
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.usercenter.R;

import java.io.File;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HisItemViewHolder> {
    /**
     * Kept as the exact list passed to updateHistory, with no copy, so later changes to that list
     * show up on the next bind. It is null until the first update.
     */
    private List<HistoryItem> mHisItems;
    private LayoutInflater mInflater;
    private View.OnClickListener mClickListener;

    public HistoryAdapter(Context aContext, View.OnClickListener aClickListener) {
        mInflater = LayoutInflater.from(aContext);
        mClickListener = aClickListener;
    }

    public void updateHistory(List<HistoryItem> aHisItems) {
        this.mHisItems = aHisItems;
        // No diff is computed, so every visible row is rebound after each update.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HisItemViewHolder onCreateViewHolder(@NonNull ViewGroup aParent, int aViewType) {
        View itemView = mInflater.inflate(R.layout.user_center_history_item, aParent, false);
        // The same listener instance is shared by all rows. It tells rows apart only through the
        // HistoryItem tag set in bindData.
        itemView.setOnClickListener(mClickListener);
        return new HisItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HisItemViewHolder aHolder, int aPosition) {
        // With a null list getItemCount returns 0, so this guard only matters if a bind is
        // requested before any update.
        if (null != mHisItems) {
            aHolder.bindData(mHisItems.get(aPosition));
        }
    }

    @Override
    public int getItemCount() {
        return null == mHisItems ? 0 : mHisItems.size();
    }

    static class HisItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView progressView;

        HisItemViewHolder(View aItemView) {
            super(aItemView);
            iconView = aItemView.findViewById(R.id.user_center_history_ic);
            nameView = aItemView.findViewById(R.id.user_center_history_name);
            progressView = aItemView.findViewById(R.id.user_center_history_progress);
        }

        void bindData(HistoryItem aHisItem) {
            if (null != aHisItem) {
                // A path starting with "/" is treated as a local file and loaded from a File with
                // DiskCacheStrategy.NONE. Anything else, including a null URL, goes to the second
                // branch as a plain URL string. Both branches use the same default drawable.
                if (aHisItem.imgUrl != null && aHisItem.imgUrl.startsWith("/")) {
                    ImageUtils.loadImage(ImageUtils.with(iconView.getContext()), iconView
                            , new File(aHisItem.imgUrl), R.drawable.psoter_default_pic, null, true, true, DiskCacheStrategy.NONE);
                } else {
                    ImageUtils.loadImage(ImageUtils.with(iconView.getContext()), iconView
                            , aHisItem.imgUrl, R.drawable.psoter_default_pic, true, false);
                }
                // Falls back to siteName when name is null or empty, for example name "" and
                // siteName "X" shows "X".
                nameView.setText(TextUtils.isEmpty(aHisItem.name) ? aHisItem.siteName : aHisItem.name);
                progressView.setText(aHisItem.getProgressTip());
                // Rebinding a recycled view overwrites this tag, so a click always reports the
                // item currently shown.
                itemView.setTag(aHisItem);
            }
        }

    }

}
