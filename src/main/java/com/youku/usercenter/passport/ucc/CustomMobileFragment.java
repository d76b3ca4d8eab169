/*
 * SMS-code phone login screen, customised on top of the base mobile login fragment. After each
 * successful login, onSuccess or leadSetFingerPrintLogin stores the mobile, region and time as an
 * SMSRecord in PassportPreference. On a later visit, initMode reads that record back and prefills
 * the number in history mode. Text and focus callbacks keep the clear, send-code and login buttons
 * in step with the inputs, and onCheckLogin gates login on the protocol checkbox. Help clicks and
 * registration prompts are handled here instead of in the base class.
 */
package com.youku.usercenter.passport.ucc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.base.ui.StatusBarHelper;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.AliUserMobileLoginFragment;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.data.SMSRecord;
import com.youku.usercenter.passport.fragment.PassportProtocolHelper;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;

/**
 * Listens to focus changes of the mobile field itself, registered in initViews.
 */
public class CustomMobileFragment extends AliUserMobileLoginFragment implements View.OnFocusChangeListener {

    private View mFrame;
    /**
     * True until the first mobile-field text change. That change keeps history mode, and every
     * later one ends it.
     */
    private boolean firstChange = true;

    @Override
    protected void onCheckLogin(int loginType) {
        // When the checkbox rule is on, the box exists and it is unchecked, the keyboard is hidden
        // and a hint is shown instead of logging in. In every other case login proceeds.
        if (mCheckBoxSwitch && mProtocolCB != null) {
            if (!mProtocolCB.isChecked()) {
                if (mActivityHelper != null) {
                    mActivityHelper.hideInputMethod();
                }
                SysUtil.showQuickToast(mAttachedActivity, getString(R.string.aliuser_sms_check_protocol_hint));
                return;
            }
            doRealAction(loginType);
        } else {
            doRealAction(loginType);
        }
    }

    /**
     * Both arguments are ignored; the protocol text comes from PassportProtocolHelper for the
     * attached activity.
     */
    protected void generateProtocol(String str4, String str5) {
        PassportProtocolHelper.generateProtocol(this.mAttachedActivity, this.mProtocolTV);
    }

    protected void showSendSMSTip(boolean bl) {
        // Nothing is shown when the flag is false.
        if (bl) {
            this.toast(this.getString(R.string.aliuser_youku_code_sent), 0);
        }
    }

