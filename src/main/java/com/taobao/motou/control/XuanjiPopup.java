/*
 * Shows a grid of a programme's episodes, taken from its first site, in a RecyclerView. Each cell
 * shows the episode's section label plus a suffix, highlights the current vid, and shows a corner
 * badge when one applies. The constructor picks the layout once. For cateId "3" it uses the wider
 * item size, two columns, an 18dp row gap and a suffix string; otherwise it uses five columns with
 * equal row and column gaps. The gaps are sized so item widths plus gaps fill the screen width,
 * and GridItemDecoration turns them into per-item offsets. Tapping a cell reports the video and
 * whether it was current to the CallBack, then dismisses the popup.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.search.R;
import com.taobao.motou.utils.CommonUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.popup.PopupBase;

import java.util.List;

public class XuanjiPopup extends PopupBase {
    private static final String TAG = "MorePopup";
    private Context mCtx;
    private View mBack;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private TextView mTitle;
    private SRProgramme mProgramme;
    private List<SRVideo> mVideos;
    private int mItemWidth;
    private int mScreenWidth;

    private static final int COLUMN_NOM = 5;
    private static final int COLUMN_NOM_ZONGYI = 2;

    private int colNum;
    private int horizontalSpace;
    private int verticalSpace;
    private String mCurVid;
    private String endString;
    private CallBack mCallBack;
    /**
     * vid is the currently playing video, whose cell is highlighted. callBack may be null, in
     * which case a tap only dismisses.
     */
    public XuanjiPopup(Context ct, SRProgramme programme, String vid,CallBack callBack) {
        mCtx = ct;
        mProgramme = programme;
        mCurVid = vid;
        mCallBack = callBack;

        mVideos = null;
        mItemWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.vc_xuanji_item_width);
        mScreenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        if(mProgramme != null && "3".equals(mProgramme.cateId)) {
            mItemWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.vc_xuanji_item_width_l);
            colNum = COLUMN_NOM_ZONGYI;
            // Two columns leave three equal gaps: both screen edges and one between the items.
            horizontalSpace = (mScreenWidth - mItemWidth * colNum) / (colNum + 1);
            verticalSpace = Utils.dp2px(18);
            endString =  ct.getResources().getString(R.string.vc_xuanji_qi);
        } else{
            mItemWidth = mCtx.getResources().getDimensionPixelSize(R.dimen.vc_xuanji_item_width);
            colNum = COLUMN_NOM;
            // Six equal gaps around five columns: with a 1080px screen and 180px items, (1080 -
            // 900) / 6 = 30px per gap.
            horizontalSpace = (mScreenWidth - mItemWidth * colNum) / (colNum + 1);
            verticalSpace = horizontalSpace;
            // Empty suffix, so cells show the section label unchanged.
            endString = "";
        }

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.vc_xuanji_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        mTitle = (TextView) contentView.findViewById(R.id.vc_xuanji_title);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.vc_xuanji_recycleview);
        mBack = contentView.findViewById(R.id.vc_back);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIf();
            }
        });

        // With a null programme no adapter or layout manager is attached, so the title stays unset
        // and the grid stays empty.
        if(mProgramme != null) {
            mTitle.setText(mProgramme.title);
            if(mProgramme.sites != null && mProgramme.sites.size() > 0) {
                // Only the first site's videos are listed. With no sites, mVideos stays null and
                // the grid is empty.
                mVideos = mProgramme.sites.get(0).videos;
            }
            mAdapter = new XuanjiAdapter();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(mCtx, colNum);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            // Adds the gaps computed in the constructor as per-item offsets.
            mRecyclerView.addItemDecoration(new GridItemDecoration(verticalSpace, horizontalSpace));
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Receives the tapped video and whether it was the currently playing one.
     */
    public interface  CallBack {
        void onItemClick(SRVideo video,boolean selected);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView vipView;
        /**
         * video and isSelected are rewritten on every bind, so a recycled holder reports the item
         * it shows now.
         */
        public SRVideo video;
        public boolean isSelected;
        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.vc_xuanji_item_text);
            vipView = (TextView) view.findViewById(R.id.vip);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogEx.i(TAG, "onClick:" + titleView.getText());
                    // Any exception from the callback or the dismissal is printed and swallowed
                    // instead of escaping the click handler.
                    try {
                        if (mCallBack != null) {
                            mCallBack.onItemClick(video,isSelected);
                        }
                        dismissIf();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                }
            });
        }
    }

    private class XuanjiAdapter extends RecyclerView.Adapter {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the view layout params that can
            // be resized. Forcing the width to mItemWidth keeps cells matching the spacing
            // computed in the constructor.
            View view = LayoutInflater.from(LegoApp.ctx()).inflate(R.layout.vc_xuanji_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if(params != null){
                params.width = mItemWidth;
            }
            return new XuanjiPopup.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder)holder;
            // Positions beyond the list are ignored, and such a holder keeps whatever it showed
            // before.
            if (mVideos != null && position < mVideos.size()) {
                viewHolder.video = mVideos.get(position);
                viewHolder.titleView.setText(viewHolder.video.section + endString);
                // The highlight applies only when a current vid was given and it equals this
                // video's vidStr.
                if (!TextUtils.isEmpty(mCurVid) && mCurVid.equals(viewHolder.video.vidStr)) {
                    viewHolder.titleView.setTextColor(mCtx.getResources().getColor(R.color.textcolor_device_list_cur));
                    viewHolder.isSelected = true;
                } else {
                    viewHolder.titleView.setTextColor(mCtx.getResources().getColor(R.color.textcolor_video_title));
                    viewHolder.isSelected = false;
                }

                // Badge text comes from CommonUtils, and an empty result hides the badge view.
                String epCorner = CommonUtils.getEpisodeCorner(viewHolder.video);
                if (!TextUtils.isEmpty(epCorner)) {
                    viewHolder.vipView.setText(epCorner);
                    viewHolder.vipView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vipView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            // Zero items while no site videos were found.
            return mVideos != null ? mVideos.size() : 0;
        }
    }


    /**
     * Turns one horizontal gap and one vertical gap into per-item offsets for a vertical
     * GridLayoutManager. The edge gaps are set equal to the inner gaps.
     */
    public static class GridItemDecoration extends RecyclerView.ItemDecoration {
        private int mVSpace;
        private int mHSpace;
        private int mVEdgeSpace;
        private int mHEdgeSpace;

        public GridItemDecoration(int verticalSpace, int horizontalSpace) {
            this.mVSpace = verticalSpace;
            this.mVEdgeSpace = verticalSpace;

            this.mHSpace = horizontalSpace;
            this.mHEdgeSpace = horizontalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            final int itemPosition = parent.getChildAdapterPosition(view);
            // The total count is used to decide which row is treated as the last one.
            final int adapterChildCount = parent.getAdapter().getItemCount();

            // With any other layout manager, outRect is left as passed in.
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                GridLayoutManager manager = (GridLayoutManager) layoutManager;

                final int orientation = manager.getOrientation();
                final int spanCount = manager.getSpanCount();

                setGridOffset(orientation, spanCount, outRect, itemPosition, adapterChildCount);
            }
        }

        // Only vertical grids get spacing; other orientations get zero offsets.
        private void setGridOffset(int orientation, int spanCount, Rect outRect, int itemPosition,
                                   int adapterChildCount) {
            float left = 0;
            float right = 0;
            float top = 0;
            float bottom = 0;

            // Each column's share of all horizontal spacing: with 5 columns and gaps of 10, (10 *
            // 4 + 10 * 2) / 5 = 12px.
            float singleWidth = (float)(mHSpace * (spanCount - 1) + mHEdgeSpace * 2) / (float)spanCount;
            // Positions fill the grid row by row, one column per item.
            final int column = itemPosition % spanCount;
            final int row = itemPosition / spanCount;

            if (orientation == RecyclerView.VERTICAL) {
                bottom = mVSpace;

                // Without edge gaps, the left offset grows across columns. The outer edges get
                // nothing, and right plus the next column's left adds up to mHSpace.
                if (mHEdgeSpace == 0) {
                    left = column * singleWidth / (spanCount - 1);
                    right = singleWidth - left;

                    // The row equal to count / spanCount loses its bottom gap. With 12 items in 5
                    // columns that is row 2, which holds items 10 and 11.
                    if (adapterChildCount / spanCount == row) {
                        bottom = 0;
                    }
                } else {
                    // First-row items get a top gap of mVEdgeSpace, so the grid starts spaced from
                    // the list's top.
                    if (itemPosition < spanCount) {
                        top = mVEdgeSpace;
                    } else if (adapterChildCount / spanCount == row) {
                        bottom = mVEdgeSpace;
                    }

                    // Left steps down from mHEdgeSpace across columns while right steps up, so
                    // outer edges get the full edge gap and neighbours add to mHSpace. With gaps
                    // of 10 and singleWidth 12, column 0 gets left 10 and right 2, and column 1
                    // gets left 8 and right 4, giving a 2 + 8 = 10px gap between them.
                    left = mHEdgeSpace
                            + column * (singleWidth - mHEdgeSpace - mHEdgeSpace) / (spanCount - 1);
                    right = singleWidth - left;
                }
            }

            // Offsets are truncated to whole pixels, so a gap can come out a pixel short.
            outRect.set((int)left, (int)top, (int)right, (int)bottom);
        }
    }

}
