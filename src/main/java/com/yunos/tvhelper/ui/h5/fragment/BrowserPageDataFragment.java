/*
 * Hosts two child pages, a collection list and a browsing history list, in a pager whose current
 * page follows a radio group in the title bar. A title button toggles edit mode on the page being
 * shown. The order of the children in a list fixes their positions, and each child is handed this
 * fragment through setParentEditMode. The title flag is the inverse of the child's state: it is
 * true while the button offers Edit and no child is editing. Changing page, or pressing back while
 * a child is editing, resets every child and the title.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.taobao.motou.common.widget.ViewPagerEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.h5.R;

import java.util.ArrayList;
import java.util.List;

public class BrowserPageDataFragment extends BaseEditFragment {
    private ViewPagerEx viewPager;
    /**
     * Position 0 is the collection page and position 1 is the history page; the radio listeners
     * and onPageSelected rely on this order.
     */
    private List<BaseEditFragment> fragments = new ArrayList<>();
    private static final String TAG = "BrowserPageDataFragment";
    private TextView editTV;
    private boolean isTitleShowEdit = true;

    public static BrowserPageDataFragment create() {
        return new BrowserPageDataFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.fragment_browser_page_data, parent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArgumentsEx(false);
        // create() sets no arguments, so the page opens on index 0 unless a caller supplied
        // "index".
        final int index = args.getInt("index", 0);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        final RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.title_radio_group);
        editTV = (TextView) view.findViewById(R.id.edit);
        viewPager = (ViewPagerEx) view.findViewById(R.id.view_pager);
        viewPager.setNoScroll(true);
        //数据收集界面
        fragments.add(H5CollectionFragment.create());
        //历史记录
        fragments.add(BrowserHistoryFragment.create(true));
        for (BaseEditFragment iniFrag : fragments) {
            iniFrag.setParentEditMode(this);
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio group in step with the pager; any position other than 0 checks
                // the history button.
                if (position == 0) {
                    mRadioGroup.check(R.id.radio_collection);
                } else {
                    mRadioGroup.check(R.id.radio_history);
                }
                // Leaving a page ends any edit in progress on every child and resets the title
                // button to Edit.
                for (BaseEditFragment fragment : fragments) {
                    fragment.enterEditMode(false);
                }
                enterEditMode(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_collection) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.radio_history) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        // This is set after both listeners are attached, so a change of page, for example to index
        // 1, reaches onPageSelected and checks radio_history.
        viewPager.setCurrentItem(index);

        editTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the shown child is editing, it stops and the button returns to Edit;
                // otherwise the child starts editing and the button offers Cancel. A null child,
                // from an out-of-range index, makes the tap do nothing.
                BaseEditFragment fragment = getCurrentFragment();
                if (fragment == null) {
                    return;
                }
                if (fragment.isEditMode()) {
                    fragment.enterEditMode(false);
                    enterEditMode(true);
                } else {
                    fragment.enterEditMode(true);
                    enterEditMode(false);
                }
            }
        });
    }

    @Override
    public void enterEditMode(boolean isEdit) {
        // editTV is assigned only in onViewCreated, so calls made before that update just the
        // flag.
        if (editTV != null) {
            editTV.setText(isEdit ? R.string.collection_edit : R.string.collection_cancel);
        }
        isTitleShowEdit = isEdit;
    }

    @Override
    public boolean isEditMode() {
        return isTitleShowEdit;
    }

    public BaseEditFragment getCurrentFragment() {
        // Falls back to page 0 before the pager exists, and returns null when the list has no
        // entry at that index, for example while it is still empty.
        int index = viewPager == null ? 0 : viewPager.getCurrentItem();
        if (fragments.size() <= index) {
            return null;
        }
        return fragments.get(index);
    }

    @Override
    public boolean onBackPressed() {
        //如果编辑状态，返回非编辑状态，否者退出fragment
        if (!isEditMode()) {
            enterEditMode(true);
            for (BaseEditFragment fragment : fragments) {
                fragment.enterEditMode(false);
            }
            return true;
        }
        return false;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
