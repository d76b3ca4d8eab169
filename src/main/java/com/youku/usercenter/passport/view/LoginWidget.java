/*
 * A FrameLayout that inflates a ViewPager with a page indicator and fills the pager with pages of
 * social login items. buildData always makes one group from the top items and, when more items are
 * given, a second group, showing the indicator only in that case. The groups, page name and SPM go
 * to the SNSAdatper builder, and the result becomes the pager adapter. The listener setters only
 * forward to that adapter and do nothing before buildData has created it, so they must be called
 * after buildData.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youku.usercenter.passport.listener.PassportOauthOnClickListener;
import com.youku.usercenter.passport.login.R;

import java.util.ArrayList;
import java.util.List;

public class LoginWidget extends FrameLayout {

    private ViewPager mViewPager;
    private LinearLayout mIndicator;

    public static final String GO_FINGER = "finger";
    public static final String GO_SMS = "sms";
    public static final String GO_ACCOUNT = "account";

    private SNSAdatper mAdatper;

    public LoginWidget(Context context) {
        super(context);
        init(context,null);
    }

    public LoginWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * attrs is accepted but not read; the layout is inflated straight into this view.
     */
    private void init(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.passport_login_group, this);
        mViewPager = (ViewPager) findViewById(R.id.passport_viewpager);
        mIndicator = (LinearLayout) findViewById(R.id.passport_indicator);
    }

    public void buildData(List<SNSLoginItem> itemsTop, List<SNSLoginItem> itemsMore, String pageName, String pageSPM){

        List<SNSLoginGroup> list = new ArrayList<>();
        SNSLoginGroup group = new SNSLoginGroup();
        group.setLoginItems(itemsTop);
        list.add(group);
        // A null itemsMore gives a single page with the indicator hidden; an empty but non-null
        // list still adds a second page.
        if (itemsMore != null){
            SNSLoginGroup moreGroup = new SNSLoginGroup();
            moreGroup.setLoginItems(itemsMore);
            list.add(moreGroup);
            mIndicator.setVisibility(VISIBLE);
        }else{
            mIndicator.setVisibility(GONE);
        }

        // Without a pager the method returns before any adapter exists, so later listener setters
        // have no effect.
        if (mViewPager == null){
            return;
        }

        mAdatper = new SNSAdatper.SNSBuilder()
                            .viewPager(mViewPager)
                            .indicator(mIndicator)
                            .list(list)
                            .pageName(pageName)
                            .pageSPM(pageSPM)
                            .build();
        // Each buildData call builds a new adapter, so listeners set on the previous one must be
        // set again.
        mViewPager.setAdapter(mAdatper);

    }

    public void setOauthListener(PassportOauthOnClickListener listener){
        if (mAdatper != null){
            mAdatper.setOauthListener(listener);
        }
    }

    public void setGoAccountListener(OnClickListener listener){
        if (mAdatper != null){
            mAdatper.setGoAccountListener(listener);
        }
    }

    public void setGoFingerPrintListener(OnClickListener listener){
        if (mAdatper != null){
            mAdatper.setGoFingerPrintListener(listener);
        }
    }

    public void setGoSMSListener(OnClickListener listener){
        if (mAdatper != null){
            mAdatper.setGoSMSListener(listener);
        }
    }
}
