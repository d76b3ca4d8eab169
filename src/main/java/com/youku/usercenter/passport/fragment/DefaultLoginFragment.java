/*
 * Builds the main login screen: Taobao, Alipay and optional Huawei shortcut buttons, a LoginWidget
 * listing the other login methods, and a protocol sentence with three tappable links. It does this
 * by overriding hooks of OneKeyFragment and relying on fields that class provides (mRootView,
 * mAttachedActivity, mProtocolView, protocolCheckbox, mFrom, mExpandLL). setWidget looks up the
 * shortcut buttons and stores them in fields. handleConfiguration later reads those fields to
 * change margins when the orientation changes. Every click ends in a recommendLogin branch, an
 * inherited go* method, or a relaunch of the login activity with a Bundle.
 */
package com.youku.usercenter.passport.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.ScreenUtil;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.LoginWidget;
import com.youku.usercenter.passport.view.SNSLoginItem;
import com.youku.usercenter.passport.view.UrlSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有社交登录入口的登录主界面
 */
public class DefaultLoginFragment extends OneKeyFragment {
    /**
     * Shortcut button views found in setWidget; handleConfiguration reads taobaoLL and alipayLL
     * without a null check, so setWidget must have run before it.
     */
    protected View taobaoLL;
    protected View alipayLL;
    protected View huaweiLL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates this screen's own layout through the base class helper, which also keeps the
        // result as mRootView for the later findViewById calls.
        return getRootView(inflater, container, R.layout.passport_default_login_dialog_layout);
    }

    /**
     * 设置协议文字显示格式
     */
    @Override
    protected void initProtocol() {
        // Formats the whole sentence with the three link labels substituted, then finds each label
        // with indexOf and puts a UrlSpan over it. Each label must still appear in allStr after
        // getOriginProtocol, because indexOf returns -1 otherwise and setSpan rejects a negative
        // start.
        Resources res = mAttachedActivity.getResources();
        int protocolColor = ThemeUtil.getProtocolColor(res);
        String aggrStr = res.getString(R.string.passport_agreement);
        String privateStr = res.getString(R.string.passport_privacy);
        String childStr = res.getString(R.string.passport_child);
        String allStr = res.getString(R.string.passport_login_protocol, aggrStr, privateStr, childStr);
        allStr = ThemeUtil.getOriginProtocol(allStr);
        UrlSpan eulaSpan = new UrlSpan(mAttachedActivity , PassportManager.getInstance().getConfig().mAgreementUrl, aggrStr, protocolColor, null);
        UrlSpan privacySpan = new UrlSpan(mAttachedActivity , PassportManager.getInstance().getConfig().mPrivacyUrl, privateStr, protocolColor, null);
        UrlSpan childSpan = new UrlSpan(mAttachedActivity , PassportManager.getInstance().getConfig().mChildUrl, childStr, protocolColor, null);
        SpannableString protocol = new SpannableString(allStr);
        // indexOf finds the first occurrence, so a label that also appears earlier in the sentence
        // gets its span there; for "Agree A and B" with label "A" the span covers [6, 7).
        int start = allStr.indexOf(aggrStr);
        int end = start + aggrStr.length();
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end joins the span and text
        // inserted at its start does not.
        protocol.setSpan(eulaSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        start = allStr.indexOf(privateStr);
        end = start + privateStr.length();
        protocol.setSpan(privacySpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        start = allStr.indexOf(childStr);
        end = start + childStr.length();
        protocol.setSpan(childSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mProtocolView.setText(protocol);
        // LinkMovementMethod is what routes taps on the text to the spans; the transparent
        // highlight keeps a tapped link from being shaded.
        mProtocolView.setHighlightColor(Color.TRANSPARENT);
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置界面元素
     */
    @Override
    protected void setWidget() {
        taobaoLL = mRootView.findViewById(R.id.login_taobao_btn);
        alipayLL = mRootView.findViewById(R.id.login_alipay_btn);
        huaweiLL = mRootView.findViewById(R.id.login_huawei_btn);
        // The Huawei button is made visible and clickable only when a HuaweiService is registered
        // and the layout has the view; otherwise it keeps the layout's own visibility.
        if(ServiceFactory.getService(HuaweiService.class) != null && huaweiLL != null){
            huaweiLL.setVisibility(View.VISIBLE);
            huaweiLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendLogin("huawei");
                }
            });
        }

        // Taobao and Alipay listeners are set without null checks, so the layout must contain both
        // buttons.
        taobaoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendLogin("taobao");
            }
        });

        alipayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendLogin("alipay");
            }
        });

        LoginWidget loginWidget = (LoginWidget) mRootView.findViewById(R.id.passport_login_widget);
        // ite is the widget's main row; moreList is its overflow list, which is passed as null
        // when empty.
        List<SNSLoginItem> ite = new ArrayList<>();
        List<SNSLoginItem> moreList = new ArrayList<>();

        // Example: with fingerprint available, QQ and Weibo both on and a non-Tudou theme, the
        // main row is finger, SMS, password, WeChat and the overflow is QQ, Weibo. Without
        // fingerprint the row is SMS, password, WeChat, QQ with Weibo in the overflow. Without
        // fingerprint or QQ, Weibo joins the main row and the overflow stays empty.
        if (FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
            //显示指纹登录快捷登录
            ite.add(SNSLoginItem.createFingerLoginItem());
            ite.add(SNSLoginItem.createSmsLoginItem());
            ite.add(SNSLoginItem.createPwdLoginItem());
            ite.add(SNSLoginItem.createWeChatLoginItem());
            if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                moreList.add(SNSLoginItem.createQQLoginItem());
            }

            PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
            if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                moreList.add(SNSLoginItem.createWeiboLoginItem());
            }
        } else {
            ite.add(SNSLoginItem.createSmsLoginItem());
            ite.add(SNSLoginItem.createPwdLoginItem());
            ite.add(SNSLoginItem.createWeChatLoginItem());
            if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                ite.add(SNSLoginItem.createQQLoginItem());
                //支持qq登录时微博放入更多列表
                PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
                if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                    moreList.add(SNSLoginItem.createWeiboLoginItem());
                }
            } else {
                //取系统配置
                PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
                if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                    ite.add(SNSLoginItem.createWeiboLoginItem());
                }
            }
        }

        if (loginWidget != null) {
            // The page name and spm are passed in so the widget's statistics match this page's.
            loginWidget.buildData(ite, moreList.size() > 0 ? moreList : null, getPageName(), getPageSpm());
            loginWidget.setGoAccountListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 密码登录
                    goPwd();
                }
            });
            // Same behaviour as goSms below; keep the two in step. The "check" flag is added only
            // when the checkbox exists and is ticked.
            loginWidget.setGoSMSListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 验证码登录
                    Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1");
                    Bundle bundle = new Bundle();
                    if(protocolCheckbox != null) {
                        if(protocolCheckbox.isChecked()){
                            bundle.putBoolean("check", true);
                        }
                    }
                    //增加标记
                    bundle.putString("fragment", "RecommendFragment");
                    PassportManager.getInstance().startLoginActivity(getActivity(),mFrom, bundle);
                }
            });
            loginWidget.setGoFingerPrintListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 指纹登录
                    goFinger();
                }
            });
            // The fragment itself receives the widget's OAuth item clicks, through the listener it
            // inherits.
            loginWidget.setOauthListener(this);
        }
    }

    /**
     * 第三方快捷登录
     */
    protected void recommendLogin(String type) {
        // Dispatches on the type string; any value other than the three known ones does nothing.
        if ("taobao".equals(type)) {
            goTaobao();
        } else if ("alipay".equals(type)) {
            goAlipay();
        }else if("huawei".equals(type)){
            goHuawei();
        }
    }

    /**
     * 验证码登录
     */
    @Override
    protected void goSms() {
        // 验证码登录
        Statistics.UIClick(getPageName(), "phone", getPageSpm() + ".phone.1");
        // Marks the request with "RecommendFragment" and carries the protocol-checkbox state into
        // the login activity that is started.
        Bundle bundle = new Bundle();
        bundle.putString("fragment","RecommendFragment");
        if(protocolCheckbox != null) {
            if(protocolCheckbox.isChecked()){
                bundle.putBoolean("check", true);
            }
        }
        PassportManager.getInstance().startLoginActivity(getActivity(),mFrom, bundle);
    }

    /**
     * 横竖屏支持
     */
    @Override
    protected void handleConfiguration(Configuration newConfig) {
        // A new params object, applied to mExpandLL at the end, which replaces that view's
        // previous params entirely.
        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Dips converted to pixels: top is 20dp, low is 6dp, lowAll is 15dp.
        int top = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 20);
        int low = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 6);
        int lowAll = ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 15);

        ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 225);
        ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 48);
        ScreenUtil.dip2px(DataProviderFactory.getApplicationContext(), 47);

        LinearLayout.LayoutParams taobaoLP = (LinearLayout.LayoutParams) taobaoLL.getLayoutParams();
        LinearLayout.LayoutParams alilpayLP = (LinearLayout.LayoutParams) alipayLL.getLayoutParams();
        // Landscape gives the expand area a 15dp top and 0 bottom margin and the buttons 6dp top
        // margins. Portrait gives 20dp top and 15dp bottom, and 15dp for the buttons.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.topMargin = lowAll;
            lp.bottomMargin = 0;
            if (taobaoLP != null) {
                taobaoLP.topMargin = low;
            }
            if (alilpayLP != null) {
                alilpayLP.topMargin = low;
            }

            // Same condition as setWidget uses to show the Huawei button, so only a shown button
            // has its margin adjusted.
            if(ServiceFactory.getService(HuaweiService.class) != null){
                LinearLayout.LayoutParams huaweilpms = (LinearLayout.LayoutParams) huaweiLL.getLayoutParams();
                huaweilpms.topMargin = low;
            }
        } else {
            lp.topMargin = top;
            lp.bottomMargin = lowAll;
            if (taobaoLP != null) {
                taobaoLP.topMargin = lowAll;
            }
            if (alilpayLP != null) {
                alilpayLP.topMargin = lowAll;
            }

            if(ServiceFactory.getService(HuaweiService.class) != null){
                LinearLayout.LayoutParams huaweilpms = (LinearLayout.LayoutParams) huaweiLL.getLayoutParams();
                huaweilpms.topMargin = lowAll;
            }
        }

        // setLayoutParams requests a new layout for taobaoLL; the other buttons' params objects
        // are changed in place.
        if (taobaoLL != null && taobaoLP != null) {
            taobaoLL.setLayoutParams(taobaoLP);
        }

        if (mExpandLL != null) {
            mExpandLL.setLayoutParams(lp);
        }
    }

    @Override
    public String getPageName() {
        // Page name used by the statistics calls and passed to the LoginWidget.
        return "page_passportlogin";
    }
}
