/*
 * Shows search history and hot-word categories as tabs kept in step with a view pager.
 * onViewCreated binds the history view to a HotSearchPresenter, wires the tabs and pager, and then
 * requests hot words. The presenter reports back through onHotSearchSuccess or onHotSearchFail. On
 * success, each category becomes a tab, the result goes to the pager adapter and the default hot
 * word goes to the parent's listener. On failure, an empty or error layer appears, with a retry
 * button when the device has connectivity. setOnSearchListener uses the history view and adapter
 * bound in onViewCreated, so it must be called after that.
 */
package com.taobao.motou.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.widget.EmptyResultView;
import com.taobao.motou.common.widget.ViewPagerForScrollView;
import com.taobao.motou.recommend.result.RecommendReqResult;
import com.taobao.motou.search.history.HotWord;
import com.taobao.motou.search.history.SearchHistoryView;
import com.taobao.motou.search.listener.OnHotWordListener;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.search.presenter.HotSearchPresenter;
import com.taobao.motou.search.presenter.SearchPresenter;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

import java.util.List;

public class SearchHistoryFragment extends BaseFragment implements IHotSearch {
    private final String TAG = "SearchHistoryFragment";

    /**
     * Indexes in the empty_container LayerLayout: 0 shows the waiting layer and 1 shows the empty
     * or error tip.
     */
    private static final int LAYER_WAITING = 0;
    private static final int LAYER_EMTPY = 1;

    private OnHotWordListener mOnHotWordListener;
    private SearchHistoryView mSearchHistoryView;
    private EmptyResultView mEmptyContentTip;
    private TextView mClearHistory;
    private LayerLayout mLayers;
    private TabLayout mTabLayout;
    private TabFragmentPagerAdapter mPageAdapter;
    private ViewPagerForScrollView mViewPager;

    private HotSearchPresenter mPresenter;
    private SearchPresenter mSearchPresenter;
    private RecommendReqResult mSearchResult;

    private String tag() {
        return LogEx.tag(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the container only supplies layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_search_history, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View contentView,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        mSearchHistoryView = (SearchHistoryView) view().findViewById(R.id.search_history_view);
        mTabLayout = (TabLayout) view().findViewById(R.id.hot_words);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mPresenter = new HotSearchPresenter(this);

        // A zero-height indicator hides the underline, so updateTabItem's text styling is the only
        // mark of the selected tab.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mSearchHistoryView.setHistoryList(mPresenter.getAllHistory());
        mSearchHistoryView.setSearchPresenter(mPresenter);

        initViews();

        // Requested last, after every view is bound. This is paired with
        // cancelHotWords in onDestroyView.
        mPresenter.requestHotWords();
    }

    private void initViews() {
        mLayers = (LayerLayout) view().findViewById(R.id.empty_container);
        mClearHistory = (TextView) view().findViewById(R.id.clear_all_history);
        mEmptyContentTip = (EmptyResultView) view().findViewById(R.id.empty_content);
        mViewPager = (ViewPagerForScrollView) view().findViewById(R.id.viewpager);

        mPageAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager(), mViewPager);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.resetHeight(0);
        // The superclass switches the pager to the tab. The tab is then restyled, and the pager's
        // height and current item are set for that position.
        mTabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                updateTabItem(tab, true);
                int position = tab.getPosition();
                mViewPager.resetHeight(position);
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabItem(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Swiping the pager selects the matching tab; together with the tab listener, this keeps
        // tabs and pages in step in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter clears the stored history and the history view's children are
                // removed.
                mPresenter.clearHistory();
                mSearchHistoryView.removeAllViews();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending hot-word requests are cancelled before mPresenter is nulled. Late callbacks
        // check mLayers and mTabLayout for null before touching views.
        mPresenter.cancelHotWords();
        mTabLayout = null;
        mSearchPresenter = null;
        mSearchHistoryView = null;
        mLayers = null;
        mOnHotWordListener = null;
        mEmptyContentTip = null;
        mPresenter = null;
    }

    /**
     * Requires onViewCreated to have run, since mSearchHistoryView and mPageAdapter are bound
     * there.
     */
    public void setOnSearchListener(OnSearchListener listener) {
        mSearchHistoryView.setOnSearchListener(listener);
        mPageAdapter.setOnSearchListener(listener);
    }

    public void setSearchPresenter(SearchPresenter presenter) {
        mSearchPresenter = presenter;
    }

    /**
     * Tabs without a custom view are left alone. Sizes come from dimension resources in pixels, so
     * COMPLEX_UNIT_PX applies them without scaling them again.
     */
    private void updateTabItem(TabLayout.Tab tab, boolean selected) {
        if (tab.getCustomView() == null) {
            return;
        }

        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tab_title);
        int color;
        int textSize;
        Typeface typeface;
        if (selected) {
            color = ResUtils.getColor(R.color.black);
            textSize = ResUtils.getDimensionPixelSize(R.dimen.sketch_34sp);
            typeface = Typeface.DEFAULT_BOLD;
        } else {
            color = ResUtils.getColor(R.color.black_opt_80);
            textSize = ResUtils.getDimensionPixelSize(R.dimen.sketch_32sp);
            typeface = Typeface.DEFAULT;
        }

        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(typeface);

    }

