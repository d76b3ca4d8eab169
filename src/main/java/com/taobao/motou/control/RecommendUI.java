/*
 * Drives a recommendation screen: a snapping horizontal carousel of albums, a horizontal list of
 * recent history, category tabs tied to a view pager, and a loading/exception layer over them. The
 * constructor builds all views and adapters first. It then attaches the SnapHelper and registers
 * with the RecommendPresenter singleton, so that presenter callbacks (showRecommend,
 * showCagetoryTab and the exception callbacks) find everything ready. Whenever the carousel
 * settles on an item, that item's title, summary, play label and blurred poster fill the header.
 * Pull-to-refresh works only while the app bar is fully expanded, and a flag blocks overlapping
 * refreshes until the presenter answers.
 */
package com.taobao.motou.control;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.motou.common.history.HistoryAdapter;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.recommend.IRecommendHeadView;
import com.taobao.motou.common.recommend.RecommendAlbum;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.common.ut.UTAlbum;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.common.widget.EmptyResultView;
import com.taobao.motou.common.widget.RecomViewPager;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.common.widget.SnapHelper;
import com.taobao.motou.common.widget.SnapLayoutManager;
import com.taobao.motou.common.widget.TabRecommendPagerAdapter;
import com.taobao.motou.history.DBOperatorListener;
import com.taobao.motou.history.DBOperatorResult;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the presenter's head view and as the pull-to-refresh listener for its own
 * SwipeRefreshLayout.
 */
