/*
 * Shows a list of LocalPhoto in a ViewPager through an inner adapter and relays the pager's events
 * to listeners added from outside. The mChangingByCode flag is raised around the fragment's own
 * data and position changes, so the inner listener drops the callbacks those calls fire before
 * they return. The pager exists only between onCreateView and onDestroyView: setCurrentItem and
 * getCurrentItem check for it, while setData goes straight to the adapter, which lives as long as
 * the fragment.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhoto;
import com.taobao.motou.share.util.ImageUtils;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Full-size photos of one folder in a swipe pager. Added page listeners hear only the user's
 * swipes, not the page changes made by setData, setCurrentItem or hidden.
 */
public class LocalCastPhotoFragment extends BaseFragment {
    private ViewPager mPager;
    /**
     * Created with the fragment, so setData works before the view exists; the pager shows the held
     * list once onCreateView attaches it.
     */
    private final PhotoPagerAdapter mAdapter = new PhotoPagerAdapter();
    /**
     * A copy-on-write list lets a listener be added while events are being relayed, with no
     * concurrent modification error; the same listener added twice is called twice.
     */
    private final List<ViewPager.OnPageChangeListener> mPageListeners = new CopyOnWriteArrayList<>();
    /**
     * True only while setData or setCurrentItem runs, so it filters only the callbacks the pager
     * makes synchronously inside those calls.
     */
    private boolean mChangingByCode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cast_photo, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.photo_pager);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(mPageChangeListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unhooks the relay from the pager being torn down; a recreated view adds it again in
        // onCreateView.
        mPager.removeOnPageChangeListener(mPageChangeListener);
        // Nulled so setCurrentItem becomes a no-op and getCurrentItem returns 0 until the view is
        // recreated.
        mPager = null;
    }

    public void setData(List<LocalPhoto> photos) {
        mChangingByCode = true;
        mAdapter.setData(photos);
        mChangingByCode = false;
    }

    public void setCurrentItem(int pos) {
        if (null == mPager) {
            return;
        }
        mChangingByCode = true;
        // Jumping without animation makes the page callbacks arrive inside the flagged window
        // rather than during a later scroll.
        mPager.setCurrentItem(pos, false);
        mChangingByCode = false;
    }

    public int getCurrentItem() {
        return null != mPager ? mPager.getCurrentItem() : 0;
    }

    public void addViewpagerChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListeners.add(listener);
    }

    /**
     * Called when the photo layer is left: drops the pages and their images.
     */
    public void hidden() {
        // Goes through setData, so the page changes caused by emptying the pager are not relayed.
        setData(null);
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!mChangingByCode) {
                for (ViewPager.OnPageChangeListener l : mPageListeners) {
                    l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!mChangingByCode) {
                for (ViewPager.OnPageChangeListener l : mPageListeners) {
                    l.onPageSelected(position);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (!mChangingByCode) {
                for (ViewPager.OnPageChangeListener l : mPageListeners) {
                    l.onPageScrollStateChanged(state);
                }
            }
        }
    };

    private class PhotoPagerAdapter extends PagerAdapter {
        private final List<LocalPhoto> mPhotos = new ArrayList<>();

        void setData(List<LocalPhoto> photos) {
            mPhotos.clear();
            if (null != photos) {
                mPhotos.addAll(photos);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Pages are rebuilt whenever the data changes, since a new folder reuses the positions.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every live page,
            // so no image from the old list stays on screen.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The view is added before loading starts, so the page fills the pager even while the
            // image is still loading.
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LocalPhoto photo = mPhotos.get(position);
            // A null photo or path leaves the page blank, without even the placeholder.
            if (null != photo && null != photo.getPath()) {
                // DiskCacheStrategy.NONE keeps no disk copy, so each new page decodes the file
                // again.
                ImageUtils.loadImage(ImageUtils.with(container.getContext()), image, new File(photo.getPath()), R.drawable.poster_default_h,
                        null, false, true, DiskCacheStrategy.NONE);
            }
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page view is its own key object, which is also why isViewFromObject compares by
            // identity.
            container.removeView((View) object);
        }
    }
}
