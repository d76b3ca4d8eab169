// Stand-in for the login SDK (not served): the SMS login form. "Send code" asks the server for a
// code and starts the count-down; the login button logs in by mobile and code; an unknown number
// is offered registration (onNeedReg). The switch button goes to the password form.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.presenter.UserMobileLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.ui.R;
import com.ali.user.mobile.ui.widget.CountDownButton;

public class AliUserMobileLoginFragment extends BaseLoginFragment implements UserMobileLoginView {
    public static final int LOGIN_TYPE_SMS = 1;
    protected View mFragmentView;
    protected EditText mMobileET;
    protected EditText mSMSCodeET;
    protected CountDownButton mSendSMSCodeBtn;
    protected View mMobileClearBtn;
    protected TextView mRegionTV;
    protected RegionInfo mRegionInfo;
    protected View mVoiceRR;
    protected View mSwitchPwdLoginBtn;
    protected boolean isVoice;
    protected boolean isBindPhone;
    protected boolean mobileUT = true;
    protected boolean checkcodeUT = true;
    protected UserMobileLoginPresenter mMobileLoginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "login.MobileLoginFragment";
        mMobileLoginPresenter = new UserMobileLoginPresenter(this, new LoginParam());
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_mobile_login;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mMobileET = (EditText) view.findViewById(R.id.aliuser_login_mobile_et);
        mSMSCodeET = (EditText) view.findViewById(R.id.aliuser_register_sms_code_et);
        mSendSMSCodeBtn = (CountDownButton) view.findViewById(R.id.aliuser_login_send_smscode_btn);
        mLoginBtn = (android.widget.Button) view.findViewById(R.id.aliuser_login_sms_login_btn);
        mMobileClearBtn = view.findViewById(R.id.aliuser_login_mobile_clear_iv);
        mRegionTV = (TextView) view.findViewById(R.id.aliuser_region_tv);
        mVoiceRR = view.findViewById(R.id.aliuser_voice_layout);
        mSwitchPwdLoginBtn = view.findViewById(R.id.aliuser_login_switch_pwdlogin);

        mMobileET.addTextChangedListener(new Watcher(mMobileET));
        mSMSCodeET.addTextChangedListener(new Watcher(mSMSCodeET));
        mSendSMSCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        if (mMobileClearBtn != null) {
            mMobileClearBtn.setOnClickListener(this);
        }
        if (mSwitchPwdLoginBtn != null) {
            mSwitchPwdLoginBtn.setOnClickListener(this);
        }
        mSendSMSCodeBtn.setEnabled(false);
        mLoginBtn.setEnabled(false);
        initMode();
    }

    private class Watcher implements TextWatcher {
        private final EditText mEt;

        Watcher(EditText et) {
            mEt = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onAccountTextChanged(mEt, s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    protected void onAccountTextChanged(EditText et, CharSequence s) {
        checkSignInable(et);
    }

    protected void checkSignInable(EditText et) {
        String mobile = mMobileET.getText().toString();
        mSendSMSCodeBtn.setEnabled(mobile.length() > 0 && !mSendSMSCodeBtn.isCountDowning());
        mLoginBtn.setEnabled(mobile.length() > 0 && mSMSCodeET.getText().length() > 0);
    }

    protected void showSendSMSTip(boolean sent) {
    }

    protected void resizeMobileETPadding() {
        if (mRegionTV == null || mRegionTV.getVisibility() != View.VISIBLE) {
            return;
        }
        mRegionTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mMobileET.setPadding(mRegionTV.getMeasuredWidth(), mMobileET.getPaddingTop(),
                mMobileET.getPaddingRight(), mMobileET.getPaddingBottom());
    }

    /**
     * Mainland numbers have 11 digits, others up to 15.
     */
    protected void adjustMobileETMaxLength() {
        int max = (mRegionInfo == null || "+86".equals(mRegionInfo.code)) ? 11 : 15;
        mMobileET.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(max)});
    }

    protected String getAccountName() {
        return mMobileET == null ? null : mMobileET.getText().toString().trim();
    }

    protected void onSendSMSAction() {
        mMobileLoginPresenter.buildSMSLoginParam(getAccountName(), null, isVoice);
        mMobileLoginPresenter.sendSMS();
    }

    @Override
    public String getCountryCode() {
        return "CN";
    }

    @Override
    public String getPhoneCode() {
        return mRegionInfo == null ? "86" : mRegionInfo.code;
    }

    @Override
    public void onSendSMSSuccess(long countdownMs, boolean voice) {
        mSendSMSCodeBtn.startCountDown(countdownMs, 1000);
        showSendSMSTip(true);
        mSMSCodeET.requestFocus();
    }

    @Override
    public void onSMSSendFail(RpcResponse response) {
        showSendSMSTip(false);
        toast(response == null ? null : response.message, 0);
    }

    @Override
    public void onSMSOverLimit(RpcResponse response) {
        onSMSSendFail(response);
    }

    @Override
    public void onCheckCodeError() {
        mSMSCodeET.getEditableText().clear();
    }

    @Override
    public void onNeedShowFamilyAccount(String account, String maskMobile) {
    }

    @Override
    protected void doRealAction(int loginType) {
        mActivityHelper.hideInputMethod();
        mMobileLoginPresenter.buildSMSLoginParam(getAccountName(), mSMSCodeET.getText().toString().trim(), isVoice);
        mMobileLoginPresenter.login();
    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse response) {
        dismissLoading();
        mMobileLoginPresenter.onLoginSuccess(loginParam, response);
    }

    @Override
    public void onClick(View v) {
        if (v == mSendSMSCodeBtn) {
            onSendSMSAction();
        } else if (v == mLoginBtn) {
            onCheckLogin(LOGIN_TYPE_SMS);
        } else if (v == mMobileClearBtn) {
            onClearAccountBtnClickAction();
        } else if (v == mSwitchPwdLoginBtn) {
            if (mAttachedActivity instanceof UserLoginActivity) {
                ((UserLoginActivity) mAttachedActivity).switchToPasswordLogin();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mSendSMSCodeBtn != null) {
            mSendSMSCodeBtn.cancelCountDown();
        }
        super.onDestroyView();
    }
}
