// Stand-in for the login SDK (not served): the account + password login form. In history mode
// (prefilled with a masked account) the full account is mCurrentSelectedAccount. The switch
// button goes to the SMS form.
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.user.mobile.login.presenter.UserLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.ui.R;

public class AliUserLoginFragment extends BaseLoginFragment {
    public static final int LOGIN_TYPE_PASSWORD = 2;

    protected EditText mAccountET;
    protected EditText mPasswordET;
    protected View mAccountClearBtn;
    protected View mPasswordClearBtn;
    protected TextView mForgetPasswordTV;
    protected View mSwitchSmsLoginBtn;
    protected TextWatcher mTextWatcherAccount;
    protected UserLoginPresenter mUserLoginPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "login.UserLoginFragment";
        mUserLoginPresenter = new UserLoginPresenter(this, new LoginParam());
    }

    @Override
    protected int getLayoutContent() {
        return R.layout.aliuser_fragment_user_login;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        mAccountET = (EditText) view.findViewById(R.id.aliuser_login_account_et);
        mPasswordET = (EditText) view.findViewById(R.id.aliuser_login_password_et);
        mAccountClearBtn = view.findViewById(R.id.aliuser_login_account_clear_iv);
        mPasswordClearBtn = view.findViewById(R.id.aliuser_login_password_clear_iv);
        mForgetPasswordTV = (TextView) view.findViewById(R.id.aliuser_login_forgot_password_tv);
        mSwitchSmsLoginBtn = view.findViewById(R.id.aliuser_login_switch_smslogin);
        mLoginBtn = (Button) view.findViewById(R.id.aliuser_login_login_btn);

        initAccountWatcher();
        if (mTextWatcherAccount != null) {
            mAccountET.addTextChangedListener(mTextWatcherAccount);
        }
        mPasswordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mPasswordClearBtn != null) {
                    mPasswordClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                }
                checkSignInable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setEnabled(false);
        if (mAccountClearBtn != null) {
            mAccountClearBtn.setOnClickListener(this);
        }
        if (mPasswordClearBtn != null) {
            mPasswordClearBtn.setOnClickListener(this);
        }
        if (mForgetPasswordTV != null) {
            mForgetPasswordTV.setOnClickListener(this);
        }
        if (mSwitchSmsLoginBtn != null) {
            mSwitchSmsLoginBtn.setOnClickListener(this);
        }
        initMode();
    }

    protected void initAccountWatcher() {
        mTextWatcherAccount = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isHistoryMode = false;
                checkSignInable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    protected void checkSignInable() {
        mLoginBtn.setEnabled(mAccountET.getText().length() > 0 && mPasswordET.getText().length() > 0);
    }

    protected String getAccountName() {
        if (isHistoryMode && mCurrentSelectedAccount != null) {
            return mCurrentSelectedAccount;
        }
        return mAccountET == null ? null : mAccountET.getText().toString().trim();
    }

    @Override
    protected void doRealAction(int loginType) {
        mActivityHelper.hideInputMethod();
        mUserLoginPresenter.loginByPassword(getAccountName(), mPasswordET.getText().toString());
    }

    @Override
    public void onSuccess(LoginParam loginParam, RpcResponse response) {
        dismissLoading();
        mUserLoginPresenter.onLoginSuccess(loginParam, response);
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            onCheckLogin(LOGIN_TYPE_PASSWORD);
        } else if (v == mAccountClearBtn) {
            onClearAccountBtnClickAction();
        } else if (v == mPasswordClearBtn) {
            mPasswordET.getEditableText().clear();
        } else if (v == mForgetPasswordTV) {
            mUserLoginPresenter.fetchUrlAndToWebView(mAttachedActivity, getAccountName(), "retrivePwd", getLoginSite());
        } else if (v == mSwitchSmsLoginBtn) {
            if (mAttachedActivity instanceof UserLoginActivity) {
                ((UserLoginActivity) mAttachedActivity).switchToMobileLogin();
            }
        }
    }
}
