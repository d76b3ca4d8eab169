/*
 * Runs a screen that binds a mobile number by SMS code after a social login, layered on the
 * library's SNS-to-SMS login fragment. onCreateView inflates the custom layout, themes the logo
 * and buttons, wires the help link and fills the protocol line. When a HuaweiService is registered
 * the protocol line is a single clickable bind link; otherwise it is the shared protocol text from
 * MiscUtil. When the server asks for registration, onNeedReg passes the pre-check token straight
 * to the presenter's directRegister. Both success callbacks close the loading view and let the
 * presenter finish the login.
 */
package com.youku.usercenter.passport.ucc;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.ui.StatusBarHelper;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.AliUserSNSToSMSLoginFragment;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.HavanaUrlSpan;

public class CustomSNSSMSFragment extends AliUserSNSToSMSLoginFragment {

    protected ImageView mLogo;
    private TextView mProtocolView;

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_sns_sms_login_u;
    }

    @Override
    protected void showSendSMSTip(boolean showTip) {
        if (showTip) {
            toast(getString(R.string.aliuser_youku_code_sent), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates the view and fills fields such as mRootView, mLoginBtn and
        // mSendSMSCodeBtn, so the theming below has to run after this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        StatusBarHelper.setStatusBarMode(mAttachedActivity, false);

        TextView help = view.findViewById(R.id.passport_help);
        // The help view may be absent from the layout, so the click listener is only set when it
        // exists; clicks then reach onClick in this class.
        if (help != null) {
            help.setOnClickListener(this);
        }
        mLogo = mRootView.findViewById(R.id.passport_youku_logo);
        ThemeUtil.setLogo(mLogo);
        ThemeUtil.setButtonFilled(mLoginBtn);
        ThemeUtil.setTextColor(mSendSMSCodeBtn);
        mProtocolView = view.findViewById(R.id.passport_login_protocol);

        // The choice between the two protocol texts depends only on whether the service factory
        // returns a HuaweiService.
        if (ServiceFactory.getService(HuaweiService.class) != null) {
            initProtocol();
        }else {
            initYoukuProtocol();
        }
        return view;
    }

    /**
     * Builds a protocol line in which only the bind text is a link to config.mBindUrl, drawn in
     * the theme's protocol colour.
     */
    private void initProtocol() {
        Resources resources = mAttachedActivity.getResources();
        int color = ThemeUtil.getProtocolColor(resources);

        String bindMobile = resources.getString(R.string.passport_bind);
        // The full sentence is formatted with bindMobile as its argument, so the span below covers
        // the first place that text appears in it.
        String content = resources.getString(R.string.passport_bind_protocol, bindMobile);
        PassportConfig config = PassportManager.getInstance().getConfig();

        HavanaUrlSpan bindUrlSpan = new HavanaUrlSpan(mAttachedActivity, config.mBindUrl, bindMobile, color, null);
        SpannableString spannableString = new SpannableString(content);
        int bindStartIndex = content.indexOf(bindMobile);
        int bindEndIndex = bindStartIndex + bindMobile.length();

        spannableString.setSpan(bindUrlSpan, bindStartIndex, bindEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mProtocolView.setText(spannableString);
        // A transparent highlight stops the link from painting a coloured background when tapped,
        // and LinkMovementMethod is what lets the TextView pass taps to the span.
        mProtocolView.setHighlightColor(Color.TRANSPARENT);
        mProtocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initYoukuProtocol() {
        MiscUtil.initProtocol(mAttachedActivity, mProtocolView, R.string.passport_sns_login_protocol);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        if (mAttachedActivity.getSupportActionBar() != null) {
            mAttachedActivity.getSupportActionBar().setTitle(getResources().getString(R.string.passport_bind_mobile));
        }
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
    }

    @Override
    public void onNeedReg(Login2RegParam param) {
        String preRegisterTip = param.tips;
        String preCheckToken = param.token;
        String h5Url = param.h5Url;
        boolean needTaobaoSite = param.needTaobao;
        boolean needAlert = param.needAlert;

        if (this.isActive()) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");

            RegistParam registParam = getRegistParam();
            // When the server's needTaobao flag is set, the register site string is overridden;
            // otherwise it is left as the RegistParam default.
            if (needTaobaoSite) {
                registParam.registerSiteString = "taobao";
            }

            mMobileLoginPresenter.directRegister(registParam, preCheckToken, false);
        }
    }

    @NonNull
    private RegistParam getRegistParam() {
        RegistParam reg = new RegistParam();
        reg.userSiteHere = true;
        reg.registSite = 23;
        return reg;
    }

    @Override
    public void onClick(View v) {
        if (R.id.passport_help == v.getId()) {
            openHelp();
        }else {
            super.onClick(v);
        }
    }

    @Override
    protected void openHelp() {
        // Returns early when the attached activity can't be used, so nothing is logged or opened.
        if (!isActivityAvaiable()) {
            return ;
        }
        UrlParam urlParam = new UrlParam();

        urlParam.url = PassportManager.getInstance().getConfig().mPassportHelpUrl + "&a21et.12493091.feedback.1";
        Statistics.UIClick("page_loginpassport", "YKLoginPageClickHelp", "a21et.12493091.feedback.1");
        if (!TextUtils.isEmpty(urlParam.url)) {
            ServiceFactory.getService(NavigatorService.class)
                    .openWebViewPage(mAttachedActivity, urlParam);
        }
    }

    /**
     * Left empty so this screen does nothing when the base class asks it to hide its tip.
     */
    @Override
    protected void setTipGone() {

    }

    @Override
    protected void switchMode(boolean historyMode, HistoryAccount account) {

    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        dismissLoading();
        mMobileLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
    }

    @Override
    protected void leadSetFingerPrintLogin(LoginParam param, RpcResponse<LoginReturnData> response, BaseLoginPresenter presenter) {
        dismissLoading();
        mMobileLoginPresenter.onLoginSuccess(param, response);
    }


}
