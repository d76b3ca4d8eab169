/*
 * Shows keyword search results in a RecyclerView as programme rows followed by a single footer row
 * that reports paging state. setData appends each page to mResults, setKeyWord supplies the term
 * that getTitle colours red in titles, and setState redraws only the footer with loading or "no
 * more" text. Each bound row fills text, scores, source-site logo and episode list from its
 * SRProgramme, and sends an exposure event. Row buttons open the detail page, start casting
 * through AppDialogUtils, or open a SourceSelectPopup when the programme has several sources. The
 * holders cast the adapter's Context to Activity and BaseActivity, so it must be constructed with
 * a BaseActivity.
 */
package com.taobao.motou.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRSite;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.ut.UTAlbum;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.widget.LoadingView;
import com.taobao.motou.control.SourceSelectPopup;
import com.taobao.motou.search.listener.OnEpisodeClickListener;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.utils.AppDialogUtils;
import com.taobao.motou.utils.CommonUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private static final String TAG     = "SearchResultAdapter";
    private List<SRProgramme> mResults;
    private Context           mContext;
    private LayoutInflater    mLayoutInflater;
    /**
     * View types returned by getItemViewType: the last adapter position is the footer, every
     * earlier one a result row.
     */
    private final int         VIEW_TYPE_NORMAL = 0;
    private final int         VIEW_TYPE_FOOT   = 1;

    /**
     * Footer states passed to setState and read by bindFootData; the field starts at 0, so a new
     * adapter's footer begins in STATE_LOAD_MORE.
     */
    public static final int   STATE_LOAD_MORE   = 0;
    public static final int   STATE_NO_MORE     = 1;
    public static final int   STATE_LOAD_FAILED = 2;

    private int               mState;

    private String            mPlayStr;
    private String            mDetailStr;
    private static final String SHOW_ID = "showId";

    private String mKeyWord;

    public SearchResultAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mPlayStr = context.getResources().getString(R.string.play);
        mDetailStr = context.getResources().getString(R.string.view_detail);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FOOT) {
            return new SearchResultFootHolder(mLayoutInflater.inflate(R.layout.search_result_foot, parent, false));
        }
        return new SearchResultHolder(mLayoutInflater.inflate(R.layout.search_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof SearchResultHolder) {
            bindData((SearchResultHolder) holder, position);
        } else if (holder instanceof SearchResultFootHolder) {
            bindFootData((SearchResultFootHolder) holder);
        }
    }

    /**
     * Only the footer depends on mState, so only the last position (the footer whenever results
     * exist) is rebound, not the whole list.
     */
    public void setState(int state) {
        mState = state;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setKeyWord(String str) {
        mKeyWord = str;
    }

    /**
     * Fills one result row from mResults; the guard skips the footer position and null entries.
     * Every view set here is overwritten or hidden on each bind, because recycled holders still
     * carry the previous programme's content.
     */
    private void bindData(SearchResultHolder viewHolder, int position) {
        if (viewHolder == null || !isValidatePosition(position) || mResults.get(position) == null) {
            return;
        }

        SRProgramme programme = mResults.get(position);
        // Stored on the holder so its click listeners and setEpisodes act on the programme
        // currently shown, not the one it was created for.
        viewHolder.mPrograme = programme;

        setText(viewHolder.mCorner, getCorner(programme));
        setText(viewHolder.mTitle, getTitle(programme));
        setText(viewHolder.mDisplayStatus, programme.getDisplayStatus());
        setText(viewHolder.mGenreYear, programme.getGenre());
        // Element 0 goes to the major score view and element 1 to the minor one; setText hides
        // either view when its part is empty.
        String[] scores = CommonUtils.getScore(programme.getScore());
        setText(viewHolder.mMajorScore, scores[0]);
        setText(viewHolder.mMinorScore, scores[1]);
        programme.getDirectors();
        String actorStr = programme.getActors();
        if (!TextUtils.isEmpty(actorStr)) {
            // Wraps the actor names in the R.string.actor template; an empty or null actor string
            // becomes "" so setText hides the row.
            actorStr = mContext.getResources().getString(R.string.actor, actorStr);
        } else {
            actorStr = "";
        }
        setText(viewHolder.mActor, actorStr);

        SRSite site = SourceSiteMgr.getInst().getCurrentSite(programme.getSites());
        // Cancels any logo load still pending from this holder's previous binding, so a late image
        // cannot land on the wrong row.
        Glide.clear(viewHolder.mSiteLogoTraget);
        if (site == null) {
            viewHolder.mSite.setOnClickListener(null);
            viewHolder.mSite.setVisibility(View.GONE);
            viewHolder.showSpinner = false;
        } else {
            viewHolder.mSite.setVisibility(View.VISIBLE);
            setText(viewHolder.mSite, site.siteName);
            // The arrow and source popup appear only when there are at least two sites and the
            // current one is not Youku. showSpinner is set before the logo load because
            // mSiteLogoTraget reads it when the image arrives.
            if (programme.getSites().size() <= 1 || site.isYouKu()) {
                // 单一源，不显示下箭头
                viewHolder.mSite.setOnClickListener(null);
                viewHolder.showSpinner = false;
            } else {// 多源
                viewHolder.mSite.setOnClickListener(viewHolder.mSourceSelectorListener);
                viewHolder.showSpinner = true;
            }
            if (TextUtils.isEmpty(site.siteLogo)) {
                viewHolder.setSiteLogo(mContext.getResources().getDrawable(R.drawable.appdefault), viewHolder.showSpinner);
            } else {
                ImageUtils.loadImage(mContext, site.siteLogo, -1, true, false, viewHolder.mSiteLogoTraget);
            }
        }

        String playTip = getPlayTip(programme);
        setText(viewHolder.mPlayBtn, playTip);
        viewHolder.mDetailBtn.setText(mDetailStr);
        // The show id goes in the view tag; the detail button's listener reads it back at click
        // time instead of holding the programme.
        viewHolder.mDetailBtn.setTag(programme.getShowId());

        viewHolder.setEpisodes();

        // The last result row has no divider, since the footer follows it.
        if (position == mResults.size() - 1) {
            viewHolder.mDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }
        ImageUtils.loadImage(ImageUtils.with(mContext), viewHolder.mPoster, programme.getPoster(),
                com.yunos.tvhelper.ui.app.R.drawable.ic_default_movie);

        // Sent on every bind, so a row scrolled back into view reports another exposure.
        sendExpUT(programme);
    }

    private void bindFootData(SearchResultFootHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }

        // STATE_LOAD_MORE and STATE_LOAD_FAILED both show the loader and hide the text.
        if (mState == STATE_NO_MORE) {
            viewHolder.mFootView.setText(mContext.getResources().getString(R.string.no_more));
            viewHolder.mFootView.setVisibility(View.VISIBLE);
            viewHolder.mLoading.setVisibility(View.GONE);
        } else if (mState == STATE_LOAD_MORE || mState == STATE_LOAD_FAILED) {
            viewHolder.mLoading.setVisibility(View.VISIBLE);
            viewHolder.mFootView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, added only when there is at least one result; an empty or
        // null list shows nothing, not even the footer.
        return (mResults == null || mResults.size() <= 0) ? 0 : mResults.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position+1 == getItemCount() ? VIEW_TYPE_FOOT : VIEW_TYPE_NORMAL;
    }

    /**
     * Appends rather than replaces, so each loaded page extends the list; null clears the existing
     * results instead.
     */
    public void setData(List<SRProgramme> data) {
        if (data == null) {
            LogEx.i(TAG, "data is null!");
            if (mResults != null) {
                mResults.clear();
                notifyDataSetChanged();
            }
            return;
        }
        if (mResults == null) {
            mResults = new ArrayList<>();
        }

        mResults.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * True for result rows only: from 0 up to count - 2, which excludes the footer at count - 1.
     */
    private boolean isValidatePosition(int pos)
    {
        int count = getItemCount();
        return pos >= 0 && pos < count - 1;
    }

    /**
     * Empty or null text hides the view, so missing fields take no space in the row.
     */
    private void setText(TextView view, CharSequence str) {
        if (view == null) {
            LogEx.i(TAG, "TextView is null!");
        }
        if (TextUtils.isEmpty(str)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(str);
        }
    }

    /**
     * Corner label priority is pay, then ticket, then VIP; a programme with none of these gets "",
     * which hides the corner.
     */
    private String getCorner(SRProgramme programme) {
        String tip = "";
        if (programme != null) {
            if (programme.isPay()) {
                tip = ResUtils.getString(R.string.corner_pay);
            } else if (programme.isTicket()) {
                tip = ResUtils.getString(R.string.corner_ticket);
            } else if (programme.isVip()) {
                tip = ResUtils.getString(R.string.corner_vip);
            }
        }
        return tip;
    }

    /**
     * Logged-in users see the trial label only for ticket or pay programmes; logged-out users see
     * it for any programme that is not free. Every other case keeps the plain play label.
     */
    private String getPlayTip(SRProgramme programme) {
        String tip = ResUtils.getString(R.string.play);
        if (programme != null) {
            if (PassportManager.getInstance().isLogin()) {
                if (programme.isTicket() || programme.isPay()) {
                    tip = ResUtils.getString(R.string.free_try_paly);
                }
            } else {
                if (!programme.isFree()) {
                    tip = ResUtils.getString(R.string.free_try_paly);
                }
            }
        }
        return tip;
    }

    /**
     * Builds the title with every occurrence of mKeyWord in red and the rest in black. With no
     * keyword or no title it returns "", which hides the title view.
     */
    private CharSequence getTitle(SRProgramme programme) {
        String title = programme.getTitle();

        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(mKeyWord)) {
            return "";
        }

        try {
            int redColor = mContext.getResources().getColor(R.color.red);
            SpannableStringBuilder spannableStr = new SpannableStringBuilder(title);
            ForegroundColorSpan colorSpan;

            // keyword中不能有这些字符"*", "(", ")","[","]","{", "}","?"
            String keyword = mKeyWord;

            // title.split treats keyword as a regular expression, so backslashes and the
            // metacharacters listed below are escaped to make the match literal.
            if (keyword.contains("\\")) {
                keyword = keyword.replace("\\", "\\\\");
            }

            if ((keyword.contains("*"))
                    || (keyword.contains("(")) || (keyword.contains(")"))
                    || (keyword.contains("["))
                    || (keyword.contains("]"))
                    || (keyword.contains("{"))
                    || (keyword.contains("}"))
                    || (keyword.contains("?"))
                    || (keyword.contains("."))
                    || (keyword.contains("+"))
                    || (keyword.contains("^"))
                    || (keyword.contains("$"))
                    || (keyword.contains("|"))) {
                // Rebuilds the keyword one character at a time, putting a backslash before each
                // metacharacter, so "a+b" becomes "a\+b".
                char[] chars = keyword.toCharArray();
                keyword = "";
                for (int i = 0; i < chars.length; i++) {
                    switch (chars[i]) {
                        case '*':
                        case '(':
                        case ')':
                        case '[':
                        case ']':
                        case '{':
                        case '}':
                        case '?':
                        case '.':
                        case '+':
                        case '^':
                        case '$':
                        case '|':
                                keyword = keyword + "\\" + String.valueOf(chars[i]);
                            break;
                        default:
                            keyword = keyword + String.valueOf(chars[i]);
                            break;
                    }
                }
            }
            String[] parts = title.split(keyword);
            int color = mContext.getResources().getColor(R.color.black);
            // A title equal to the keyword gets a red base span over its whole length.
            if (title.equals(mKeyWord)) {
                color = redColor;
            }
            colorSpan = new ForegroundColorSpan(color);
            // The base span covers the full title; the red spans added below sit on top of it for
            // the matched ranges.
            spannableStr.setSpan(colorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (parts != null) {
                int len = parts.length;
                int keywordLen = mKeyWord.length();
                int start = 0;
                int end = 0;
                // Each part except the last is followed by one match, so the match starts at the
                // running offset. For title "xaby" and keyword "ab", parts are ["x","y"]: j=0
                // gives start 1, end 3, so "ab" is red.
                for (int j = 0; j < len - 1; j++) {
                    start = start + parts[j].length();
                    end = start + keywordLen;
                    colorSpan = new ForegroundColorSpan(redColor);
                    spannableStr.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    start = start + keywordLen;
                }
                // split drops trailing empty strings, so a match at the very end of the title has
                // no part after it and is coloured here. For "abcab" with "ab", parts are
                // ["","c"]: the loop colours 0..2 and this step colours 3..5.
                if (title.endsWith(mKeyWord)) {
                    colorSpan = new ForegroundColorSpan(redColor);
                    spannableStr.setSpan(colorSpan, title.length() - keywordLen, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return spannableStr;
        } catch (Exception e) {
            return title;
        }
    }

    /**
     * Footer holder: text for the no-more state and a loading view for the other states.
     */
    public static class SearchResultFootHolder extends RecyclerView.ViewHolder {
        private TextView mFootView;
        private LoadingView mLoading;

        public SearchResultFootHolder(View itemView) {
            super(itemView);
            mFootView = itemView.findViewById(R.id.foot);
            mLoading = itemView.findViewById(R.id.loading);
        }
    }

    /**
     * Inner, non-static class so the listeners can reach the adapter's mContext. Listeners and
     * targets are created once per holder and act on whatever mPrograme and showSpinner hold when
     * they fire.
     */
    public class SearchResultHolder extends RecyclerView.ViewHolder {
        public ImageView          mPoster;
        public TextView           mMajorScore, mMinorScore, mTitle, mDisplayStatus, mGenreYear, mActor, mCorner, mSite;
        public TextView           mPlayBtn, mDetailBtn;
        public RecyclerView       mEpisodeList;
        public View               mDivider;
        public EpisodeAdapter     mEpisodeAdapter;
        public SRProgramme        mPrograme;
        public boolean showSpinner; //Site TextView 是否显示下箭头

        public SimpleTarget mSiteLogoTraget;
        public View.OnClickListener mSourceSelectorListener;

        private OnEpisodeClickListener mOnEpisodeClickListner = new OnEpisodeClickListener() {
            @Override
            public void onEpisodeClick(SRVideo video) {
                hurlScreen(video);
            }
        };

        public SearchResultHolder(View itemView) {
            super(itemView);

            initViews();
            // Glide delivers the site logo here; it is applied with the showSpinner value set by
            // the latest bindData.
            mSiteLogoTraget = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    setSiteLogo(resource, showSpinner);
                }
            };
            mSourceSelectorListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built fresh on each click from the programme bound at that moment; the cast
                    // requires mContext to be an Activity.
                    SourceSelectPopup popup = new SourceSelectPopup(mContext, mPrograme);
                    popup.setCaller((Activity) mContext);
                    popup.prepare();
                    popup.showAsPopup();
                }
            };
        }

        /**
         * Variety shows list episodes in one vertical column, other shows in a six-column grid.
         * Programmes whose shouldShowEpisode is false, or a holder with no programme yet, hide the
         * list.
         */
        public void setEpisodes() {
            boolean showEpisode = false;
            if (mPrograme != null) {
                showEpisode = mPrograme.shouldShowEpisode();
            }
            if (showEpisode) {
                if (mPrograme != null) {
                    if (mPrograme.isVarietyShow()) {
                        mEpisodeList.setLayoutManager(new LinearLayoutManager(mContext));
                    } else {
                        mEpisodeList.setLayoutManager(new GridLayoutManager(mEpisodeList.getContext(), 6));
                    }
                    mEpisodeAdapter.setProgramme(mPrograme);
                    mEpisodeList.setVisibility(View.VISIBLE);
                } else {
                    mEpisodeList.setVisibility(View.GONE);
                }
            } else {
                mEpisodeList.setVisibility(View.GONE);
            }
        }

        /**
         * Runs once from the constructor: looks up the row's views and wires listeners that read
         * mPrograme when clicked rather than capturing a programme.
         */
        private void initViews() {
            mEpisodeAdapter = new EpisodeAdapter(mContext);

            mPoster = (ImageView) itemView.findViewById(R.id.poster);
            mCorner = (TextView) itemView.findViewById(R.id.corner);
            mMajorScore = (TextView) itemView.findViewById(R.id.score_major);
            mMinorScore = itemView.findViewById(R.id.score_minor);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mDisplayStatus = (TextView) itemView.findViewById(R.id.displayStatus);
            mGenreYear = (TextView) itemView.findViewById(R.id.genre_year);
            mActor = (TextView) itemView.findViewById(R.id.actor);
            mSite = (TextView) itemView.findViewById(R.id.site);
            mPlayBtn = (TextView) itemView.findViewById(R.id.play);
            mDetailBtn = (TextView) itemView.findViewById(R.id.view_detail);
            mEpisodeList = (RecyclerView) itemView.findViewById(R.id.episode_list);
            mDivider = itemView.findViewById(R.id.divider);

            mEpisodeAdapter.setOnEpisodeClickListener(mOnEpisodeClickListner);

            // Gives the site view its default icon with no arrow until bindData sets the real
            // logo.
            setSiteLogo(ResUtils.getDrawable(R.drawable.appdefault), false);

            mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play casts the first video; with no videos it passes null, leaving
                    // AppDialogUtils to handle the null case.
                    List<SRVideo> videos = mPrograme.getVideos();
                    SRVideo video = null;
                    if (!ListUtil.isEmpty(videos)) {
                        video = videos.get(0);
                    } else {
                        LogEx.i(TAG, "vides is empty!");
                    }
                    hurlScreen(video);
                }
            });

            mDetailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the show id that bindData placed in the tag; a missing or empty id
                    // makes the click do nothing.
                    String showId = v.getTag() != null ? "" + v.getTag() : "";
                    if (!TextUtils.isEmpty(showId)) {
                        UiApiBu.video().openDetail(((BaseActivity) mContext), showId);
                    }
                }
            });
            mEpisodeList.setAdapter(mEpisodeAdapter);
        }

        /**
         * setCompoundDrawables uses each drawable's existing bounds, so the logo is sized to
         * sketch_32 square and the arrow to sketch_18 by sketch_12 first. The arrow sits to the
         * right of the site name; a null logo leaves the view unchanged.
         */
        public void setSiteLogo(Drawable drawable, boolean showSpinner) {
            if (drawable == null) {
                return;
            }
            int logoS = itemView.getResources().getDimensionPixelOffset(R.dimen.sketch_32);
            drawable.setBounds(0, 0, logoS, logoS);
            if(showSpinner) {
                Drawable spinner = mContext.getResources().getDrawable(R.drawable.vc_spinner_icon);
                int spinnerW = mContext.getResources().getDimensionPixelOffset(R.dimen.sketch_18);
                int spinnerH = mContext.getResources().getDimensionPixelOffset(R.dimen.sketch_12);
                spinner.setBounds(0, 0, spinnerW, spinnerH);
                mSite.setCompoundDrawables(drawable, null, spinner, null);
            } else {
                mSite.setCompoundDrawables(drawable, null, null, null);
            }
        }

        /**
         * Every cast action, whether from an episode click or the play button, goes through this
         * method with the bound programme, so they share the same user checks.
         */
        private void hurlScreen(SRVideo video) {
            AppDialogUtils.checkUserOnHurl(((BaseActivity) mContext), mPrograme, video);
        }
    }

    /**
     * Reports an album exposure with the programme title and the current site's id; "unknown" is
     * used when no current site is found.
     */
    private void sendExpUT(SRProgramme programme) {
        if (programme != null) {
            String siteId = "unknown";
            SRSite site = SourceSiteMgr.getInst().getCurrentSite(programme.sites);
            if (site != null) {
                siteId = site.siteId;
            }
            UTUtils.sendAlbumExp(new UTAlbum(programme.title, siteId, "1"));
        }
    }
}
