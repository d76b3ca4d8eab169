/*
 * Pages groups of login icons through a ViewPager and keeps a row of dot indicators in step with
 * the scroll position. A package-private SNSBuilder collects the pager, dot container, groups,
 * listeners and page/SPM names. The private constructor registers the adapter as the pager's
 * page-change listener and draws the first dot set at position 0. Each page is inflated from one
 * layout whose views are found by index-based ids. Every icon click goes either to the OAuth
 * listener with a resolved platform or, by login type string, to the account, fingerprint or SMS
 * listener. The shared field current records the highlighted dot and is read by getSelectedItem.
 */
package com.youku.usercenter.passport.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.utils.ResourceUtil;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.listener.PassportOauthOnClickListener;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;

import java.util.List;

public class SNSAdatper extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public static final String TAG_INDICATOR = "tag_indicator";
    /**
     * Called when a clicked icon's login type is "account" and the OAuth branch did not take the
     * click; set from the builder or the setter.
     */
    private View.OnClickListener mGoAccountListener;

    /**
     * Called for the "finger" login type; only the setter assigns it, the builder has no matching
     * field.
     */
    private View.OnClickListener mGoFingerPrintListener;

    /**
     * Receives clicks whose login type MiscUtil.getPlatform resolves to a non-null SNSPlatform;
     * while it is null, every click falls through to the type-string branches.
     */
    private PassportOauthOnClickListener mOauthListener;
    private View.OnClickListener mGoSMSListener;

    public void setOauthListener(PassportOauthOnClickListener mOauthListener) {
        this.mOauthListener = mOauthListener;
    }

    public void setGoAccountListener(View.OnClickListener mGoAccountListener) {
        this.mGoAccountListener = mGoAccountListener;
    }

    public void setGoFingerPrintListener(View.OnClickListener mGoFingerPrintListener) {
        this.mGoFingerPrintListener = mGoFingerPrintListener;
    }

    public void setGoSMSListener(View.OnClickListener mGoSMSListener) {
        this.mGoSMSListener = mGoSMSListener;
    }

    /**
     * Collects the adapter's inputs; its constructor and setters are package-private, so only code
     * in this package can build an adapter. viewPager must be set before build(), because the
     * constructor reads its context.
     */
    public static class SNSBuilder{
        private ViewPager mViewPager;
        private LinearLayout mIndicator;
        private int mIndicatorSize;
        private List<SNSLoginGroup> mItems;
        private PassportOauthOnClickListener mOauthListener;
        private View.OnClickListener mAccountListener;
        private String mPageName, mPageSPM;
        SNSBuilder(){}

        SNSBuilder viewPager(ViewPager pager){
            mViewPager = pager;
            return this;
        }

        SNSBuilder indicator(LinearLayout l){
            mIndicator = l;
            return this;
        }

        SNSBuilder indicatorSize(int indicatorSize){
            mIndicatorSize = indicatorSize;
            return this;
        }

        SNSBuilder list(List<SNSLoginGroup> items){
            mItems = items;
            return this;
        }

        SNSBuilder oauthListener(PassportOauthOnClickListener listener){
            mOauthListener = listener;
            return this;
        }

        SNSBuilder goAccountListener(View.OnClickListener listener){
            mAccountListener = listener;
            return this;
        }
        SNSBuilder pageName(String pageName){
            this.mPageName = pageName;
            return this;
        }

        SNSBuilder pageSPM(String pageSPM){
            this.mPageSPM = pageSPM;
            return this;
        }

        /**
         * Each call creates a new adapter that adds itself as one more page-change listener on the
         * same pager.
         */
        SNSAdatper build(){
            return new SNSAdatper(this);
        }
    }

    private Context mContext;
    /**
     * These defaults are overwritten in the constructor by the builder's values, even when the
     * builder's values are null.
     */
    private String pageName = "page_passportlogin_phone";
    private String pageSPM ="a2h21.12872889";

    private ViewPager mPager;
    private LinearLayout mIndicatorContainer;

    private List<SNSLoginGroup> mItems;

    /**
     * Dot diameter in dp, converted through dpToPixel both for the oval drawables and for each
     * dot's layout size.
     */
    int pointSize = 6;


    /**
     * Two shared drawables reused by every dot; the highlighted dot changes by swapping which one
     * a view shows.
     */
    private ShapeDrawable mSelectedDraw, mUnSelectedDraw;

    /**
     * mContext, mItems and both drawables must be assigned before setIndicator(0), which reads
     * getCount() and the drawables to build the first dots.
     */
    private SNSAdatper(SNSBuilder builder){
        mContext = builder.mViewPager.getContext();
        mPager = builder.mViewPager;
        mPager.addOnPageChangeListener(this);

        pageName = builder.mPageName;
        pageSPM = builder.mPageSPM;

        mIndicatorContainer = builder.mIndicator;

        mItems = builder.mItems;

        mOauthListener = builder.mOauthListener;

        mGoAccountListener = builder.mAccountListener;

        mUnSelectedDraw = newOne((int)dpToPixel(mContext, pointSize), ContextCompat.getColor(mContext, R.color.passport_color_indicator_inactive));
        mSelectedDraw = newOne((int)dpToPixel(mContext, pointSize), ContextCompat.getColor(mContext, R.color.passport_color_indicator_active));
        setIndicator(0);
    }

    /**
     * Returns the group whose dot is highlighted, using current as last set by setIndicator.
     */
    SNSLoginGroup getSelectedItem(){
        return mItems == null ? null : mItems.get(current);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page uses the same layout. Only the slots up to the group's size are filled, and
        // their containers are made visible below.
        LinearLayout itemLayout = (LinearLayout) View.inflate(mContext,R.layout.passport_selector_item,null);
        final SNSLoginGroup item = mItems.get(position);
        if (item != null && item.size() > 0) {
            ImageView oauthImageViews[] = new ImageView[item.size()];
            TextView oauthTextViews[] = new TextView[item.size()];
            for (int i = 0; i < item.size(); i++) {
                // Ids are looked up by names built from the slot index; e.g. slot 2 uses
                // aliuser_oauth_image2, aliuser_oauth_2 and aliuser_oauth_2_layout. A missing id
                // leaves that entry null, and the view is skipped.
                oauthImageViews[i] = (ImageView) itemLayout.findViewById(ResourceUtil.getViewId("aliuser_oauth_image" + i));
                oauthTextViews[i] = (TextView) itemLayout.findViewById(ResourceUtil.getViewId("aliuser_oauth_" + i));
                final SNSLoginItem subItem = item.getItem(i);
                // An icon is wired only when its resource id is not the -1 default. A
                // contentDescriptionId of 0 or less sets no description.
                if (oauthImageViews[i] != null && subItem != null && subItem.getIconRes() != -1) {
                    if (subItem.contentDescriptionId>0) {
                        oauthImageViews[i].setContentDescription(container.getResources().getString(subItem.contentDescriptionId));
                    }
                    oauthImageViews[i].setImageResource(subItem.getIconRes());
                    oauthImageViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The type is read when the click happens, so a later setLoginType on
                            // the item changes where that click goes.
                            String type = subItem.getLoginType();
                            SNSPlatform platform = MiscUtil.getPlatform(subItem.getLoginType());
                            // A resolved platform with an OAuth listener wins. Otherwise the type
                            // string picks account, finger or sms, and any other type does
                            // nothing. E.g. if getPlatform returns null for "sms", the click
                            // reaches mGoSMSListener.
                            if (mOauthListener != null && platform != null) {
                                mOauthListener.onClick(v, platform);
                            }else if ("account".equals(type)){
                                if (mGoAccountListener != null)
                                    mGoAccountListener.onClick(v);
                            }else if ("finger".equals(type)){
                                if (mGoFingerPrintListener != null){
                                    mGoFingerPrintListener.onClick(v);
                                }
                            }else if ("sms".equals(type)){
                                if (mGoSMSListener != null){
                                    mGoSMSListener.onClick(v);
                                }
                            }
                        }
                    });
                }
                // A caption is shown only for non-empty text; every SNSLoginItem factory passes
                // "", so those icons show no caption unless setIconText is called.
                if(oauthTextViews[i] != null && !TextUtils.isEmpty(subItem.getIconText())) {
                    oauthTextViews[i].setText(subItem.getIconText());
                    oauthTextViews[i].setVisibility(View.VISIBLE);
                }
                View layout = itemLayout.findViewById(ResourceUtil.getViewId("aliuser_oauth_" + i+"_layout"));
                if(layout != null) {
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The view is added here and also returned as the page key that isViewFromObject compares.
        container.addView(itemLayout);
        return itemLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count also sets the dot count; it is 0 with no list, which makes onPageScrolled
        // return early.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Index of the highlighted dot and the selected group; starts at 0 and only setIndicator
     * changes it.
     */
    private int current;

    /**
     * Runs on every scroll callback, so the dots follow the scroll. The exposure block below runs
     * only when position 1 is reported after a different position, once per page visit.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (getCount() == 0){
            return;
        }
        // Saved before setIndicator overwrites current, so the check below can tell a move onto
        // page 1 from repeated callbacks already on it.
        int previous = current;
        setIndicator(position);
        // 切换的是第二个,开始统计
        if (position == 1 && previous != 1) {
            // Any Throwable from the statistics block, such as a group whose item list is null, is
            // caught and printed, so reporting does not stop the scroll callback.
            try {
                if (mItems != null && mItems.size() > 1) {
                    SNSLoginGroup ele = mItems.get(1);
                    if (ele != null) {
                        List<SNSLoginItem> elements = ele.getLoginItems();
                        for (SNSLoginItem element : elements) {
                            // Each item of the second group is reported with an SPM built as
                            // pageSPM + "." + spmType + ".1"; e.g. spmType "sms" gives pageSPM
                            // followed by ".sms.1".
                            Statistics.UIShown(pageName, element.getSpmType(), pageSPM+"."+element.getSpmType()+".1");
                        }
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Dots are detected by their tag and recreated whenever their count differs from getCount().
     * Every child of the container is cast to ImageView.
     */
    private void setIndicator(int position) {
        // Dots are rebuilt when no tagged dot exists or the child count differs from getCount().
        // E.g. going from 3 groups to 2 gives 3 != 2, so all children are removed and 2 new dots
        // are inflated.
        if (mIndicatorContainer != null && (mIndicatorContainer.findViewWithTag(TAG_INDICATOR) == null
                || mIndicatorContainer.getChildCount() != getCount())) {
            mIndicatorContainer.removeAllViews();
            for (int index = 0; index < getCount(); index ++) {
                ImageView imageView = (ImageView) View.inflate(mContext, R.layout.passport_indicator_item, null);
                if (index == position) {
                    imageView.setImageDrawable(mSelectedDraw);
                } else {
                    imageView.setImageDrawable(mUnSelectedDraw);
                }
                imageView.setTag(TAG_INDICATOR);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) dpToPixel(mContext, pointSize), (int) dpToPixel(mContext, pointSize));
                // The left margin is in raw pixels and is not converted from dp like the dot size.
                lp.leftMargin = 10;
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);
                mIndicatorContainer.addView(imageView);
            }
        }
        // The old dot is cleared before the new one is set, so when position equals current that
        // dot still ends highlighted. getChildAt returns null for an out-of-range index, so that
        // step is skipped.
        final ImageView oldIndex = (ImageView) mIndicatorContainer.getChildAt(current);
        final ImageView newIndex = (ImageView) mIndicatorContainer.getChildAt(position);
        if (oldIndex != null) {
            oldIndex.setImageDrawable(mUnSelectedDraw);
        }
        if (newIndex != null) {
            newIndex.setImageDrawable(mSelectedDraw);
        }
        current = position;
    }

    /**
     * Fades to alpha over 120 ms. API 14+ uses the view animator. API 12–13 uses an ObjectAnimator
     * that runs from 0 to 1 when alpha is 1, and otherwise from alpha down to 0. Older levels set
     * the alpha at once.
     */
    private void animate(float alpha, ImageView imageView){
        if (Build.VERSION.SDK_INT >= 14){
            imageView.animate().alpha(alpha).setDuration(120).start();
        }else if (Build.VERSION.SDK_INT >= 12){
            ObjectAnimator.ofFloat(imageView, "alpha", alpha == 1f ? 0f : alpha, alpha == 1f ? alpha : 0f)
                    .setDuration(120).start();
        }else {
            setAlpha(alpha, imageView);
        }
    }

    /**
     * API 11+ takes a 0–1 float; older levels use the int overload, e.g. 0.5 becomes 127.
     */
    private void setAlpha(float alpha, ImageView imageView){
        if (Build.VERSION.SDK_INT >= 11){
            imageView.setAlpha(alpha);
        }else {
            imageView.setAlpha((int)(alpha * 255));
        }
    }

    /**
     * Scales dp by densityDpi/160, e.g. 6 dp at 480 dpi is 18.0 px; callers cut the result to int.
     */
    public static float dpToPixel(Context context, float dp){
        Resources r = context.getResources();
        int density = r.getDisplayMetrics().densityDpi;
        return (density / 160f) * dp;
    }

    /**
     * The dp argument is used directly as the intrinsic pixel width and height; the constructor
     * passes a value already converted by dpToPixel.
     */
    public static ShapeDrawable newOne(int dp, int color) {
        ShapeDrawable shapeDrawable;
        shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.setIntrinsicWidth(dp);
        shapeDrawable.setIntrinsicHeight(dp);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }
}
