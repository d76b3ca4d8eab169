/*
 * Builds one list for the H5 tab: an optional website row, a title row, a batch of up to six
 * recommended videos, a footer with view-all and change buttons, and a blank bottom margin. Row
 * positions are computed from the data on each call, with webSiteRowCount shifting every row below
 * the website row. setData keeps the album pool and shows its first six. The footer's change
 * button calls changeSome, which rotates the pool and refreshes only the rows below the website
 * row.
 */
package com.taobao.motou.common.recommend;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.app.Utils;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.widget.FeatureGrid;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class RecommendH5Adapter extends BaseRecommendAdapter {

    public static final int VIEW_TYPE_WEBSITE       = 1;  // 网站展示
    public static final int VIEW_TYPE_VIDEO         = 2;  // 视频展示
    public static final int VIEW_TYPE_FOOT          = 3;  // 视频底部操作栏-换一批/查看全部
    public static final int VIEW_TYPE_RECOM_TITLE = 4; //推荐视频列表头
    public static final int VIEW_TYPE_BOTTOM_MARGIN = 5;

    private final int SHOW_COUNT = 6;

    private Context         mContext;
    private LayoutInflater  mLayoutInflater;
    private List<FeatureItem>  mWebSites;
    private List<RecommendAlbum>  mItems;
    /**
     * Full album pool; mItems holds the batch shown from it.
     */
    private List<RecommendAlbum> mOrignalAlbums = new ArrayList<>();

    /**
     * Read once in the constructor; when false, setData drops every website, so the website row
     * never appears.
     */
    private boolean supportH5CastWebsite;
    /**
     * Next batch for changeSome; 1 after setData, because pickoutSix shows batch 0.
     */
    private int mChangeCount = 1;

    public RecommendH5Adapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        supportH5CastWebsite = SupportApiBu.api().orange().h5cast().isSupportH5Website();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not matched below, such as VIEW_TYPE_RECOM_TITLE, gets the title row.
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_VIDEO) {
            View v = mLayoutInflater.inflate(R.layout.recommend_item, parent, false);
            holder = new H5ViewHolder(v);
            // Only video cards are scaled to the grid; footer and margin rows take full width.
            calcViewSize(v);
        } else if (viewType == VIEW_TYPE_WEBSITE){
            View v = mLayoutInflater.inflate(R.layout.tab_h5_website_item, parent, false);
            holder = new WebSiteHolder(v);
        } else if (viewType == VIEW_TYPE_FOOT) {
            View v = mLayoutInflater.inflate(R.layout.recom_foot_item, parent, false);
            holder = new FootViewHolder(v);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResUtils.getDimensionPixelSize(R.dimen.sketch_88)));
        } else if (viewType == VIEW_TYPE_BOTTOM_MARGIN) {
            View v = new View(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ResUtils.getDimensionPixelSize(R.dimen.sketch_128)));
            holder = new RecyclerView.ViewHolder(v) {};
        } else {
            holder = new TitleViewHolder(mLayoutInflater.inflate(R.layout.recom_item_title, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Title, footer and margin rows have nothing to bind.
        if (holder instanceof H5ViewHolder) {
            bindData((H5ViewHolder) holder, position);
        } else if (holder instanceof WebSiteHolder) {
            bindWebSite((WebSiteHolder)holder);
        }
    }

    @Override
    public int getItemCount() {
        // One row for the margin, one if websites exist, and for a non-empty batch the title,
        // videos and footer; websites plus six videos give 1 + 1 + 8 = 10.
        return 1 + webSiteRowCount() + getRecomItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With those 10 rows, 0 is the website row, 1 the title, 2-7 videos, 8 the footer and 9
        // the margin. Margin is tested first, so with no websites and no videos the only row is
        // the margin.
        if (position == 0 && webSiteRowCount() == 1) {
            return VIEW_TYPE_WEBSITE;
        } else {
            if (position == getItemCount() - 1) {
                return VIEW_TYPE_BOTTOM_MARGIN;
            } else if (position == getItemCount() - 2){
                return VIEW_TYPE_FOOT;
            } else if(position == webSiteRowCount()) {
                return VIEW_TYPE_RECOM_TITLE;
            } else {
                return VIEW_TYPE_VIDEO;
            }
        }
    }

    /**
     * 去掉网站行之后的位置
     */
    public int getRecomPosition(int position) {
        // The title row maps to 0 and the first video to 1.
        return position - webSiteRowCount();
    }

    /**
     * Creates the lists on first call, so mWebSites and mItems stay null until then; also resets
     * rotation to batch 1.
     */
    public void setData(List<FeatureItem> websites, List<RecommendAlbum> items) {
        if (mWebSites == null) {
            mWebSites = new ArrayList<>();
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mWebSites.clear();
        mItems.clear();
        if (!ListUtil.isEmpty(websites) && supportH5CastWebsite) {
            mWebSites.addAll(websites);
        }

        mOrignalAlbums.clear();
        if (!ListUtil.isEmpty(items)) {
            mOrignalAlbums.addAll(items);
        }
        mChangeCount = 1;
        pickoutSix();
        notifyDataSetChanged();
    }

    public RecommendAlbum getItem(int position) {
        // Skips the website row and the title to reach the mItems index; returns null for any row
        // that is not a video.
        return isValidatePos(position) ? mItems.get(position - webSiteRowCount() - 1) : null;
    }
    
    private void bindData(H5ViewHolder holder, int position) {
        if (isValidatePos(position)) {
            RecommendAlbum item = mItems.get(position - getRecomStarPos());
            holder.mTitle.setText(item.title);
            ImageUtils.loadImage(ImageUtils.with(mContext), holder.mPoster, item.poster,
                    com.yunos.tvhelper.ui.app.R.drawable.ic_default_movie);
        }
    }

    /**
     * First video row, after the website row if present and the title.
     */
    private int getRecomStarPos() {
        return webSiteRowCount() + 1;
    }


    private class H5ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPoster;
        public TextView mTitle;
        public H5ViewHolder(View itemView) {
            super(itemView);
            mPoster = (ImageView)itemView.findViewById(R.id.poster);
            mTitle = (TextView)itemView.findViewById(R.id.title);

        }
    }

    private class WebSiteHolder extends RecyclerView.ViewHolder {
        public FeatureGrid mWebsite;

        public WebSiteHolder(View itemView) {
            super(itemView);
            mWebsite = (FeatureGrid)itemView.findViewById(R.id.website);
            // Grid items carry their FeatureItem as the view tag, and a click without one is
            // ignored; the context is cast to Activity.
            mWebsite.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof FeatureItem) {
                        FeatureItem appItem = (FeatureItem)v.getTag();
                        Utils.clickAppEnter((Activity) mContext, appItem);
                    }
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout mViewMore;
        public FrameLayout mChange;
        public FootViewHolder(View itemView) {
            super(itemView);
            mViewMore = (FrameLayout)itemView.findViewById(R.id.view_all_container);
            mChange = (FrameLayout)itemView.findViewById(R.id.change_container);
            mViewMore.setOnClickListener(mOnClickListener);
            mChange.setOnClickListener(mOnClickListener);
        }

        /**
         * One listener serves both buttons and tells them apart by identity; view-all casts the
         * context to BaseActivity.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mViewMore) {
                    UiApiBu.video().openRecommend((BaseActivity)mContext);
                } else if (v == mChange){
                    changeSome();
                }
            }
        };
    }

    private void bindWebSite(WebSiteHolder holder) {
        holder.mWebsite.setItems(mWebSites);
    }

    // 换一批
    public void changeSome() {
        // Same rotation as RecommendAdapter.changeSome: batches of six, a short last batch topped
        // up with random earlier albums, then a wrap to batch 0.
        int orignalCount = ListUtil.getListCount(mOrignalAlbums);
        // 还没有超过6个的，不需要换一换
        if (orignalCount <= SHOW_COUNT) {
            return ;
        }
        mItems.clear();
        // remove old data first, then add new one
        int start = mChangeCount * SHOW_COUNT;
        int size = orignalCount - start;
        // 本批不足6个
        if (size < SHOW_COUNT) {
            // With 8 albums at start 6, two remain, so diff = 4; 6 > 10 is false, so the picks
            // come from indexes 0-5.
            int diff = start + SHOW_COUNT - orignalCount;
            List tempList = new ArrayList<>();
            tempList.addAll(mOrignalAlbums.subList(start, orignalCount));
            // pick some old albums
            int pickSizeOfOld = diff;  // 需要从前面的里面挑选的个数
            HashSet pickIndexSet = new HashSet<>();
            int range = (start > pickSizeOfOld + SHOW_COUNT) ? (start - SHOW_COUNT) : start;
            int c = 0;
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
            mItems.addAll(tempList);
        } else { // 至少6个
            mItems.addAll(mOrignalAlbums.subList(start, start + SHOW_COUNT));
            if (size > SHOW_COUNT) {
                mChangeCount++;
            } else {
                mChangeCount = 0;
            }
        }
        // Every batch holds six, so the row count stays the same and a range update suffices; with
        // a website row and 10 rows it refreshes 1-9 and leaves the grid alone.
        notifyItemRangeChanged(webSiteRowCount(), getItemCount() - webSiteRowCount());

    }

    private void pickoutSix() {
        mItems.clear();
        if (ListUtil.getListCount(mOrignalAlbums) > SHOW_COUNT) {
            mItems.addAll(mOrignalAlbums.subList(0, SHOW_COUNT));
        } else {
            mItems.addAll(mOrignalAlbums);
        }
    }

    /**
     * The whole website grid sits in one row, so this is 0 or 1.
     */
    private int webSiteRowCount() {
        return !ListUtil.isEmpty(mWebSites) ? 1 : 0;
    }

    /**
     * Title and footer exist only when there are videos, so an empty batch hides both.
     */
    private int getRecomItemCount() {
        // 视频之外还有标题和底部操作栏
        return ListUtil.isEmpty(mItems) ? 0 : 2 + ListUtil.getListCount(mItems);
    }

    /**
     * True only for rows that hold a video card.
     */
    private boolean isValidatePos(int position) {
        int recomPos = position - getRecomStarPos();
        return recomPos >= 0 && recomPos < ListUtil.getListCount(mItems);
    }

}
