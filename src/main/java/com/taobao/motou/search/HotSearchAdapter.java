/*
 * Lists ranked hot search words, each row showing a 1-based rank, the word and a trend arrow.
 * setData copies the given list into the adapter's own list and redraws. bindData gives each of
 * the top three ranks its own badge and color and all later ranks a shared fourth style. Tapping a
 * word hands its displayed text to the OnSearchListener.
 */
package com.taobao.motou.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.search.history.HotWord;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.share.util.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.HotSearchViewHolder> {

    private List<HotWord> mHotWords = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private OnSearchListener mOnSearchListener;

    public class HotSearchViewHolder extends RecyclerView.ViewHolder {
        public TextView mRank;
        public TextView mVideoName;
        public ImageView mTrend;

        public HotSearchViewHolder(View itemView) {
            super(itemView);
            mRank = (TextView) itemView.findViewById(R.id.rank);
            mVideoName = (TextView) itemView.findViewById(R.id.video_name);
            mTrend = (ImageView) itemView.findViewById(R.id.trend);
            // Listens on the name view only, so the query sent is the bound word exactly as
            // displayed; taps with no listener set are dropped.
            mVideoName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSearchListener != null && v instanceof TextView) {
                        mOnSearchListener.onClick(((TextView)v).getText() + "");
                    }
                }
            });
        }
    }

    public HotSearchAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }
    @NonNull
    @Override
    public HotSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.hot_search_item, parent, false);
        HotSearchViewHolder holder = new HotSearchViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HotSearchViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return mHotWords.size();
    }

    /**
     * A null list is ignored and keeps the current rows; an empty list clears them.
     */
    public void setData(List<HotWord> list) {
        if (list == null) {
            return;
        }
        if (mHotWords == null) {
            mHotWords = new ArrayList<>();
        }
        mHotWords.clear();
        mHotWords.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    private boolean isValidPosition(int position) {
        int count = getItemCount();
        return position >= 0 && position < count;
    }

    private void bindData(final HotSearchViewHolder holder, int position) {
        if (isValidPosition(position)) {
            HotWord item = mHotWords.get(position);
            // Rank text is 1-based: position 0 shows 1.
            holder.mRank.setText((position + 1) + "");
            holder.mRank.setBackgroundResource(getRankResId(position));
            holder.mRank.setTextColor(getRankColor(position));
            holder.mVideoName.setText(item.word);
            holder.mTrend.setImageResource(getTrendResId(item.trend));
        }
    }

    /**
     * Positions 0, 1 and 2 pick rank_1 to rank_3; every later position uses rank_4.
     */
    private int getRankResId(int position) {
        int res = R.drawable.search_rank_4;
        switch (position) {
            case 0:
                res = R.drawable.search_rank_1;
                break;
            case 1:
                res = R.drawable.search_rank_2;
                break;
            case 2:
                res = R.drawable.search_rank_3;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Reads the trend as a signed string: null, empty or "0" gives the flat icon, a leading minus
     * such as "-2" gives the falling icon, and anything else, such as "5", gives the rising one.
     * The emptiness test comes first, so startsWith never sees null.
     */
    private int getTrendResId(String trend) {
        int res =  R.drawable.trend_asc;
        if ("0".equals(trend) || TextUtils.isEmpty(trend)) {
            res = R.drawable.trend_equal;
        } else if (trend.startsWith("-")) {
            res = R.drawable.trend_desc;
        }
        return res;
    }

    /**
     * Same position split as getRankResId, resolved to a color value through ResUtils.
     */
    private int getRankColor(int position) {
        int res = R.color.hot_search_rank4;
        switch (position) {
            case 0:
                res = R.color.hot_search_rank1;
                break;
            case 1:
                res = R.color.hot_search_rank2;
                break;
            case 2:
                res = R.color.hot_search_rank3;
                break;
            default:
                break;
        }
        return ResUtils.getColor(res);
    }
}
