// Stand-in for the login SDK (not served): the register form (mobile, SMS code, optional
// password and e-mail). "Send code" asks the server for a code; the register button registers
// and logs the new account in.
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.helper.ActivityUIHelper;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.register.model.MobileRegisterParam;
import com.ali.user.mobile.register.presenter.MobileRegisterPresenter;
import com.ali.user.mobile.ui.R;
import com.ali.user.mobile.ui.widget.CountDownButton;

public class AliUserMobileRegisterFragment extends Fragment implements View.OnClickListener,
        MobileRegisterPresenter.View {
    private static final long COUNT_DOWN_MS = 60000;

    protected AppCompatActivity mAttachedActivity;
    protected ActivityUIHelper mActivityHelper;
    protected EditText mMobileET;
    protected EditText mSMSCodeET;
    protected EditText mPasswordET;
    protected EditText mEmailET;
    protected CountDownButton mSendSMSCodeBtn;
    protected Button mRegBtn;
    protected TextView mProtocolTV;
    protected CheckBox mProtocolCheckbox;
    protected MobileRegisterPresenter mPresenter;
    protected boolean isVoice;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedActivity = (AppCompatActivity) context;
        mActivityHelper = new ActivityUIHelper(mAttachedActivity);
        mPresenter = new MobileRegisterPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutContent(), container, false);
        initViews(view);
        return view;
    }

    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_mobile_register;
    }

    protected void initViews(View view) {
        mMobileET = (EditText) view.findViewById(R.id.aliuser_register_mobile_et);
        mSMSCodeET = (EditText) view.findViewById(R.id.aliuser_register_sms_code_et);
        mPasswordET = (EditText) view.findViewById(R.id.aliuser_register_password_et);
        mEmailET = (EditText) view.findViewById(R.id.aliuser_register_email_et);
        mSendSMSCodeBtn = (CountDownButton) view.findViewById(R.id.aliuser_register_send_smscode_btn);
        mRegBtn = (Button) view.findViewById(R.id.aliuser_register_reg_btn);
        mProtocolTV = (TextView) view.findViewById(R.id.aliuser_protocol_tv);
        mProtocolCheckbox = (CheckBox) view.findViewById(R.id.aliuser_protocol_cb);
        mSendSMSCodeBtn.setOnClickListener(this);
        mRegBtn.setOnClickListener(this);
        if (mProtocolTV != null) {
            generateProtocol();
        }
    }

    protected void generateProtocol() {
    }

    protected void showSendSMSTip() {
        toast(getString(R.string.aliuser_sms_code_sent), 0);
    }

    protected void setTipGone() {
    }

    protected void openHelp() {
    }

    public String getPageName() {
        return "Page_Reg";
    }

    protected void sendCodeAction() {
        onSendSMSAction(false);
    }

    protected void onSendSMSAction(boolean voice) {
        isVoice = voice;
        mActivityHelper.hideInputMethod();
        mPresenter.sendSMS(mMobileET.getText().toString().trim());
    }

    protected void registerAction() {
        if (mProtocolCheckbox != null && !mProtocolCheckbox.isChecked()) {
            toast(getString(R.string.aliuser_sms_check_protocol_hint), 0);
            return;
        }
        mPresenter.register(createBaseRegisterParam(), buildRegisterParam());
    }

    protected RegistParam createBaseRegisterParam() {
        return new RegistParam();
    }

    protected MobileRegisterParam buildRegisterParam() {
        MobileRegisterParam param = new MobileRegisterParam();
        param.mobileNum = mMobileET.getText().toString().trim();
        param.smsCode = mSMSCodeET.getText().toString().trim();
        if (mPasswordET != null && mPasswordET.getText().length() > 0) {
            param.password = mPasswordET.getText().toString();
        }
        if (mEmailET != null && mEmailET.getText().length() > 0) {
            param.email = mEmailET.getText().toString().trim();
        }
        param.countryCode = "86";
        return param;
    }

    /**
     * 6 to 20 characters with at least one letter and one digit.
     */
    protected boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            return true;
        }
        return password.length() >= 6 && password.length() <= 20
                && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
    }

    protected boolean isEmailValid(String email) {
        return TextUtils.isEmpty(email) || Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    protected void toast(String msg, int length) {
        if (mActivityHelper != null) {
            mActivityHelper.toast(msg, length);
        }
    }

    protected boolean isActivityAvaiable() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && isAdded();
    }

    @Override
    public void onClick(View v) {
        if (v == mSendSMSCodeBtn) {
            sendCodeAction();
        } else if (v == mRegBtn) {
            registerAction();
        }
    }

    @Override
    public void onSMSSent() {
        mSendSMSCodeBtn.startCountDown(COUNT_DOWN_MS, 1000);
        showSendSMSTip();
    }

    @Override
    public void onRegisterFail(String message) {
        toast(message, 0);
    }

    @Override
    public boolean isActive() {
        return isActivityAvaiable();
    }

    @Override
    public void onDestroyView() {
        if (mSendSMSCodeBtn != null) {
            mSendSMSCodeBtn.cancelCountDown();
        }
        super.onDestroyView();
    }
}