public class RecommendUI implements IRecommendHeadView, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "RecommendUI";

    /**
     * Row limit passed to every history query, both at construction and on refresh.
     */
    private final int MAX_HISTORY_COUNT = 20;
    /**
     * Event names passed to sendClickUT: the first when a tap opens the detail page, the second
     * when a tap casts the video.
     */
    private final String CLICK_EVENT_DETAIL = "motou_click_detail_roll";
    private final String CLICK_EVENT_PLAY = "motou_click_cast_roll";

    private FragmentActivity mActivity;
    private View mRoot;
    private RecomHeadAdapter mRecomAdapter;
    private HistoryAdapter mHistoryAdapter;
    private RecommendPresenter mRecommendPresenter;
    private HistoryManager mHistoryMgr;
    private PlayController mPlayController = PlayController.getInstance();

    private RecyclerViewEx mRecommendHead;
    private RecyclerView mHistoryList;
    private TextView mTitle;
    private TextView mSummary;
    private TextView mPlay;
    private TextView mAllHistory;
    private ImageView mBlurPoster;
    private View mTopBarPlay;
    private View mTopBarRecom;
    private AppBarLayout mAppBarLayout;
    private View mHistorySplit;
    private View mHistoryContainer;

    private EmptyResultView mExceptionTip;
    private LayerLayout mLayer;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mNoMoreRecom;
    private ImageView mSearchIcon;
    private ImageView mUserIcon;

    /**
     * Set by onRefresh and cleared by each presenter result callback, so further pull gestures are
     * ignored until one of those callbacks runs.
     */
    private boolean mIsRefresh;

    private TabLayout mTabLayout;
    private RecomViewPager mViewPager;
    private TabRecommendPagerAdapter mRecommendPagerAdapter;

    /**
     * Indices passed to LayerLayout.showOneLayer; the exception layer also takes a content type of
     * 0 (empty), 1 (network) or 2 (server).
     */
    private final int LAYER_LOADING = 0;
    private final int LAYER_EXCEPTION = 1;

    /**
     * Receives the blurred poster from Glide; an exception while setting the drawable is logged
     * rather than thrown.
     */
    private SimpleTarget mBlurTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
            try {
                mBlurPoster.setImageDrawable(resource);
            } catch (Exception e) {
                LogEx.w(TAG, "errMs=" + e.getMessage());
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {

        }

        @Override
        public void onLoadStarted(Drawable placeholder) {

        }
    };

    private DBOperatorListener mHistoryQueryLisener = new DBOperatorListener() {
        @Override
        public void onResult(DBOperatorResult result) {
            // A null result or an empty item list hides both the split line and the history row,
            // so no blank strip is left on screen.
            if (result == null|| ListUtil.isEmpty(result.getHistoryItems())) {
                mHistorySplit.setVisibility(View.GONE);
                mHistoryContainer.setVisibility(View.GONE);
            } else {
                mHistorySplit.setVisibility(View.VISIBLE);
                mHistoryContainer.setVisibility(View.VISIBLE);
                mHistoryAdapter.updateHistory(result.getHistoryItems());
            }
        }
    };

    /**
     * Runs when the snap layout manager settles on an item, and also from showRecommend with
     * position 0; the slide event gets the 1-based position.
     */
    private SnapLayoutManager.OnItemSelectListener mSnapItemSelectListener = new SnapLayoutManager.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            if (mRecomAdapter != null) {
                RecommendAlbum album = mRecomAdapter.getItem(position);
                updateAlbumInfo(album);
                sendHeadSlideUT(position + 1);
            }
        }
    };

    private View.OnClickListener mHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when the clicked view carries a HistoryItem as its tag; other clicks are
            // ignored.
            if (v != null && (v.getTag() instanceof HistoryItem)) {
                HistoryItem item = ((HistoryItem)v.getTag());
                HistoryManager.getInstance().onHistoryClick((BaseActivity) mActivity, item);
            }
        }
    };

    private View.OnClickListener mOnViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mPlay) {
                // The play button always acts on the item the snap manager currently reports as
                // selected, not on the last item tapped.
                int pos = mSnapLayoutManager.getCurrentPos();
                handleRecommendPlay(pos);
            } else if (v == mAllHistory) {
                UiApiBu.video().openHistory((BaseActivity) mActivity);
            }
        }
    };

    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry shows the loading layer again and asks the presenter to drop its cache.
            requestRecommend(true, true);
        }
    };
    private SnapHelper mSnapHelper;

    private SnapLayoutManager mSnapLayoutManager;

    public RecommendUI(FragmentActivity activity, View view) {
        mRoot = view;
        mActivity = activity;
        mRecommendPresenter = RecommendPresenter.getInstance();
        mHistoryMgr = HistoryManager.getInstance();
        // initView must run before the SnapHelper is attached, because it assigns mRecommendHead;
        // registering with the presenter comes last so its callbacks find adapters and views in
        // place.
        initView();

        mSnapHelper = new SnapHelper();
        mSnapHelper.attachToRecyclerView(mRecommendHead);

        mRecommendPresenter.registerRecommendHeadView(this);
    }

    private void initView() {
        mRecommendHead = (RecyclerViewEx) mRoot.findViewById(R.id.recommend_head);
        mHistoryList = (RecyclerView) mRoot.findViewById(R.id.history_list);
        mTabLayout = (TabLayout) mRoot.findViewById(R.id.tabLayout);
        mViewPager = (RecomViewPager) mRoot.findViewById(R.id.viewpager);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mSummary = (TextView) mRoot.findViewById(R.id.summary);
        mPlay = (TextView) mRoot.findViewById(R.id.play);
        mBlurPoster = (ImageView) mRoot.findViewById(R.id.blur_poster);
        mAllHistory = (TextView) mRoot.findViewById(R.id.all_history);
        mNoMoreRecom = (TextView) mRoot.findViewById(R.id.no_more);
        mTopBarPlay = mRoot.findViewById(R.id.top_bar_play);
        mTopBarRecom = mRoot.findViewById(R.id.top_bar_recom);
        mHistorySplit = mRoot.findViewById(R.id.history_split);
        mHistoryContainer = mRoot.findViewById(R.id.history_container);
        mLayer = (LayerLayout) mRoot.findViewById(R.id.loading);
        mExceptionTip = (EmptyResultView) mRoot.findViewById(R.id.error_tip);
        mSearchIcon = (ImageView) mRoot.findViewById(R.id.vc_search);
        mUserIcon = (ImageView) mRoot.findViewById(R.id.vc_personal);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.refresh);
        mAppBarLayout = (AppBarLayout) mRoot.findViewById(R.id.appbar);

        mRecomAdapter = new RecomHeadAdapter(mRoot.getContext());
        mSnapLayoutManager = new SnapLayoutManager();
        mRecommendHead.setLayoutManager(mSnapLayoutManager);
        mRecommendHead.setAdapter(mRecomAdapter);
        mSnapLayoutManager.setItemSelectListener(mSnapItemSelectListener);

        mHistoryAdapter = new HistoryAdapter(mRoot.getContext(), mHistoryClickListener);
        mHistoryList.setLayoutManager(new LinearLayoutManager(mRoot.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mHistoryList.setAdapter(mHistoryAdapter);
        // First history load; refreshHistory repeats this same query on pull-to-refresh.
        mHistoryMgr.query(MAX_HISTORY_COUNT, mHistoryQueryLisener);

        mExceptionTip.setOnRetryClickListener(mRetryClickListener);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // A zero height hides the built-in indicator; each custom tab view has its own indicator,
        // which updateTabItem shows or hides.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The super call already switches the pager; the tab is then restyled and the tab
                // change is reported.
                super.onTabSelected(tab);
                updateTabItem(tab, true);
                int position = tab.getPosition();
                mViewPager.setCurrentItem(position);
                sendChangeTabUT(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabItem(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mRecommendPagerAdapter = new TabRecommendPagerAdapter(mActivity.getSupportFragmentManager(), mViewPager);
        // Pager-to-tab syncing pairs with the tab-to-pager listener above, so swiping and tapping
        // keep the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.setAdapter(mRecommendPagerAdapter);
        mViewPager.setTabLayout(mTabLayout);

        mRecommendHead.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View viewGroup, int position) {
                // A tap on the selected item opens its detail page; a tap on any other item only
                // scrolls to it.
                if (position == mSnapLayoutManager.getCurrentPos()) {
                    RecommendAlbum album = mRecomAdapter.getItem(position);
                    if (album != null) {
                        UiApiBu.video().openDetail((BaseActivity) mActivity, album.showId);
                        sendClickUT(CLICK_EVENT_DETAIL, album, position + 1);
                    }
                } else {
                    int startPos = mSnapLayoutManager.getCurrentPos();
                    // Before scrolling, every attached child whose adapter position lies after the
                    // current item and up to the tapped one is tagged "clicked". For example, with
                    // current 2 and tapped 4, the children at 3 and 4 are tagged; a tap to the
                    // left of the current item tags none.
                    for (int index = 0; index < mSnapLayoutManager.getChildCount(); index++) {
                        View view = mSnapLayoutManager.getChildAt(index);
                        if (view != null) {
                            int itemPos = mSnapLayoutManager.getPosition(view);
                            if (itemPos > startPos && itemPos <= position) {
                                view.setTag("clicked");
                            }
                        }
                    }
                    mRecommendHead.smoothScrollToPosition(position);
                }
            }
        });

        mRecommendHead.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The "no more" hint hides as soon as scrolling starts and reappears only when
                // scrolling stops on the last item, e.g. at position 4 of 5 items.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    mNoMoreRecom.setVisibility(View.GONE);
                } else if (mSnapLayoutManager.getCurrentPos() == mRecomAdapter.getItemCount() - 1) {
                    mNoMoreRecom.setVisibility(View.VISIBLE);
                }
            }
        });

        mPlay.setOnClickListener(mOnViewClickListener);
        mAllHistory.setOnClickListener(mOnViewClickListener);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values while collapsing,
                // so refresh is allowed only at the top.
                if (verticalOffset >= 0) {
                    mSwipeRefreshLayout.setEnabled(true);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
        mSwipeRefreshLayout.setColorSchemeColors(ResUtils.getColor(R.color.blue));
        // Places the refresh spinner lower so it shows below the top area instead of at the very
        // top edge.
        mSwipeRefreshLayout.setProgressViewOffset(true, 0, ResUtils.getDimensionPixelSize(R.dimen.sketch_154));
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * True shows the recommendation top bar with the blurred poster; false shows the play top bar
     * and hides the poster.
     */
    public void showDeviceOrCatetory(boolean showCategory) {
        if (showCategory) {
            this.mTopBarPlay.setVisibility(android.view.View.GONE);
            this.mTopBarRecom.setVisibility(android.view.View.VISIBLE);
            this.mBlurPoster.setVisibility(android.view.View.VISIBLE);
            return;
        }
        this.mTopBarPlay.setVisibility(View.VISIBLE);
        this.mTopBarRecom.setVisibility(View.GONE);
        this.mBlurPoster.setVisibility(View.GONE);
    }

    public void requestRecommend(final boolean showLayer, final boolean clearCache) {
        // Pull-to-refresh passes false here, because the SwipeRefreshLayout spinner already shows
        // progress.
        if (showLayer) {
            showLayer(true, LAYER_LOADING, -1);
        }

        // The same literal channel id is reported for the first tab in sendChangeTabUT.
        mRecommendPresenter.request("10000", clearCache);
    }

    public void refreshHistory() {
        mHistoryMgr.query(MAX_HISTORY_COUNT, mHistoryQueryLisener);
    }

    /**
     * Asks the presenter to cancel all outstanding requests; nothing on the screen is reset here.
     */
    public void cancelRequest() {
        mRecommendPresenter.cancelAll();
    }

    @Override
    public void showEmptyTip() {
        // Each failure callback ends the refresh state and then shows the exception layer with its
        // own content type: 0 here, 1 for network loss, 2 for server errors.
        mIsRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
        showLayer(true, LAYER_EXCEPTION, 0);
    }

    @Override
    public void showNetworkDisconnect() {
        mIsRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
        showLayer(true, LAYER_EXCEPTION, 1);
    }

    @Override
    public void showServerException() {
        mIsRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
        showLayer(true, LAYER_EXCEPTION, 2);
    }

    @Override
    public void showRecommend(List<RecommendAlbum> list) {
        // Hides the layer before filling the carousel, so the loaded data is not left behind the
        // loading cover.
        showLayer(false, -1, -1);
        mIsRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
        if (mRecomAdapter != null) {
            mRecomAdapter.setData(list);
            if (mSnapItemSelectListener != null) {
                // A fresh data set produces no snap event, so item 0 is selected by hand to fill
                // the header, load its poster and send a slide event with position 1.
                mSnapItemSelectListener.onItemSelected(0);
            }
        }
    }

    @Override
    public void showCagetoryTab(List<RecommendCategory> datas) {
        // The presenter cache is cleared first, then the tab list is rebuilt from scratch.
        mRecommendPresenter.clearCache();
        if (mRecommendPagerAdapter != null) {
            // Works on a copy, so the caller's list is left unchanged. A synthetic tab with id
            // "-1" and a resource name is placed first.
            List<RecommendCategory> pageList = new ArrayList<>();
            pageList.addAll(datas);
            RecommendCategory recom = new RecommendCategory();
            recom.id = "-1";
            recom.name = ResUtils.getString(R.string.tab_website_name);
            pageList.add(0, recom);

            //remove recommend page
            for (RecommendCategory data : pageList) {
                // Removes only the first category flagged as recommend. Breaking right after the
                // removal stops the for-each from advancing its iterator over the changed list,
                // which would otherwise throw ConcurrentModificationException.
                if (data != null && data.isRecommend()) {
                    pageList.remove(data);
                    break;
                }
            }
            mTabLayout.removeAllTabs();
            // The adapter gets its pages before any tab is added, because selecting the first tab
            // switches the pager and looks up categories.
            mRecommendPagerAdapter.setCategories(pageList);
            int position = 0;
            for (RecommendCategory data : pageList) {
                if (data == null) {
                    continue;
                }
                TabLayout.Tab tab = mTabLayout.newTab();
                tab.setCustomView(R.layout.hot_search_tab_item);
                if (tab.getCustomView() != null) {
                    TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
                    tabText.setText(data.name);
                }
                // Only the first non-null entry is added as selected, which fires onTabSelected
                // and styles it; null entries are skipped for tabs but stay in the adapter list.
                mTabLayout.addTab(tab, position == 0);
                position++;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignores repeated pulls while a refresh is still waiting for the presenter; history is
        // reloaded alongside recommendations.
        if (!mIsRefresh) {
            mIsRefresh = true;
            requestRecommend(false, true);
            refreshHistory();
        }

    }

    private void updateTabItem(TabLayout.Tab tab, boolean selected) {
        // Tabs without a custom view keep the default style and are left untouched.
        if (tab.getCustomView() == null) {
            return;
        }

        TextView tabTxt = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
        View indictor = tab.getCustomView().findViewById(R.id.indicator);

        int color;
        int textSize;
        Typeface typeface;

        if (selected) {
            color = ResUtils.getColor(R.color.black);
            textSize = ResUtils.getDimensionPixelSize(R.dimen.sketch_34sp);
            typeface = Typeface.DEFAULT_BOLD;
            // INVISIBLE rather than GONE keeps the indicator's space, so a tab keeps its height
            // when it is deselected.
            indictor.setVisibility(View.VISIBLE);

        } else {
            color = ResUtils.getColor(R.color.black_opt_80);
            textSize = ResUtils.getDimensionPixelSize(R.dimen.sketch_28sp);
            typeface = Typeface.DEFAULT;
            indictor.setVisibility(View.INVISIBLE);
        }

        tabTxt.setTextColor(color);
        // The sizes are already pixel values from getDimensionPixelSize, so they are applied in PX
        // units to avoid scaling them twice.
        tabTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tabTxt.setTypeface(typeface);
    }

    private void updateAlbumInfo(RecommendAlbum album) {
        if (album != null) {
            mTitle.setText(album.title);
            mSummary.setText(album.getSummary());

            int videoCount;
            try {
                // A video count that is missing or not numeric is treated as 1, so "12" gives the
                // episode-selection label while "abc" or null gives the plain play label.
                videoCount = Integer.parseInt(album.videoCount);
            } catch (Exception e) {
                videoCount = 1;
            }

            if (videoCount > 1) {
                mPlay.setText(ResUtils.getString(R.string.vc_xuanji));
            } else {
                mPlay.setText(ResUtils.getString(R.string.play));
            }

            // Blurs the album picture with radius 14 and sampling 3 and cross-fades it over 500
            // ms. Every load goes into the one shared target, so a newer load replaces an earlier
            // one for that target during fast swiping.
            Glide
                    .with(mActivity)
                    .load(album.pic)
                    .crossFade(500)
                    .bitmapTransform(new BlurTransformation(mActivity, 14, 3))
                    .into(mBlurTarget);
        }
    }

    private void handleRecommendPlay(int position) {
        RecommendAlbum album = mRecomAdapter.getItem(position);
        if (album != null) {

            // A multi-episode album always opens its detail page instead of casting, since an
            // episode has to be chosen first.
            if (isEpisode(album)) {
                UiApiBu.video().openDetail((BaseActivity) mActivity, album.showId);
                sendClickUT(CLICK_EVENT_DETAIL, album, position + 1);
            } else {
                // Casting goes ahead only when the shared device state equals 2; any other value
                // shows the device-not-found dialog and stops.
                if (PageFragment.mDeviceState != 2) {
                    DialogUtil.showDevNotFound(mActivity);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("OPEN_TYPE", "OPEN_FROM_VID");
                    jsonObject.put("realVid", album.vid);
                    jsonObject.put("vid", album.vid);
                    jsonObject.put("title", album.title);
                } catch (JSONException e) {
                    // A JSON failure is only logged, and the controller is still started with
                    // whatever fields were put before it.
                    LogEx.w(TAG, e);
                }

                mPlayController.init(jsonObject);
                sendClickUT(CLICK_EVENT_PLAY, album, position + 1);
            }
        }
    }

    /**
     * Uses the same parse as updateAlbumInfo; a missing or non-numeric count, or a null album,
     * counts as a single video.
     */
    private boolean isEpisode(RecommendAlbum album) {
        boolean episode = false;
        if (album != null) {
            try {
                if (Integer.parseInt(album.videoCount) > 1) {
                    episode = true;
                }
            } catch (Exception e) {
                episode = false;
            }
        }

        return episode;
    }

    /**
     * Showing a layer also swaps the search and user icons to the vc_ drawables, and hiding it
     * restores the ic_ drawables; contentType matters only for the exception layer.
     */
    private void showLayer(boolean show, int layerType, int contentType) {
        if (show) {
            mLayer.setVisibility(View.VISIBLE);
            mLayer.showOneLayer(layerType);

            if (layerType == LAYER_EXCEPTION) {
                mExceptionTip.setContentType(contentType);
            }

            mSearchIcon.setImageResource(R.drawable.vc_search_btn);
            mUserIcon.setImageResource(R.drawable.vc_admin);
        } else {
            mLayer.setVisibility(View.GONE);
            mSearchIcon.setImageResource(R.drawable.ic_search);
            mUserIcon.setImageResource(R.drawable.ic_mine);
        }
    }

    private void sendClickUT(String eventName, RecommendAlbum album, int position) {
        if (album != null) {
            // Positions arrive 1-based from the callers; the album is wrapped with an empty second
            // argument.
            UTAlbum utAlbum = new UTAlbum(album, "");
            utAlbum.setClickEvent(eventName);
            utAlbum.setPosition(position);
            UTUtils.sendOnAlbumClick(utAlbum);
        }
    }

    private void sendHeadSlideUT(int position) {
        Properties prop = new Properties();
        // Sends the 1-based carousel position as a string under "page_size".
        prop.put("page_size", position + "");
        UTUtils.sendCommentUt("mtrace_slide_rec", prop);
    }

    private void sendChangeTabUT(int position) {
        if (mRecommendPagerAdapter != null) {
            String id = "";
            // Index 0 is the synthetic first tab, reported under the same channel id used in
            // requestRecommend; other tabs report their category id. An empty id, or a null
            // category, sends nothing.
            if (position == 0) {
                id = "10000";
            } else {
                RecommendCategory category = mRecommendPagerAdapter.getCategory(position);
                if (category != null) {
                    id = category.id;
                }
            }

            if (!TextUtils.isEmpty(id)) {
                Properties prop = new Properties();
                prop.put("tab_id", id);
                UTUtils.sendCommentUt("mtrace_slide_tab", prop);
            }
        }
    }
}
