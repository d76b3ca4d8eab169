/*
 * Supplies the pager's tabs from a RecommendReqResult, one tab per category. Position 0 is an
 * AppTabFragment, the next getRecommendCount() positions are TabRecommendFragment tabs holding the
 * recommended albums, and each later position is a TabFragment filled with that category's hot
 * words. Each created fragment is registered with the ViewPagerForScrollView for its position.
 * Setting a new result notifies the pager so it reads the count and titles again.
 */
package com.taobao.motou.search;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.taobao.motou.common.widget.ViewPagerForScrollView;
import com.taobao.motou.recommend.TabRecommendFragment;
import com.taobao.motou.recommend.result.RecommendReqResult;
import com.taobao.motou.search.history.HotWord;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.share.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Null until setHotSearchResult is called; while it is null the pager has no pages and titles
     * are empty.
     */
    private RecommendReqResult mResult;
    /**
     * Passed only to hot-word tabs, when getItem creates them.
     */
    private OnSearchListener mListener;
    private ViewPagerForScrollView mViewPager;

    public TabFragmentPagerAdapter(FragmentManager pFragmentManager, ViewPagerForScrollView viewPager) {
        super(pFragmentManager);
        mViewPager = viewPager;
    }

    public void setHotSearchResult(RecommendReqResult pResult) {
        mResult = pResult;
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are the category names; positions outside the category list get an empty title.
        return isValidatePosition(position) ? mResult.getCategories().get(position) : "";
    }

    @Override
    public Fragment getItem(int pPosition) {
        // Every branch stores its fragment here, so AppTabFragment and TabRecommendFragment are
        // subtypes of TabFragment.
        TabFragment fragment = null;
        if (pPosition == 0) {
            fragment = new AppTabFragment();
        } else if (isRecommend(pPosition)) {
            //推荐的Tab
            fragment = new TabRecommendFragment();
            ((TabRecommendFragment) fragment).setRecommend(mResult.getRecommendAlbums());
        } else {
            fragment = TabFragment.newInstance();
            fragment.setHotWords(getHotWord(pPosition));
            fragment.setOnSearchListener(mListener);
        }

        // Registers the new fragment with the pager under this position before returning it.
        mViewPager.setObjectForPosition(fragment, pPosition);
        return fragment;
    }

    @Override
    public int getCount() {
        return mResult != null ? ListUtil.getListCount(mResult.getCategories()) : 0;
    }

    public void setOnSearchListener(OnSearchListener pListener) {
        mListener = pListener;
    }

    /**
     * An out-of-range position gives an empty list; otherwise the list comes from the result for
     * the category title at that position.
     */
    private List<HotWord> getHotWord(int pos) {
        List<HotWord> result = new ArrayList<>();
        if (isValidatePosition(pos)) {
            String category = mResult.getCategories().get(pos);
            result = mResult.getHotWords(category);
        }
        return result;
    }

    private boolean isValidatePosition(int pos) {
        return mResult != null && !ListUtil.isEmpty(mResult.getCategories()) && pos >= 0
                && pos < ListUtil.getListCount(mResult.getCategories());
    }

    /**
     * Position 0 holds the app list tab, so recommendation tabs start at 1; with a recommend count
     * of 2, positions 1 and 2 are recommendation tabs and position 3 onward are hot-word tabs.
     */
    public boolean isRecommend(int pos) {
        // 需要加上应用列表 所以+1
        return pos > 0 && pos <= mResult.getRecommendCount();
    }
}
