/*
 * Phone registration screen built on the AliUser mobile register fragment. It restyles its views,
 * reports page and click statistics, and replaces the submit path with its own validation before
 * calling the presenter. The checks run in order: protocol checkbox, optional password and email
 * format, an SMS session, then a typed SMS code; the first failure shows a toast and stops. The
 * protocol line is formatted from a string resource with three terms, each linked to a
 * PassportConfig URL, and help opens a fixed feedback page.
 */
package com.youku.usercenter.passport.ucc;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.register.ui.AliUserMobileRegisterFragment;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.ThemeUtil;
import com.youku.usercenter.passport.view.UrlSpan;

import java.util.HashMap;

/**
 * UCC register fragment
 * 
 *
 */
public class CustomRegisterFragment extends AliUserMobileRegisterFragment {


    @Override
    public void onResume() {
        super.onResume();
        // An empty map is passed as the extra statistics parameters rather than null.
        Statistics.PageSpm(getActivity(), getPageName(), getPageSpm(), new HashMap<String, String>());
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_mobile_register_u;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ThemeUtil.setTextColor(mSendSMSCodeBtn);
        ThemeUtil.setButtonFilled(mRegBtn);
        ImageView logo = (ImageView) view.findViewById(R.id.aliuser_reg_logo);
        ThemeUtil.setLogo(logo);
        TextView youkuImei = (TextView) view.findViewById(R.id.aliuser_reg_title);
        ThemeUtil.setRegTitle(youkuImei);
        
        SpannableString textSpannable = new SpannableString(getString(R.string.aliuser_phone_hint));
        // A 15 dp size span (true means dip) over the whole hint, with flag 33,
        // SPAN_EXCLUSIVE_EXCLUSIVE; setting it on the hint leaves typed text at the field's own
        // size.
        textSpannable.setSpan(new AbsoluteSizeSpan(15, true), 0, textSpannable.length(), 33);
        mMobileET.setHint(new SpannedString(textSpannable));
        
        textSpannable = new SpannableString(getString(R.string.aliuser_sms_hint));
        textSpannable.setSpan(new AbsoluteSizeSpan(15, true), 0, textSpannable.length(), 33);
        mSMSCodeET.setHint(new SpannableString(textSpannable));
        
        
        if (mAttachedActivity.getSupportActionBar() != null) {
            mAttachedActivity.getSupportActionBar().setTitle(getString(R.string.passport_register));
        }
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
    }
    
    /**
     * An empty override, so no send-SMS tip is shown.
     */
    @Override
    protected void showSendSMSTip() {
    
	}
    
    @Override
    protected void setTipGone() {

    }
    
