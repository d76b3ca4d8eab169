/*
 * Supplies one fragment per RecommendCategory. A category whose id is "-1" gets an H5 fragment,
 * and every other category gets a native recommend fragment that is reported to the
 * RecomViewPager. setCategories replaces the list and notifies the pager. getItemPosition returns
 * POSITION_NONE, so all pages are rebuilt after a change, and saveState returns null, so no page
 * state is kept.
 */
package com.taobao.motou.common.widget;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.taobao.motou.common.fragment.TabH5RecommendFragment;
import com.taobao.motou.common.fragment.TabRecommendFragment;
import com.taobao.motou.common.fragment.TabViewPagerFragment;
import com.taobao.motou.common.recommend.mtop.model.RecommendCategory;
import com.taobao.motou.share.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class TabRecommendPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until the first setCategories call, after which it is reused and refilled on each
     * update.
     */
    private List<RecommendCategory> mCagetories;


    private boolean      mSupportH5;
    private RecomViewPager mViewPager;

    public TabRecommendPagerAdapter(FragmentManager fm, RecomViewPager viewPager) {
        super(fm);

        mViewPager = viewPager;
    }


    @Override
    public Fragment getItem(int position) {
        RecommendCategory category = mCagetories.get(position);
        TabViewPagerFragment fragment;
        // H5 pages always get their category and are never reported to the pager, so they never
        // become the presenter's view.
        if (category!= null && "-1".equals(category.id)) {
            fragment = new TabH5RecommendFragment();
            fragment.setCategory(category);
        } else {
            fragment = new TabRecommendFragment();
            // 第0页不设置分类
            if (isValidatePos(position)) {
                fragment.setCategory(category);
            }
            mViewPager.setFragment(position, (TabRecommendFragment) fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return ListUtil.getListCount(mCagetories);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    /**
     * Copies the caller's elements into its own list, so later changes to the caller's list do not
     * alter the pages. A null or empty argument leaves zero pages.
     */
    public void setCategories(List<RecommendCategory> categories) {
        if (mCagetories == null) {
            mCagetories = new ArrayList<>();
        }
        mCagetories.clear();
        if (!ListUtil.isEmpty(categories)) {
            mCagetories.addAll(categories);
        }
        notifyDataSetChanged();
    }

    public RecommendCategory getCategory(int pos) {
        // With three categories, positions 1 and 2 return categories, while 0 and 3 return null.
        return isValidatePos(pos) ? mCagetories.get(pos) : null;
    }

    private boolean isValidatePos(int position) {
        return position >= 1 && position < ListUtil.getListCount(mCagetories);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every existing fragment is reported as gone, which forces the pager to recreate all
        // pages after notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no fragment state is saved.
        return null;
    }

    public void setSupportH5(boolean supportH5) {
    }

}
