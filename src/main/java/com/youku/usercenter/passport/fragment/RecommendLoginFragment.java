/*
 * Builds a login screen that features one recommended third-party sign-in button, chosen by
 * mRecommendType, and offers the other sign-in methods through a LoginWidget. It fills hooks of
 * OneKeyFragment: setWidget wires the buttons and icon rows, doLogo and setMask show the last
 * account's avatar and name, and handleConfiguration resets margins on rotation. The visible
 * button, recommendLogin, getPageName and getPageSpm all read the same mRecommendType value, so
 * the button shown, the action run and the tracking page stay in step.
 */
package com.youku.usercenter.passport.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.utils.ImageUtil;
import com.ali.user.mobile.utils.LoadImageTask;
import com.ali.user.mobile.utils.MD5Util;
import com.ali.user.mobile.utils.ScreenUtil;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.Account;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.view.LoginWidget;
import com.youku.usercenter.passport.view.PassportCircleImageView;
import com.youku.usercenter.passport.view.SNSLoginItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendLoginFragment extends OneKeyFragment {
    /**
     * Bundle value under the "fragment" key when the SMS path starts the login activity, marking
     * this screen as the origin.
     */
    public static final String FROM_Recommend_KEY = "RecommendFragment";

    protected PassportCircleImageView mAvatarView;
    protected View taobaoLL;
    protected View alipayLL;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return getRootView(inflater, container, R.layout.passport_login_recommend_layout);
    }

    @Override
    protected void setWidget() {
        taobaoLL = mRootView.findViewById(R.id.login_taobao_btn);
        alipayLL = mRootView.findViewById(R.id.login_alipay_btn);

        LoginWidget loginWidget = (LoginWidget) mRootView.findViewById(R.id.passport_login_widget);
        // The two icon rows passed to LoginWidget.buildData; the order of the add calls below is
        // the order the icons appear in.
        List<SNSLoginItem> firstList = new ArrayList<SNSLoginItem>();
        List<SNSLoginItem> secondList = new ArrayList<SNSLoginItem>();

        // The recommended platform gets the large button and the other platform goes first in
        // firstList, so each of the two appears once; both click paths call recommendLogin, which
        // repeats this same check.
        if ("taobao".equals(mRecommendType)) {
            firstList.add(new SNSLoginItem(R.drawable.passport_login_dialog_alipay_middle, "",
                    SNSPlatform.PLATFORM_ALIPAY3.getPlatform(), "alipay", R.string.passport_tl_alipay_accessibility));
            taobaoLL.setVisibility(View.VISIBLE);
            alipayLL.setVisibility(View.GONE);
            taobaoLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendLogin();
                }
            });
        } else {
            firstList.add(new SNSLoginItem(R.drawable.passport_login_dialog_taobao_middle, "",
                    SNSPlatform.PLATFORM_TAOBAO.getPlatform(), "taobao", R.string.passport_tl_taobao_accessibility));
            alipayLL.setVisibility(View.VISIBLE);
            taobaoLL.setVisibility(View.GONE);
            alipayLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendLogin();
                }
            });
        }
        firstList.add(SNSLoginItem.createSmsLoginItem());

        // With fingerprint login available firstList becomes SMS, fingerprint, password, and the
        // createWeChatLoginItem entry moves to secondList; otherwise firstList is SMS, password,
        // then that entry.
        if (FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
            firstList.add(SNSLoginItem.createFingerLoginItem());
            firstList.add(SNSLoginItem.createPwdLoginItem());
            secondList.add(SNSLoginItem.createWeChatLoginItem());
        } else {
            firstList.add(SNSLoginItem.createPwdLoginItem());
            firstList.add(SNSLoginItem.createWeChatLoginItem());
        }
        if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
            secondList.add(SNSLoginItem.createQQLoginItem());
        }
        PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        // The createWeiboLoginItem entry needs both the config flag and a theme other than
        // THEME_TUDOU.
        if (PassportManager.getInstance().getConfig().mWeiboLoginSupport
                && !PassportTheme.THEME_TUDOU.equals(theme)) {
            secondList.add(SNSLoginItem.createWeiboLoginItem());
        }

        // If the layout has no widget, the lists built above go unused and none of these listeners
        // are set.
        if (loginWidget != null) {
            loginWidget.buildData(firstList, secondList, getPageName(), getPageSpm());
            loginWidget.setGoAccountListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPwd();
                }
            });
            loginWidget.setGoSMSListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1");
                    // mFrom is passed on so the login activity keeps the original entry point, and
                    // the bundle tells it which screen sent the user.
                    Bundle bundle = new Bundle();
                    bundle.putString("fragment", FROM_Recommend_KEY);
                    PassportManager.getInstance().startLoginActivity(getActivity(), mFrom, bundle);
                }
            });
            loginWidget.setGoFingerPrintListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goFinger();
                }
            });
            // Taps on third-party icons in the widget are routed back to this fragment.
            loginWidget.setOauthListener(this);
        }
    }

    @Override
    protected void doLogo() {
        // The whole lookup is wrapped so any failure only logs and leaves the avatar view as the
        // layout set it.
        try {
            mAvatarView = (PassportCircleImageView) mRootView.findViewById(R.id.passport_youku_avatar);
            if (null != mAvatarView) {
                String lastAvatar = Account.getKeyLastAvatar(PassportManager.getInstance().getContext());
                // The avatar appears only when a last avatar URL was stored; with none, the view
                // keeps its layout visibility.
                if (!TextUtils.isEmpty(lastAvatar)) {
                    mAvatarView.setVisibility(View.VISIBLE);
                    // The memory cache is keyed by the MD5 of the avatar URL, so the same URL
                    // always maps to the same entry.
                    Bitmap bitmap = ImageUtil.getBitmapFromMemoryCache(MD5Util.getMD5(lastAvatar));
                    if (null != mAvatarView) {
                        if (null != bitmap) {
                            mAvatarView.setImageBitmap(bitmap);
                        } else {
                            // On a cache miss the image is fetched asynchronously and the default
                            // avatar is set right away, so the view is never left empty.
                            new LoadImageTask(DataProviderFactory.getApplicationContext(), mAvatarView, "HeadImages", 160).execute(lastAvatar);
                            mAvatarView.setImageResource(R.drawable.passport_default_avatar_color);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void setGoOther() {
        mGoOtherAccount = (TextView) mRootView.findViewById(R.id.passport_go_account);
        // The listener is registered even though the view is hidden, so showing it later needs
        // only a visibility change.
        mGoOtherAccount.setOnClickListener(this);
        mGoOtherAccount.setVisibility(View.GONE);
    }

    @Override
    protected void setMask() {
        String userName = Account.getLastLoginAccount(PassportManager.getInstance().getContext());
        // With no stored account, mMaskNumber keeps whatever text it already had.
        if (!TextUtils.isEmpty(userName)) {
            mMaskNumber.setText(userName);
        }
    }

    @Override
    protected void initProtocol() {
        PassportProtocolHelper.generateProtocol(mAttachedActivity, mProtocolView);
    }

    @Override
    protected void recommendLogin() {
        // Any value other than the one matched, including null, starts the second login path.
        if ("taobao".equals(mRecommendType)) {
            goTaobao();
        } else {
            goAlipay();
        }
    }

    @Override
    public String getPageName() {
        // Plain string concatenation, so a null type gives "page_passportlogin_null".
        return "page_passportlogin_" + this.mRecommendType;
    }

    @Override
    public String getPageSpm() {
        // Same check as recommendLogin, so the page id always matches the button that was shown.
        if ("taobao".equals(mRecommendType)) {
            return "a2h21.13060644";
        } else {
            return "a2h21.13060655";
        }
    }

    @Override
    protected void handleConfiguration(Configuration newConfig) {
        // Rebuilds fresh layout params for the avatar, the account name and the expand area each
        // time, then assigns margins by orientation. Landscape: avatar top 0, name top 9dp and
        // bottom 10dp, expand top 15dp and bottom 0. Portrait: 10, 9, 20, 20 and 15dp.
        int topMargin = 0;
        int topMaskBase15 = 0;
        int bottomMaskBase20 = 0;
        int topOtherBase20 = 0;
        int bottomExpBase15 = 0;
        // dip2px turns these dp sizes into pixels for the current screen density; the avatar stays
        // a centred 64dp square.
        int LOGIN_AVATAR_SIZE = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 64);
        int base9 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 9);
        int base10 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 10);
        int base20 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 20);
        int base15 = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 15);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LOGIN_AVATAR_SIZE, LOGIN_AVATAR_SIZE);
        lp.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams loginAccountLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        loginAccountLP.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams expLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            topMargin = 0;
            topMaskBase15 = base9;
            bottomMaskBase20 = base10;
            topOtherBase20 = base15;
            bottomExpBase15 = 0;
        } else {
            topMargin = base10;
            topMaskBase15 = base9;
            bottomMaskBase20 = base20;
            topOtherBase20 = base20;
            bottomExpBase15 = base15;
        }
        lp.topMargin = topMargin;
        loginAccountLP.topMargin = topMaskBase15;
        loginAccountLP.bottomMargin = bottomMaskBase20;
        expLp.topMargin = topOtherBase20;
        expLp.bottomMargin = bottomExpBase15;

        // Each view is skipped when its field is still null, so this can run before the views are
        // bound.
        if (mAvatarView != null) {
            mAvatarView.setLayoutParams(lp);
        }
        if (mMaskNumber != null) {
            mMaskNumber.setLayoutParams(loginAccountLP);
        }
        if (mExpandLL != null) {
            // A failure to apply the params is only logged, leaving the expand area with its
            // previous params.
            try {
                mExpandLL.setLayoutParams(expLp);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
