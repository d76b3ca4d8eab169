/*
 * ViewPager that remembers which TabRecommendFragment sits at each position and points the shared
 * RecommendPresenter at the page in use. The adapter reports each native fragment through
 * setFragment as it creates it. If that fragment is on the selected tab, the presenter gets its
 * category and the fragment as its view. setCurrentItem repeats this for the target page and then
 * asks the fragment to request data. setTabLayout must be called before the first setFragment,
 * because setFragment reads the selected tab position.
 */
package com.taobao.motou.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.taobao.motou.common.fragment.TabRecommendFragment;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecomViewPager extends ViewPager {

    private TabLayout mTabLayout;
    private boolean mHasSelected = false;
    /**
     * Position to fragment map, filled only by setFragment. Re-creating a page overwrites the
     * earlier entry for that position.
     */
    private Map<Integer, TabRecommendFragment> mPosToFragment = new LinkedHashMap<>();

    public RecomViewPager( @NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabLayout(TabLayout tabLayout) {
        mTabLayout = tabLayout;
    }

    public void setFragment(int pos, TabRecommendFragment fragment) {
        mPosToFragment.put(pos, fragment);
        // Only the fragment on the currently selected tab is bound to the presenter here.
        // Fragments for other positions are just recorded.
        if (!mHasSelected && pos == mTabLayout.getSelectedTabPosition()) {
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof TabRecommendPagerAdapter) {
                RecommendCategory category = ((TabRecommendPagerAdapter) adapter).getCategory(pos);
                if (category != null) {
                    RecommendPresenter.getInstance().setCategory(category.id);
                }
            }
            RecommendPresenter.getInstance().registerRecommendView(fragment);
        }
    }

    @Override
    public void setCurrentItem(int position) {
        super.setCurrentItem(position);
        // 当切换时，需要重新设置一下presenter的会调
        TabRecommendFragment fragment = mPosToFragment.get(position);
        // Positions never reported through setFragment are skipped, so no registration or request
        // happens for them.
        if (fragment != null) {
            RecommendPresenter.getInstance().registerRecommendView(fragment);
            PagerAdapter adapter = getAdapter();
            if (adapter instanceof TabRecommendPagerAdapter) {
                // getCategory returns null for position 0, so switching to the first page leaves
                // the presenter's category as it was.
                RecommendCategory category = ((TabRecommendPagerAdapter) adapter).getCategory(position);
                if (category != null) {
                    RecommendPresenter.getInstance().setCategory(category.id);
                }
            }
            fragment.request();
        }
    }
}
