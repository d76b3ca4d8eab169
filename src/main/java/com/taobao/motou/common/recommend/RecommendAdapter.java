/*
 * Shows recommended albums as grid cards and sends exposure and click tracking for them. setData
 * either shows the given list whole or keeps it as a pool and shows its first six. changeSome then
 * rotates through the pool six at a time, topping up a short last batch with random earlier
 * albums. Each bind fills a card and may send an exposure event, and a tap opens the album's
 * detail page and sends a click event.
 */
package com.taobao.motou.common.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.ut.UTAlbum;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecommendAdapter extends BaseRecommendAdapter {
    private final String TAG        = "RecommendAdapter";
    /**
     * Batch size.
     */
    private final int    SHOW_COUNT = 6;

    private Context         mContext;
    private LayoutInflater  mLayoutInflater;
    private String          mFromId;
    /**
     * Pool for batch rotation, filled only when setData gets sixItems false; otherwise it stays
     * empty and changeSome returns at once.
     */
    private List<RecommendAlbum> mOrignalAlbums = new ArrayList<>();
    /**
     * Albums now on screen; item count and binding read only this list.
     */
    private List<RecommendAlbum> mRecommendAlbums = new ArrayList<>();
    private HashSet mRecommendAlbumIndexs = new HashSet<>();
    /**
     * Gates every exposure event, the per-bind ones and the bulk sendExpUT() alike.
     */
    private boolean mSendUTWhenViewCreate = true;
    /**
     * Index of the next batch changeSome shows; it starts at 1 because pickoutSix already shows
     * batch 0.
     */
    private int mChangeCount = 1;

    public RecommendAdapter(Context context, String fromId) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFromId = fromId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = mLayoutInflater.inflate(R.layout.recommend_item, parent, false);
        calcViewSize(v);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItemData((ItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mRecommendAlbums.size();
    }


    public void setSendUTWhenViewCreate(boolean on) {
        mSendUTWhenViewCreate = on;
    }
    
    /**
     * Resets rotation to the second batch. With sixItems true the list is shown whole, with no cap
     * at six.
     */
    public void setData(List<RecommendAlbum> albumList, boolean sixItems) {
        mOrignalAlbums.clear();
        mRecommendAlbums.clear();
        mChangeCount = 1;
        if (sixItems) {
            if (!ListUtil.isEmpty(albumList)) {
                mRecommendAlbums.addAll(albumList);
            }
        } else {
            if (!ListUtil.isEmpty(albumList)) {
                mOrignalAlbums.addAll(albumList);
            }
            pickoutSix();
        }

        notifyDataSetChanged();
    }

    // 换一批
    public void changeSome() {
        // Each call shows the next six of the pool; with 14 albums the calls show 6-11, then 12-13
        // plus four random picks, then 0-5, as mChangeCount goes 1, 2, 0, 1.
        int orignalCount = ListUtil.getListCount(mOrignalAlbums);
        // 还没有超过6个的，不需要换一换
        if (orignalCount <= SHOW_COUNT) {
            return ;
        }
        mRecommendAlbums.clear();
        // remove old data first, then add new one
        int start = mChangeCount * SHOW_COUNT;
        int size = orignalCount - start;
        // 本批不足6个
        if (size < SHOW_COUNT) {
            // diff is how many albums the short batch lacks; at start 12 of 14 it is 12 + 6 - 14 =
            // 4.
            int diff = start + SHOW_COUNT - orignalCount;
            List tempList = new ArrayList<>();
            tempList.addAll(mOrignalAlbums.subList(start, orignalCount));
            // pick some old albums
            int pickSizeOfOld = diff;  // 需要从前面的里面挑选的个数
            HashSet pickIndexSet = new HashSet<>();
            // Picks skip the batch just shown (start - 6 onward) when enough room is left, else
            // use all of 0..start-1; for start 12 and diff 4, 12 > 10, so indexes 0-5 are drawn.
            int range = (start > pickSizeOfOld + SHOW_COUNT) ? (start - SHOW_COUNT) : start;
            int c = 0;
            // range is always larger than diff here, so distinct picks run out before the loop
            // could stall and the batch always holds six.
            do {
                int index = (int)(Math.random() * range);
                if (pickIndexSet.contains(index)) {
                    continue;
                }
             
                pickIndexSet.add(index);
                c++;
                if (pickIndexSet.size() == pickSizeOfOld || c > 10000) {
                    break;
                }
            } while(true);
            
            Iterator it = pickIndexSet.iterator();
            while(it.hasNext()){
                int index = (Integer)it.next();
                tempList.add(mOrignalAlbums.get(index));
             }
            // 本批齐了
            mChangeCount = 0;
            mRecommendAlbums.addAll(tempList);
        } else { // 至少6个
            mRecommendAlbums.addAll(mOrignalAlbums.subList(start, start + SHOW_COUNT));
            // Exactly six left means this batch ended the pool, so rotation restarts at 0.
            if (size > SHOW_COUNT) {
                mChangeCount++;
            } else {// 没有剩余的了，下次从头开始
                mChangeCount = 0;
            }
        }
        notifyDataSetChanged();
    } 

    /**
     * Shows batch 0: the first six of the pool, or all of it when it has six or fewer.
     */
    private void pickoutSix() {
        mRecommendAlbums.clear();
        if (ListUtil.getListCount(mOrignalAlbums) > SHOW_COUNT) {
            mRecommendAlbums.addAll(mOrignalAlbums.subList(0, SHOW_COUNT));
        } else {
            mRecommendAlbums.addAll(mOrignalAlbums);
        }
    }

    /**
     * Stores the album and position on the holder so the click handler reports what was last bound
     * there.
     */
    private void bindItemData(ItemViewHolder holder, int position) {
        if (isValidatePosition(position)) {
            RecommendAlbum album = mRecommendAlbums.get(position);
            holder.mAlbum = album;
            holder.mPositon = position;
            if (album != null) {
                String score = album.doubanScore;
                // The Douban score wins and score is the fallback; a value failing
                // Utils.validateScore shows as empty text.
                if (TextUtils.isEmpty(score)) {
                    score = album.score;  
                }

                if (!Utils.validateScore(score)) {
                    score =  "";
                }

                holder.mScore.setText(score);
                holder.mTitle.setText(album.title);
                holder.mSubtitle.setText(album.subTitle);
                ImageUtils.loadImage(ImageUtils.with(mContext), holder.mPoster, album.poster,
                        com.yunos.tvhelper.ui.app.R.drawable.ic_default_movie);
                holder.mShowId = album.showId;
            } else {
                LogEx.w(TAG, "album is null, position=" + position);
            }

            // Sent on every bind, so a card rebound after scrolling or notifyDataSetChanged is
            // reported again.
            sendExpUT(album);
        } else {
            LogEx.w(TAG, "bindItemData postion=" + position + " is invalidate. max position="
                    +ListUtil.getListCount(mRecommendAlbums));
        }
    }

    private boolean isValidatePosition(int position) {
        return position >=0 && position < ListUtil.getListCount(mRecommendAlbums);
    }

    /**
     * Sends exposure for every album shown, through the same flag, so it does nothing when the
     * flag is off.
     */
    public void sendExpUT() {
        if (!ListUtil.isEmpty(mRecommendAlbums)) {
            for(RecommendAlbum a : mRecommendAlbums) {
                sendExpUT(a);
            }
        }
    }

    private void sendExpUT(RecommendAlbum album) {
        if (!mSendUTWhenViewCreate) {
            return ;
        }

        UTAlbum utAlbum = new UTAlbum(album, "2");
        UTUtils.sendAlbumExp(utAlbum);
    }
    
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPoster;
        public TextView mScore;
        public TextView mTitle;
        public TextView mSubtitle;
        public String mShowId;
        public int mPositon;
        public RecommendAlbum mAlbum;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mPoster = (ImageView)itemView.findViewById(R.id.poster);
            mScore = (TextView)itemView.findViewById(R.id.score);
            mTitle = (TextView)itemView.findViewById(R.id.title);
            mSubtitle = (TextView)itemView.findViewById(R.id.subtitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context is cast to BaseActivity, so the adapter must be built with one;
                    // the reported position is 1-based.
                    UiApiBu.video().openDetail((BaseActivity) mContext, mShowId);
                    // 热门推荐 第几个
                    sendClickUT(mAlbum, mPositon + 1);
                }
            });
        }
    }

    private final String CLICK_EVENT = "motou_click_hot";
    /**
     * Null albums are skipped; the tab name is added only after setCategory.
     */
    private void sendClickUT(RecommendAlbum album, int position) {
        if (album == null) {
            return ;
        }

        UTAlbum utAlbum = new UTAlbum(album, mFromId);
        utAlbum.setClickEvent(CLICK_EVENT);
        utAlbum.setPosition(position);
        if (mCategoty != null) {
            utAlbum.setTabName(mCategoty.name);
        }
        UTUtils.sendOnAlbumClick(utAlbum);
    }
}
