/*
 * Shows recommended albums in a RecyclerView, sized from a design sketch to the screen width, and
 * reports exposure and click analytics events. setData either shows a given list as-is or stores
 * it as a pool and shows its first six. changeSome then steps through the pool six at a time,
 * padding a short last page with random earlier albums and wrapping back to the start. Each
 * created item view is resized to the scaled card size. Each bind fills text and poster and sends
 * an exposure event, and a click opens the album's detail page and sends a click event.
 */
package com.taobao.motou.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.recommend.result.RecommendAlbum;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ScreenUtils;
import com.taobao.motou.ut.UTAlbum;
import com.taobao.motou.ut.UTUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    private final String TAG = "RecommendAdapter";
    private final int SHOW_COUNT = 6;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private String mFromId;
    /**
     * Full pool that changeSome pages through; it is filled only when setData is called with
     * isOriginal false.
     */
    private List<RecommendAlbum> mOrignalAlbums = new ArrayList<>();
    /**
     * Albums currently shown; item count and binding read only this list.
     */
    private List<RecommendAlbum> mRecommendAlbums = new ArrayList<>();
    private HashSet mRecommendAlbumIndexs = new HashSet();

    private final int BASE_WIDTH_IN_SKETCH = 750;  // 参照的设计稿宽度
    private final int TOTAL_WIDTH_IN_SKETCH = 702; // 总宽度
    /**
     * Item size and gap in design units, scaled by the ratio of the real card width to
     * TOTAL_WIDTH_IN_SKETCH.
     */
    private final int ITEM_WIDTH_IN_SKETCH = 223;
    private final int ITEM_HEIGHT_IN_SKETCH = 414;
    private final int ITEM_SPACE_IN_SKETCH = 16;
    /**
     * Gates every exposure event, including those sent by the public sendExpUT(), not only those
     * at bind time.
     */
    private boolean mSendUTWhenViewCreate = true;

    public RecommendAdapter(Context context, String fromId) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mFromId = fromId;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Passing the parent makes the inflater create layout params, which calcViewSize then
        // overwrites; the view is attached later by the RecyclerView.
        final View view = mLayoutInflater.inflate(R.layout.recommend_item, parent, false);
        this.calcViewSize(view);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            this.bindItemData((ItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return this.mRecommendAlbums.size();
    }

    /**
     * 控制viewcreate时是否发送曝光
     */
    public void setSendUTWhenViewCreate(boolean sendUTWhenViewCreate) {
        this.mSendUTWhenViewCreate = sendUTWhenViewCreate;
    }

    /**
     * 注入视图数据
     */
    public void setData(List<RecommendAlbum> recommendAlbums, boolean isOriginal) {
        // Both lists are cleared first, so an empty or null input leaves nothing shown.
        this.mOrignalAlbums.clear();
        this.mRecommendAlbums.clear();
        this.mChangeCount = 1;
        // In as-is mode the pool stays empty, so changeSome does nothing. Otherwise the list
        // becomes the pool and pickoutSix shows its start.
        if (isOriginal) {
            if (!ListUtil.isEmpty(recommendAlbums)) {
                this.mRecommendAlbums.addAll(recommendAlbums);
            }
        } else {
            if (!ListUtil.isEmpty(recommendAlbums)) {
                this.mOrignalAlbums.addAll(recommendAlbums);
            }

            this.pickoutSix();
        }

        this.notifyDataSetChanged();
    }

    /**
     * Card width is the screen width less the sketch_80 dimension, scaled against 702 design
     * units. For example, a 1080px screen with sketch_80 at 80px gives 1000/702 ≈ 1.4245, and 16
     * units truncate to a 22px gap.
     */
    public int getSpace(){
        final int cardWidth = ScreenUtils.getScreenWidth() - ResUtils.getDimensionPixelSize(R.dimen.sketch_80);

        final float hscale = 1.0f * cardWidth / TOTAL_WIDTH_IN_SKETCH;
        final int spaceRealWidth = (int) (hscale * ITEM_SPACE_IN_SKETCH);

        return spaceRealWidth;
    }

    /**
     * Index of the next six-item page of the pool. setData sets it to 1 because page 0 is already
     * shown, and it returns to 0 after the last page.
     */
    private int mChangeCount = 1;
    public void changeSome() {
        int totalCount = ListUtil.getListCount(mOrignalAlbums);
        // A pool of six or fewer has nothing else to show, so the view is left unchanged.
        if (totalCount <= SHOW_COUNT) {
            return;
        }

        this.mRecommendAlbums.clear();
        int startIndex = this.mChangeCount * SHOW_COUNT;
        int remainCount = totalCount - startIndex;
        if (remainCount < SHOW_COUNT) {
            List<RecommendAlbum> list = new ArrayList<>();
            // 取出剩余视频
            list.addAll(this.mOrignalAlbums.subList(startIndex, totalCount));

            HashSet<Integer> indexs = new HashSet<>();
            // Number of albums the short tail lacks to make six; it is between 1 and 5 here,
            // because startIndex is at least 6 and below totalCount.
            int count = startIndex + SHOW_COUNT - totalCount;
            int maxIndex = startIndex;
            // When enough earlier albums exist, the page shown just before the tail is left out of
            // the pick. For example, with 15 albums the pages are 0-5 and 6-11, then tail 12-14
            // needs 3; since 12 > 9, the fill comes from 0-5.
            if (startIndex > count + SHOW_COUNT) {
                maxIndex = startIndex - SHOW_COUNT;
            }

            int tryTimes = 0;
            while (true) {
                // Draws from 0 to maxIndex-1; tryTimes counts only new distinct indices, not
                // repeated draws.
                int index = (int) (Math.random() * maxIndex);
                if (!indexs.contains(index)) {
                    indexs.add(index);
                    tryTimes++;

                    // 随机补足不够的数量，尝试次数超过上限时也结束
                    if (indexs.size() == count || tryTimes > 10000) {
                        for (int item : indexs) {
                            list.add(this.mOrignalAlbums.get(item));
                        }

                        // 下次重新从头开始
                        this.mChangeCount = 0;
                        this.mRecommendAlbums.addAll(list);

                        break;
                    }
                }
            }
        } else {
            this.mRecommendAlbums.addAll(this.mOrignalAlbums.subList(startIndex, startIndex + SHOW_COUNT));
            // An exactly full last page also wraps. For example, 12 albums show 0-5, then 6-11
            // with remainCount 6, so the next call restarts at page 0.
            if (remainCount > SHOW_COUNT) {
                ++this.mChangeCount;
            } else {
                this.mChangeCount = 0;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Shows the first six albums of the pool, or all of them when there are six or fewer.
     */
    private void pickoutSix() {
        this.mRecommendAlbums.clear();

        int totalCount = ListUtil.getListCount(this.mOrignalAlbums);
        if (totalCount > SHOW_COUNT) {
            this.mRecommendAlbums.addAll(this.mOrignalAlbums.subList(0, SHOW_COUNT));
        } else {
            this.mRecommendAlbums.addAll(this.mOrignalAlbums);
        }
    }

    private void bindItemData(ItemViewHolder holder, int position) {
        // A position outside the shown list is logged and the holder keeps whatever it showed
        // before.
        if (!this.isValidatePosition(position)) {
            LogEx.w(this.TAG, "bindItemData postion=" + position + " is invalidate. max position=" + ListUtil
                .getListCount(this.mRecommendAlbums));
            return;
        }

        final RecommendAlbum album = this.mRecommendAlbums.get(position);
        holder.mAlbum = album;
        holder.mPositon = position;

        if (album != null) {
            // The Douban score is preferred, and the album's own score is used only when it is
            // null or empty.
            String score = album.doubanScore;
            if (TextUtils.isEmpty(score)) {
                score = album.score;
            }

            holder.mScore.setText(score);
            holder.mTitle.setText(album.title);
            holder.mSubtitle.setText(album.subTitle);

            // The default movie drawable is used as the placeholder for the poster.
            ImageUtils.loadImage(ImageUtils.with(this.mContext), holder.mPoster, album.poster,
                    com.yunos.tvhelper.ui.app.R.drawable.ic_default_movie);
            // Stored for the click handler, which reads the holder's fields at click time.
            holder.mShowId = album.showId;
        } else {
            LogEx.w(this.TAG, "album is null, position=" + position);
        }

        // 发送UT
        this.sendExpUT(album);
    }

    /**
     * Uses the same scale as getSpace but rounds instead of truncating. At 1.4245, an item is
     * round(317.7) = 318px wide and round(589.7) = 590px tall.
     */
    private void calcViewSize(View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int cardWidth = ScreenUtils.getScreenWidth() - ResUtils.getDimensionPixelSize(R.dimen.sketch_80);

        final float hscale = 1.0f * cardWidth / TOTAL_WIDTH_IN_SKETCH;
        // width
        params.width = Math.round(hscale * ITEM_WIDTH_IN_SKETCH);
        // height
        params.height = Math.round(hscale * ITEM_HEIGHT_IN_SKETCH);
    }

    private boolean isValidatePosition(int position) {
        return position >= 0 && position < ListUtil.getListCount(this.mRecommendAlbums);
    }

    /**
     * Caches the item views along with the bound album, show id and position, which the click
     * listener reads when clicked.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public String mShowId;
        public RecommendAlbum mAlbum;
        public int mPositon;

        public ImageView mPoster;
        public TextView mScore;
        public TextView mTitle;
        public TextView mSubtitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.mPoster = itemView.findViewById(R.id.poster);
            this.mScore = itemView.findViewById(R.id.score);
            this.mTitle = itemView.findViewById(R.id.title);
            this.mSubtitle = itemView.findViewById(R.id.subtitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context is cast to BaseActivity, so clicking throws
                    // ClassCastException if another context was given. The reported position is
                    // one-based.
                    UiApiBu.video().openDetail(((BaseActivity) RecommendAdapter.this.mContext), ItemViewHolder.this.mShowId);
                    RecommendAdapter.this.sendClickUT(ItemViewHolder.this.mAlbum, ItemViewHolder.this.mPositon + 1);
                }
            });
        }
    }

    /**
     * Sends an exposure event for each album currently shown; nothing is sent when the flag is
     * off.
     */
    public void sendExpUT() {
        if (!ListUtil.isEmpty(mRecommendAlbums)) {
            for (RecommendAlbum album : mRecommendAlbums) {
                sendExpUT(album);
            }
        }
    }

    private void sendExpUT(RecommendAlbum album) {
        if (mSendUTWhenViewCreate) {
            // Exposure events carry the fixed source "2", while click events carry mFromId.
            final UTAlbum utAlbum = new UTAlbum(album, "2");
            UTUtils.sendAlbumExp(utAlbum);
        }
    }

    private final String CLICK_EVENT = "motou_click_hot";

    /**
     * A null album produces no click event; pos arrives already one-based.
     */
    private void sendClickUT(RecommendAlbum album, int pos) {
        if (album != null) {
            final UTAlbum utAlbum = new UTAlbum(album, mFromId);
            utAlbum.setClickEvent(CLICK_EVENT);
            utAlbum.setPosition(pos);
            UTUtils.sendOnAlbumClick(utAlbum);
        }
    }
}