    protected void initMode() {
        // A remote rollback switch can turn off reading the saved record, which leaves the field
        // unfilled.
        if (RollBackSwitch.willRollBack("rollback_read_record")) {
            return;
        }

        SMSRecord smsRecord = PassportPreference.getInstance(mAttachedActivity).getSmsRecord();
        if (smsRecord == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Records older than this fixed age in milliseconds are ignored, so only recent logins
        // prefill the field.
        if (currentTime - smsRecord.loginTime > 889032704L) {
            Logger.e(TAG, "record expires");
            return;
        }
        mCurrentSelectedAccount = smsRecord.mobile;
        // History mode is set even if the saved mobile is empty; only a non-empty mobile is
        // written into the field.
        isHistoryMode = true;
        if (!TextUtils.isEmpty(mCurrentSelectedAccount)) {
            mMobileET.setText(mCurrentSelectedAccount);
            mSendSMSCodeBtn.setEnabled(true);

            // The region code is shown, and the field's padding and maximum length are recomputed,
            // only when the record holds region info.
            if (smsRecord.regionInfo != null) {
                mRegionTV.setVisibility(View.VISIBLE);
                mRegionInfo = smsRecord.regionInfo;
                mRegionTV.setText(mRegionInfo.code);
                resizeMobileETPadding();
                adjustMobileETMaxLength();
            }
        }
    }

    protected void onAccountTextChanged(EditText et, CharSequence s) {
        if (et.getId() == com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et) {
            if (mMobileClearBtn != null) {
                // Non-empty text shows the clear button if it is enabled, and sends the InputPhone
                // event once, guarded by mobileUT. Empty text hides the button.
                if (!(s == null || s.length() == 0)) {
                    if (mobileUT) {
                        mobileUT = false;
                        UserTrackAdapter.sendUT(getPageName(), "InputPhone");
                    }
                    if (mMobileClearBtn.getVisibility() != View.VISIBLE && mMobileClearBtn.isEnabled()) {
                        mMobileClearBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mMobileClearBtn.getVisibility() != View.GONE) {
                        mMobileClearBtn.setVisibility(View.GONE);
                    }
                }

                if (firstChange) {
                    firstChange = false;
                } else {
                    isHistoryMode = false;
                }
            }
        } else if (et.getId() == com.ali.user.mobile.ui.R.id.aliuser_register_sms_code_et) {
            if (s != null && s.length() > 0) {
                if (checkcodeUT) {
                    checkcodeUT = false;
                    UserTrackAdapter.sendUT(getPageName(), "InputCode");
                }
            }
        }
        // Runs for every edited field, including fields matched by neither branch.
        checkSignInable(et);
    }


    //检查登陆或者注册按钮，是否可用
    protected void checkSignInable(EditText et) {
        // If either field is missing, login stays disabled.
        if (mMobileET == null || mSMSCodeET == null) {
            mLoginBtn.setEnabled(false);
            return;
        }
        if (et == null) {
            return;
        }
        String account = mMobileET.getText().toString();
        if (et.getId() == com.ali.user.mobile.ui.R.id.aliuser_login_mobile_et) {
            // The send-code button is refreshed only for mobile-field edits. It is disabled while
            // the field is empty or a countdown is running.
            if (TextUtils.isEmpty(account) || mSendSMSCodeBtn.isCountDowning()) {
                mSendSMSCodeBtn.setEnabled(false);
            } else {
                mSendSMSCodeBtn.setEnabled(true);
            }
        }

        String password = mSMSCodeET.getText().toString();
        // Login needs a non-empty mobile and a code of at least four characters. For example,
        // "123" keeps it disabled and "1234" enables it.
        mLoginBtn.setEnabled(!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && password.length() >= 4);
    }

    @Override
    protected void setTipGone() {
        //overwrite super method.
    }

    @Override
    protected void switchMode(boolean b, HistoryAccount historyAccount) {
        //overwrite super method.
    }

    @Override
    protected void onClearAccountBtnClickAction() {
        // Clearing the text also re-enables the field, leaves history and voice modes, and hides
        // the voice row if it is present.
        mMobileET.getEditableText().clear();
        mMobileET.setEnabled(true);
        isHistoryMode = false;
        isVoice = false;
        setTipGone();
        if (mVoiceRR != null) {
            mVoiceRR.setVisibility(View.GONE);
        }
    }


    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_mobile_login_u;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fingerprint presenter is cleared before the base view is built.
        mFingerPrintLoginPresenter = null;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mFragmentView = view;
        // The title depends on isBindPhone: bind-mobile text when true, SMS login text otherwise.
        if (mAttachedActivity.getSupportActionBar() != null) {
            mAttachedActivity.getSupportActionBar().setTitle(isBindPhone ?
                    getString(R.string.passport_bind_mobile) : getString(R.string.passport_login_sms));
        }
        StatusBarHelper.setStatusBarMode(mAttachedActivity, false);
        mFrame = view.findViewById(R.id.aliuser_containers_sv);

        TextView tv = ((TextView) view.findViewById(R.id.passport_help));
        if (tv != null) {
            tv.setOnClickListener(this);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.passport_youku_logo);
        ThemeUtil.setLogo((ImageView) mRootView.findViewById(R.id.passport_youku_logo));
        ThemeUtil.setButtonFilled(mLoginBtn);
        ThemeUtil.setTextColor(mSendSMSCodeBtn);
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
        return view;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mMobileET.setOnFocusChangeListener(this);
        PassportConfig config = PassportManager.getInstance().getConfig();
        // A config flag can hide the switch to password login.
        if (config != null && config.mHideAccountPhoneSwitch) {
            mSwitchPwdLoginBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mMobileET == v) {
            // The clear button shows only while the field has focus and text; losing focus always
            // hides it.
            if (hasFocus && mMobileET.getText().length() > 0) {
                mMobileClearBtn.setVisibility(View.VISIBLE);
            } else {
                mMobileClearBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNeedReg(Login2RegParam parm) {
        String token = parm.token;
        boolean needTaobao = parm.needTaobao;
        // Registration proceeds only while the fragment is active. The token from the prompt is
        // passed straight to directRegister, with false as its last argument.
        if (isActive()) {
            UserTrackAdapter.sendControlUT(getPageName(), "Button-AgreeReg");

            RegistParam registParam = getRegistParam();
            // The register site string is changed only when needTaobao is set; otherwise it keeps
            // RegistParam's default.
            if (needTaobao) {
                registParam.registerSiteString = "taobao";
            }
            mMobileLoginPresenter.directRegister(registParam, token, false);
        }
    }

    @NonNull
    private RegistParam getRegistParam() {
        // Every registration uses site 23 with userSiteHere set, and onNeedReg may add the site
        // string.
        RegistParam registParam = new RegistParam();
        registParam.userSiteHere = true;
        registParam.registSite = 23;
        return registParam;
    }

    @Override
    public void onClick(View view) {
        // Only the help view is handled here; every other click goes to the base class.
        if (R.id.passport_help == view.getId()) {
            openHelp();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void openHelp() {
        // Nothing opens once the activity is unavailable.
        if (!isActivityAvaiable()) {
            return;
        }

        UrlParam param = new UrlParam();
        // A fixed tracking suffix is appended to the configured help URL, and the same value is
        // sent with the click statistic.
        param.url = PassportManager.getInstance().getConfig().mPassportHelpUrl + "&a21et.12493091.feedback.1";
        Statistics.UIClick("page_loginpassport", "YKLoginPageClickHelp", "a21et.12493091.feedback.1");
        if (!TextUtils.isEmpty(param.url)) {
            ServiceFactory.getService(NavigatorService.class).openWebViewPage(mAttachedActivity, param);
        }

    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse response) {
        // The loading view is dismissed before the presenter handles success, and then the record
        // that initMode reads is saved.
        dismissLoading();
        mMobileLoginPresenter.onLoginSuccess(loginParam, response);
        SMSRecord record = new SMSRecord();
        // Storing the current time lets initMode expire the record later.
        record.loginTime = System.currentTimeMillis();
        record.mobile = getAccountName();
        record.regionInfo = this.mRegionInfo;
        PassportPreference.getInstance(mAttachedActivity).setSmsRecord(record);
    }


    @Override
    protected void leadSetFingerPrintLogin(LoginParam loginParam, RpcResponse<LoginReturnData> response, BaseLoginPresenter loginPresenter) {
        // Does the same as onSuccess, so logins that lead to fingerprint setup also save the SMS
        // record.
        dismissLoading();
        mMobileLoginPresenter.onLoginSuccess(loginParam, response);
        SMSRecord record = new SMSRecord();
        record.loginTime = System.currentTimeMillis();
        record.mobile = getAccountName();
        record.regionInfo = this.mRegionInfo;
        PassportPreference.getInstance(mAttachedActivity).setSmsRecord(record);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
