/*
 * Runs a password login screen on top of the library's account login fragment, with its own
 * layout, theming, help page and protocol text. A successful login saves the typed account name
 * and the time as a PwdRecord. On the next open, initMode reads that record and, if it is recent
 * enough and no rollback switch is on, enters history mode with the account shown masked. The
 * account watcher, the clear button and focus changes keep the clear buttons and isHistoryMode in
 * step with what the user types. checkSignInable enables login only when both fields hold text.
 */
package com.youku.usercenter.passport.ucc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.base.ui.StatusBarHelper;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.AliUserLoginFragment;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.UrlParam;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.service.NavigatorService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.StringUtil;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.data.PwdRecord;
import com.youku.usercenter.passport.fragment.PassportProtocolHelper;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.util.ThemeUtil;

public class CustomUserLoginFragment extends AliUserLoginFragment implements View.OnFocusChangeListener {

    private static final String FROM_TAOBAO = "?fromTaobaoSdk=true";

    @Override
    protected void onCheckLogin(final int loginType) {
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

    @Override
    protected void generateProtocol(String appName, String zhuche) {
        PassportProtocolHelper.generateProtocol(mAttachedActivity, mProtocolTV);
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.YOUKU_ACCOUNT;
    }

    @Override
    protected void initMode() {
        if (RollBackSwitch.willRollBack("rollback_read_record")) {
            return ;
        }
        PwdRecord pwdRecord = PassportPreference.getInstance(mAttachedActivity).getPwdRecord();
        if (pwdRecord != null) {

            // A record whose loginTime is more than 889032704 ms before now is treated as expired,
            // so the screen opens in normal mode.
            if (System.currentTimeMillis() - pwdRecord.loginTime > 889032704L) {
                Logger.e(TAG, "record expires");
                return ;
            }
            isHistoryMode = true;
            // mCurrentSelectedAccount keeps the full typed name while the field shows only the
            // masked form from hideAccount; an empty masked string leaves the field untouched.
            mCurrentSelectedAccount = pwdRecord.userInputName;
            String hideAccount = StringUtil.hideAccount(mCurrentSelectedAccount);
            if (!TextUtils.isEmpty(hideAccount)) {
                mAccountET.setText(hideAccount);
            }
        }
    }

    @Override
    protected void initAccountWatcher() {
        // Shows the account clear button only while the text is non-empty and the button is
        // enabled, hides it when the text is empty, and rechecks the login button on every change.
        mTextWatcherAccount = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAccountClearBtn != null) {
                    if (s == null || s.length() == 0) {
                        if (mAccountClearBtn.getVisibility() != View.GONE) {
                            mAccountClearBtn.setVisibility(View.GONE);
                        }
                    } else {
                        if (mAccountClearBtn.getVisibility() != View.VISIBLE && mAccountClearBtn.isEnabled()) {
                            mAccountClearBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The first change the watcher sees keeps history mode; every later change clears
                // it, so editing the field drops the remembered account.
                if (firstChange) {
                    firstChange = false;
                } else {
                    isHistoryMode = false;
                }
                checkSignInable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Read and reset only by the account watcher, to let its first text change pass without
     * leaving history mode.
     */
    private boolean firstChange = true;

    @Override
    protected void checkSignInable() {
        String account = mAccountET.getText().toString();
        String password = mPasswordET.getText().toString();
        boolean loginable = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
        mLoginBtn.setEnabled(loginable);

    }

    @Override
    protected void onClearAccountBtnClickAction() {
        mAccountET.getEditableText().clear();
        mAccountET.setEnabled(true);
        isHistoryMode = false;
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_user_login_u;
    }

    @Override
    public void initViews(View view) {
        // 优酷没有指纹登录
        mFingerPrintLoginPresenter = null;
        // mFingerPrintLoginPresenter is cleared before the base class sets up its views, so that
        // setup sees no fingerprint presenter.
        super.initViews(view);
        if (mAttachedActivity.getSupportActionBar() != null) {
            mAttachedActivity.getSupportActionBar().setTitle(getResources().getString(R.string.passport_login_password));
        }
        // This fragment listens for focus on both fields so each clear button shows only while its
        // own field is focused.
        mAccountET.setOnFocusChangeListener(this);
        mPasswordET.setOnFocusChangeListener(this);
        TextView help = view.findViewById(R.id.passport_help);
        if (help != null) {
            help.setOnClickListener(this);
        }
        ImageView mLogo = (ImageView) view.findViewById(R.id.passport_youku_logo);
        ThemeUtil.setLogo(mLogo);
        ThemeUtil.setButtonFilled(mLoginBtn);
        ThemeUtil.setTextColor(mForgetPasswordTV);

        PassportConfig config = PassportManager.getInstance().getConfig();
        // The config is null-checked here, and its mHideAccountPhoneSwitch flag hides the button
        // that switches to SMS login.
        if (config != null && config.mHideAccountPhoneSwitch) {
            mSwitchSmsLoginBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mAccountET == v) {
            if (hasFocus && mAccountET.getText().length() > 0) {
                mAccountClearBtn.setVisibility(View.VISIBLE);
            } else {
                mAccountClearBtn.setVisibility(View.GONE);
            }
        } else if (mPasswordET == v) {
            if (hasFocus && mPasswordET.getText().length() > 0) {
                mPasswordClearBtn.setVisibility(View.VISIBLE);
            } else {
                mPasswordClearBtn.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aliuser_login_forgot_password_tv) {
            // Forgot-password asks the presenter for the reset page, using the current account
            // name, the "retrivePwd" scene and the fixed value 23.
            mUserLoginPresenter.fetchUrlAndToWebView(mAttachedActivity, getAccountName(), "retrivePwd", 23);
        } else if (R.id.passport_help == v.getId()) {
            openHelp();
        }
        else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        StatusBarHelper.setStatusBarMode(mAttachedActivity, false);
        Logger.e("isLogining: " + PassportManager.getInstance().isLogining());
        return view;
    }

    @Override
    protected void openHelp() {
        // Returns early when the attached activity can't be used, so no click is logged and no
        // page opens.
        if (!isActivityAvaiable()) {
            return ;
        }
        UrlParam urlParam = new UrlParam();

        // The help URL is the configured help address with a fixed tracking suffix appended, and
        // the same suffix is sent with the click statistic.
        urlParam.url = PassportManager.getInstance().getConfig().mPassportHelpUrl + "&a21et.12493088.feedback.1";
        Statistics.UIClick("page_loginpassport", "YKLoginPageClickHelp", "a21et.12493088.feedback.1");
        if (!TextUtils.isEmpty(urlParam.url)) {
            ServiceFactory.getService(NavigatorService.class)
                    .openWebViewPage(mAttachedActivity, urlParam);
        }
    }

    @Override
    protected void switchMode(boolean historyMode, HistoryAccount account) {

    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse rpcResponse) {
        dismissLoading();
        mUserLoginPresenter.onLoginSuccess(loginParam, rpcResponse);
        PwdRecord pwdRecord = new PwdRecord();
        pwdRecord.userInputName = getAccountName();
        pwdRecord.loginTime = System.currentTimeMillis();

        PassportPreference.getInstance(mAttachedActivity).setPwdRecord(pwdRecord);
    }

    @Override
    protected void leadSetFingerPrintLogin(LoginParam param, RpcResponse<LoginReturnData> response, BaseLoginPresenter presenter) {
        dismissLoading();
        mUserLoginPresenter.onLoginSuccess(param, response);
    }
}