    @Override
    protected void sendCodeAction() {
        // Resets the voice flag so the request goes out as a text SMS; any exception from the send
        // is printed and swallowed.
        isVoice = false;
        Statistics.UIClick(getPageName(), "get", getPageSpm() + ".get.1");
        try {
            onSendSMSAction(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void registerAction() {
        // Every register click goes through the local validation below instead of the base submit.
        registerYoukuOnlyAction();
    }
    
    protected void registerYoukuOnlyAction() {
        Statistics.UIClick(getPageName(), "confirm", getPageSpm() + ".confirm.1");
        submitRegisterYoukuOnlyForm();
    }
    
    /**
     * Returns true only when the register request has been handed to the presenter; every
     * validation failure shows a toast and returns false.
     */
    public boolean submitRegisterYoukuOnlyForm() {
        // A missing checkbox skips the agreement check.
        if (mProtocolCheckbox != null && !mProtocolCheckbox.isChecked()) {
            toast(getString(com.ali.user.mobile.ui.R.string.aliuser_sms_check_protocol_hint), 0);
            return false;
        }
        // 密码强度
        if (DataProviderFactory.getDataProvider().enableRegPwdCheck() && mPasswordET != null && !isPasswordValid(mPasswordET.getText().toString().trim())) {
            toast("密码格式错误", 0);
            return false;
        }
        // 邮箱合法性
        if (DataProviderFactory.getDataProvider().enableRegEmailCheck() && mEmailET != null && !isEmailValid(mEmailET.getText().toString().trim())) {
            toast("邮箱格式错误", 0);
            return false;
        }
        
        // An empty session id means no SMS code was requested yet, so that check runs before the
        // code-field check.
        if (TextUtils.isEmpty(mPresenter.getSessionId())) {
            toast(getString(R.string.aliuser_send_sms_first), 0);
            return false;
        } else if (TextUtils.isEmpty(mSMSCodeET.getText())) {
            toast(getString(R.string.aliuser_sms_code_hint), 0);
            return false;
        }
        
        // Uses the same values as createBaseRegisterParam, registSite 23 and userSiteHere.
        RegistParam param = new RegistParam();
        param.userSiteHere = true;
        param.registSite = 23;
        mPresenter.register(param, buildRegisterParam());
        return true;
    }
    
    @Override
    protected RegistParam createBaseRegisterParam() {
        RegistParam param = new RegistParam();
        param.userSiteHere = true;
        param.registSite = 23;
        return param;
    }
    
    @Override
    protected void generateProtocol() {
        initProtocol(mAttachedActivity, mProtocolTV, R.string.passport_reg_protocol);
    }
    
    public void initProtocol(Activity activity, TextView messageText, @StringRes int format) {
        Resources resources = activity.getResources();
        int color = ThemeUtil.getProtocolColor(resources);

        String agreementStr = resources.getString(R.string.passport_agreement);
        String privacyStr = resources.getString(R.string.passport_privacy);
        String childStr = resources.getString(R.string.passport_child);
        // The format receives the three terms as arguments, so each term appears in the text that
        // indexOf searches below, unless getOriginProtocol changes it.
        String protocolStr = resources.getString(format, agreementStr, privacyStr, childStr);
        protocolStr = ThemeUtil.getOriginProtocol(protocolStr);
        
        PassportConfig config = PassportManager.getInstance().getConfig();
        UrlSpan agreementUrl = new UrlSpan(activity, config.mAgreementUrl, agreementStr, color, null);
        UrlSpan privacyUrl = new UrlSpan(activity, config.mPrivacyUrl, privacyStr, color, null);
        UrlSpan childUrl = new UrlSpan(mAttachedActivity, config.mChildUrl, childStr, color, null);
        
        SpannableString protocolSS = new SpannableString(protocolStr);
        int index1 = protocolStr.indexOf(agreementStr);
        // Each span starts at the term's first occurrence; for example, with a term found at index
        // 4 and 6 characters long, it covers 4 to 10.
        protocolSS.setSpan(agreementUrl, index1, index1 + agreementStr.length(), 18);
        int index2 = protocolStr.indexOf(privacyStr);
        protocolSS.setSpan(privacyUrl, index2, index2 + privacyStr.length(), 18);
        int index3 = protocolStr.indexOf(childStr);
        protocolSS.setSpan(childUrl, index3, index3 + childStr.length(), 18);
        
        messageText.setText(protocolSS);
        // Transparent highlight and LinkMovementMethod make the three terms tappable without a tap
        // flash.
        messageText.setHighlightColor(0);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    protected void openHelp() {
        // Skips the help page when the activity is not available.
        if (!isActivityAvaiable()) {
            return;
        }
        UrlParam urlParam = new UrlParam();
        PassportManager.getInstance().getConfig();
        urlParam.url = "https://feedback.example/feedback-web/alicare?style=190625";
        Statistics.UIClick(getPageName(), getPageSpm(), getPageSpm() +".help.1");
        if (!TextUtils.isEmpty(urlParam.url)) {
            // Opens the feedback page in a web view through NavigatorService.
            ServiceFactory.getService(NavigatorService.class).openWebViewPage(mAttachedActivity, urlParam);
        }
    }
    
    @Override
    public String getPageName() {
		return "SMS_register";
    }
    
    /**
     * The spm prefix to which the click reports add ".get.1", ".confirm.1" or ".help.1".
     */
    public String getPageSpm() {
        return "a21et.12493115";
    }
}
