package com.taobao.motou.common.miracast;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;

/**
 * The mirroring page's endless carousel of how-to pages: every position shows one of the real
 * pages, position % page count, so the pager can scroll on in either direction.
 */
public class MiracastDescAdapter extends PagerAdapter {
    private static final int[] IMAGES = {R.drawable.miracast_desc_1, R.drawable.miracast_desc_2};
    private static final int[] TEXTS = {R.string.miracast_desc_1, R.string.miracast_desc_2};

    private final LayoutInflater mInflater;

    public MiracastDescAdapter(Activity activity) {
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    /**
     * @return the real page shown at this position
     */
    public int getRealPosition(int position) {
        return position % IMAGES.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int real = getRealPosition(position);
        View page = mInflater.inflate(R.layout.miracast_desc_page, container, false);
        ((ImageView) page.findViewById(R.id.miracast_desc_image)).setImageResource(IMAGES[real]);
        ((TextView) page.findViewById(R.id.miracast_desc_text)).setText(TEXTS[real]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
