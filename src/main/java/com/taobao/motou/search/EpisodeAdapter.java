/*
 * Builds a short row of episode cells for one search-result programme and turns taps into episode
 * callbacks or a full episode picker. setProgramme fills mEpisodes with display labels by one of
 * two paths: serial shows keep up to six section labels with an ellipsis cell, and variety shows
 * keep up to two formatted videos plus a view-more cell. bindData looks up each label's SRVideo,
 * stores it as the episode view's tag and copies the adapter's listener into the holder. The
 * holder's click handler reads that tag back, or opens XuanjiPopup for the ellipsis or view-more
 * cell.
 */
package com.taobao.motou.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.control.XuanjiPopup;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.search.listener.OnEpisodeClickListener;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter {

    private final int VIEW_TYPE_EPISODE = 0;
    private final int VIEW_TYPE_VARIETY_SHOW = 1;
    /**
     * Caps on visible cells: MAX_COUNT for serial sections, MAX_VARIETY_SHOW_COUNT for variety
     * videos before the view-more cell; MORE_EPISODE is the label put in the third serial cell
     * when sections are cut.
     */
    public final static int MAX_COUNT = 6;
    public final static String MORE_EPISODE = "···";
    public final static int MAX_VARIETY_SHOW_COUNT = 2;
    private SRProgramme mProgramme;
    private List<String> mEpisodes = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private OnEpisodeClickListener mListener;

    public class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public TextView mEpisode;
        public TextView mVip;
        /**
         * Set in bindData from the adapter's listener, so a holder bound while the adapter had no
         * listener ignores taps.
         */
        public OnEpisodeClickListener mListener;


        /**
         * Forwards a popup pick to the holder's listener; the zhuanji flag is not used.
         */
        XuanjiPopup.CallBack callBack = new XuanjiPopup.CallBack() {
            @Override
            public void onItemClick(SRVideo item, boolean zhuanji) {
                if (mListener != null && item != null) {
                    mListener.onEpisodeClick(item);
                }
            }
        };

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            mEpisode = (TextView) itemView.findViewById(R.id.episode);
            mVip = (TextView) itemView.findViewById(R.id.vip);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception in the click path is logged, so a failed click does
                    // nothing.
                    if (mListener != null) {
                        try {
                            // The tag is the SRVideo set in bindData; for variety shows it is null
                            // on the view-more cell and whenever no video was found, and both
                            // cases open the popup.
                            SRVideo srVideo = (SRVideo) mEpisode.getTag();
                            if (mProgramme.isVarietyShow()) {
                                if (srVideo != null) {
                                    if (mListener != null) {
                                        mListener.onEpisodeClick(srVideo);
                                    }
                                } else {
                                    showPopup();
                                }
                            } else {
                                // Serial shows decide by label instead: the ellipsis cell opens
                                // the popup, and every other cell passes its tag, which may be
                                // null, to the listener.
                                if (MORE_EPISODE.equals(mEpisode.getText())) {
                                    showPopup();
                                } else {
                                    mListener.onEpisodeClick(srVideo);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EpisodeAdapter", "episode click failed", e);
                        }
                    }
                }
            });
        }

        private void showPopup() {
            // Falls back to an empty current id if the device bridge lookup throws.
            String mCurrentId = "";
            try {
                mCurrentId = DevBridgeManager.getInstance().getDeviceBridge().req().getVid();
            } catch (Exception e) {
            }
            XuanjiPopup popup = new XuanjiPopup(mContext, mProgramme, mCurrentId, callBack);
            // Needs mContext to be an Activity; otherwise the cast throws, and the click handler
            // around this call logs it.
            popup.setCaller((Activity) mContext);
            popup.prepare();
            popup.showAsPopup();
        }
    }

    public EpisodeAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int resLayout = viewType == VIEW_TYPE_VARIETY_SHOW ? R.layout.sr_variety_show_item : R.layout.episode_item;
        View itemView = mLayoutInflater.inflate(resLayout, parent, false);
        EpisodeViewHolder holder = new EpisodeViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindData((EpisodeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mEpisodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one view type, chosen by whether the current programme is a variety
        // show; with no programme set it is the serial layout.
        return mProgramme != null && mProgramme.isVarietyShow() ? VIEW_TYPE_VARIETY_SHOW: VIEW_TYPE_EPISODE;
    }

    /**
     * Called with mEpisodes already cleared. With more than MAX_COUNT sections it keeps the first
     * three and last three, then replaces the third with MORE_EPISODE: for sections 1..10 the
     * cells read 1, 2, ···, 8, 9, 10. With 1 to 6 sections all are kept, and with none the list
     * stays empty.
     */
    private void setEpisode() {
        List<String> episodes = mProgramme.getSections();
        int size = ListUtil.getListCount(episodes);
        if (size > 0) {
            boolean more = size > MAX_COUNT;
            int max = more ? MAX_COUNT : size;
            String[] shows = new String[max];
            if (more) {
                int j = 0;
                for (int i = 0;i < 3;++i) {
                    shows[j++] = episodes.get(i);
                }

                for (int i = size - 3;i < size;++i) {
                    shows[j++] = episodes.get(i);
                }
            } else {
                for (int i = 0;i < max;++i) {
                    shows[i] = episodes.get(i);
                }
            }

            for (int i = 0; i < shows.length; ++i) {
                String item = shows[i];
                if (more && i == 2) {
                    item = MORE_EPISODE;
                }
                mEpisodes.add(item);
            }
        }
    }

    /**
     * Always clears and rebuilds the labels before notifying, so passing null empties the row.
     */
    public void setProgramme(SRProgramme programme) {
        mProgramme = programme;
        mEpisodes.clear();
        if (mProgramme != null) {
            if (mProgramme.isVarietyShow()) {
                setVarietyShow();
            } else {
                setEpisode();
            }
        }
        notifyDataSetChanged();
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        mListener = listener;
    }

    private void bindData(EpisodeViewHolder holder, int position) {
        if (mProgramme == null) {
            return;
        }

        if (isValidPosition(position)) {
            SRVideo video;
            String item = mEpisodes.get(position);
            holder.mEpisode.setText(item);
            if(mProgramme.isVarietyShow()){
                // Variety rows map positions 0 and 1 to sections 1 and 2 and pass -1 for the
                // view-more row; serial rows look the video up by their own label, the ellipsis
                // label included.
                int section = position >= MAX_VARIETY_SHOW_COUNT ? -1 : position + 1;
                video = mProgramme.getVideo("", section);
            }else{
                video = mProgramme.getVideo("", mEpisodes.get(position));
            }
            boolean vip = false;
            // Holders are recycled, so each branch resets the tag, text color, centering rule and
            // end drawable that the other branch may have set.
            if(mProgramme.isVarietyShow()){
                if(position < MAX_VARIETY_SHOW_COUNT){
                    holder.mEpisode.setTextColor(getColor(R.color.black_opt_80));
                    holder.mEpisode.setTag(video);
                    holder.mEpisode.setCompoundDrawables(null,null,null,null);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.mEpisode.getLayoutParams();
                    // addRule with 0 removes CENTER_IN_PARENT for real episode rows.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT,0);
                    holder.mEpisode.setLayoutParams(params);
                }else{
                    // A null tag marks the view-more row, which makes the click handler open the
                    // popup.
                    holder.mEpisode.setTag(null);
                    holder.mEpisode.setTextColor(getColor(R.color.gray_7f));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.mEpisode.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    holder.mEpisode.setLayoutParams(params);
                    int size = mContext.getResources().getDimensionPixelOffset(R.dimen.sketch_24);
                    Drawable drawable = getDrawable(R.drawable.vc_divice_list_icon);
                    drawable.setBounds(0,0,size,size);
                    holder.mEpisode.setCompoundDrawables(null,null,drawable,null);
                }
                // The corner text comes from the looked-up video and is hidden when empty.
                String sc = CommonUtils.getEpisodeCorner(video);
                if (!TextUtils.isEmpty(sc)) {
                    holder.mVip.setText(sc);
                    holder.mVip.setVisibility(View.VISIBLE);
                } else {
                    holder.mVip.setVisibility(View.GONE);
                }
            } else {
                holder.mEpisode.setTag(video);
                // Serial rows show the VIP badge only for a found video flagged VIP.
                vip = (video != null && video.isVip());
                if (vip) {
                    holder.mVip.setVisibility(View.VISIBLE);
                } else {
                    holder.mVip.setVisibility(View.GONE);
                }
            }

            holder.mListener = mListener;
        }
    }

    private int getColor(int resId){
        return mContext.getResources().getColor(resId);
    }
    private Drawable getDrawable(int resId){
        return mContext.getResources().getDrawable(resId);
    }

    private boolean isValidPosition(int position) {
        int count = getItemCount();
        return position >= 0 && position < count;
    }

    /**
     * Labels each of the first MAX_VARIETY_SHOW_COUNT videos as start + section + qi + name, where
     * start and qi are resource strings for funny-style programmes and otherwise an empty string
     * and a space. With five videos this gives two labels plus the view-more label, three cells in
     * all.
     */
    private void setVarietyShow() {
        List<SRVideo> videos = mProgramme.getVideos();
        int size = ListUtil.getListCount(videos);
        boolean more = size > MAX_VARIETY_SHOW_COUNT;
        int max = more ? MAX_VARIETY_SHOW_COUNT : size;
        String start = "";
        String qi = " ";
        if (mProgramme.isFunnyStyle()){
            start = ResUtils.getString(R.string.funny_episode_start);
            qi = ResUtils.getString(R.string.qi);
        }
        for (int i = 0;i < max;++i) {
            SRVideo video = videos.get(i);
            String item = start + video.section + qi + video.name;
            mEpisodes.add(item);
        }

        if (more) {
            mEpisodes.add(getString(R.string.view_more));
        }
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }
}