    public void setOnHotWordListener(OnHotWordListener listener) {
        mOnHotWordListener = listener;
    }

    @Override
    public void onHotSearchSuccess(RecommendReqResult result) {
        // The result is kept so printHotWord can log it afterwards.
        mSearchResult = result;
        if (mLayers != null) {
            mLayers.setVisibility(View.GONE);
        }

        if (mSearchResult != null) {
            if (mTabLayout != null) {

                // One tab per category, in order, each titled through the tab_title view of the
                // hot_search_tab_item layout.
                List<String> categories = mSearchResult.getCategories();
                for (String category : categories) {
                    TabLayout.Tab newTab = mTabLayout.newTab();
                    newTab.setCustomView(R.layout.hot_search_tab_item);
                    if (newTab.getCustomView() != null) {
                        TextView titleView = (TextView) newTab.getCustomView().findViewById(R.id.tab_title);
                        titleView.setText(category);
                    }

                    mTabLayout.addTab(newTab);
                }

                // The default hot word goes to the parent, which uses it as the input hint.
                if (mOnHotWordListener != null) {
                    mOnHotWordListener.onCallback(mSearchResult.getDefaultHotWord());
                }
                mPageAdapter.setHotSearchResult(mSearchResult);
                // Example: with categories [a, b, c], the pager opens on page 1 and the
                // page-change listener selects tab b. With a single category it stays on page 0.
                if (ListUtil.getListCount(categories) > 1) {
                    mViewPager.setCurrentItem(1);
                }
                if (ListUtil.isEmpty(categories)) {
                    LogEx.e(TAG, "hot search:category is null!");
                }
            }
        } else {
            LogEx.e(TAG, "hot search result is null!");
        }

        printHotWord();
    }

    @Override
    public void onHotSearchFail() {
        LogEx.e(TAG, "fail to load hot-words!");
        if (mLayers != null && mEmptyContentTip != null) {
            mLayers.setVisibility(View.VISIBLE);
            if (ConnectivityMgr.getInst().haveConnectivty()) {
                mEmptyContentTip.setContentType(2);
                mEmptyContentTip.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the waiting layer and requests the hot words again.
                        mLayers.showOneLayer(LAYER_WAITING);
                        mPresenter.requestHotWords();
                    }
                });
            } else {
                mEmptyContentTip.setContentType(1);
            }
            mLayers.showOneLayer(LAYER_EMTPY);
        } else {
            LogEx.e(TAG, "layer or emptyview is null!");
        }

    }

    /**
     * Logs each category followed by its hot words, one per line. A category with no words gets a
     * warning and is skipped.
     */
    private void printHotWord() {
        if (mSearchResult == null) {
            return;
        }
        if (ListUtil.isEmpty(mSearchResult.getCategories())) {
            LogEx.e(TAG, "no category!");
            return;
        }
        for (String category : mSearchResult.getCategories()) {
            List<HotWord> hotWords = mSearchResult.getHotWords(category);
            if (ListUtil.isEmpty(hotWords)) {
                LogEx.w(TAG, category + " do not contains hot-word!");
                continue;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(category);
            for (HotWord hotWord : hotWords) {
                sb.append("\n");
                sb.append(hotWord.toString());
            }
            LogEx.w(TAG, sb.toString());
        }
    }
}
