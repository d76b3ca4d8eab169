/*
 * Feeds a RecyclerView with recommended albums, each shown as a poster cell of fixed size. setData
 * copies the given list into an internal list and refreshes the whole view. Binding and getItem
 * read that list behind a bounds check, so positions outside it bind nothing and return null.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class RecomHeadAdapter
        extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemWidth;
    private int mItemHeight;
    /**
     * Stays null until the first setData. The count and the bounds checks go through
     * ListUtil.getListCount.
     */
    private List<RecommendAlbum> mRecomAlbums;

    public RecomHeadAdapter(final Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Read once here. Every cell created later gets this same width and height.
        mItemWidth = ResUtils.getDimensionPixelSize(R.dimen.sketch_280);
        mItemHeight = ResUtils.getDimensionPixelSize(R.dimen.sketch_420);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recom_head_item, parent, false);

        // Inflating against the parent gives the view layout params, which are overwritten with
        // the fixed size. If there are none, the sizing is skipped.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (null != lp) {
            lp.width = mItemWidth;
            lp.height = mItemHeight;
        }

        return new RecomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only this adapter's own holder type is bound. Any other holder is left as is.
        if (holder instanceof RecomViewHolder) {
            bindData((RecomViewHolder)holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return ListUtil.getListCount(mRecomAlbums);
    }

    /**
     * Returns null for a position outside 0 up to count minus 1.
     */
    public RecommendAlbum getItem(final int position) {
        RecommendAlbum recomAlbum = null;
        if (isValidatePos(position)) {
            recomAlbum = mRecomAlbums.get(position);
        }
        return recomAlbum;
    }

    /**
     * Reuses one internal list: clears it, then adds the caller's items. When the input is empty,
     * the adapter ends up empty. notifyDataSetChanged then redraws every visible cell.
     */
    public void setData(final List<RecommendAlbum> list) {
        if (null == mRecomAlbums) {
            mRecomAlbums = new ArrayList<RecommendAlbum>();
        }
        mRecomAlbums.clear();
        if (!ListUtil.isEmpty(list)) {
            mRecomAlbums.addAll(list);
        }
        notifyDataSetChanged();
    }

    private void bindData(RecomViewHolder holder, int position) {
        if (isValidatePos(position)) {
            RecommendAlbum recomAlbum = mRecomAlbums.get(position);
            // Only the poster is loaded, with the default movie drawable as the fallback image.
            ImageUtils.loadImage(ImageUtils.with(mContext), holder.mPoster, recomAlbum.poster, R.drawable.ic_default_movie);
        }
    }

    private boolean isValidatePos(final int position) {
        return (0 <= position && position < ListUtil.getListCount(mRecomAlbums));
    }

    /**
     * Holds the poster and score views looked up once from the inflated cell.
     */
    private class RecomViewHolder
            extends RecyclerView.ViewHolder {

        public ImageView mPoster;
        public TextView mScore;

        public RecomViewHolder(final View itemView) {
            super(itemView);
            mPoster = (ImageView) itemView.findViewById(R.id.poster);
            mScore = (TextView) itemView.findViewById(R.id.score);
        }
    }
}
