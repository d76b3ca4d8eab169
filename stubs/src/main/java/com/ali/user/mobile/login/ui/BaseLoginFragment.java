// Stand-in for the login SDK (not served): base of the SDK's login forms (support Fragment). It
// inflates getLayoutContent(), finds the protocol line and checkbox, and implements the page
// side of BaseLoginView with toasts and a progress dialog. The protocol checkbox must be ticked
// before a login (mCheckBoxSwitch); the "check" argument ticks it in advance.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.helper.ActivityUIHelper;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.presenter.FingerPrintLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.navigation.NavigatorManager;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.ui.R;

import java.util.List;

public abstract class BaseLoginFragment extends Fragment implements BaseLoginView, View.OnClickListener {
    public static final int LOGIN_TYPE_DEFAULT = 0;

    protected String TAG = "login.BaseLoginFragment";

    protected AppCompatActivity mAttachedActivity;
    protected View mRootView;
    protected ActivityUIHelper mActivityHelper;
    protected TextView mProtocolTV;
    protected CheckBox mProtocolCB;
    protected boolean mCheckBoxSwitch = true;
    protected Button mLoginBtn;
    protected boolean isHistoryMode;
    protected String mCurrentSelectedAccount;
    protected FingerPrintLoginPresenter mFingerPrintLoginPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedActivity = (AppCompatActivity) context;
        mActivityHelper = new ActivityUIHelper(mAttachedActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutContent(), container, false);
        initViews(mRootView);
        return mRootView;
    }

    protected abstract int getLayoutContent();

    public void initViews(View view) {
        mProtocolTV = (TextView) view.findViewById(R.id.aliuser_protocol_tv);
        mProtocolCB = (CheckBox) view.findViewById(R.id.aliuser_protocol_cb);
        if (mProtocolCB != null && getArguments() != null && getArguments().getBoolean("check")) {
            mProtocolCB.setChecked(true);
        }
        if (mProtocolTV != null) {
            generateProtocol(getString(R.string.aliuser_app_name), getString(R.string.aliuser_login_text));
        }
    }

    /**
     * Fills the protocol line; pages override it with their own links.
     */
    protected void generateProtocol(String appName, String action) {
        mProtocolTV.setText(getString(R.string.aliuser_sms_check_protocol_hint));
    }

    /**
     * The login button was pressed; pages may check more before doRealAction.
     */
    protected void onCheckLogin(int loginType) {
        if (mCheckBoxSwitch && mProtocolCB != null && !mProtocolCB.isChecked()) {
            toast(getString(R.string.aliuser_sms_check_protocol_hint), 0);
            return;
        }
        doRealAction(loginType);
    }

    protected void doRealAction(int loginType) {
    }

    protected void initMode() {
    }

    protected void setTipGone() {
    }

    protected void switchMode(boolean historyMode, HistoryAccount account) {
        isHistoryMode = historyMode;
    }

    protected void onClearAccountBtnClickAction() {
    }

    protected void openHelp() {
    }

    protected void leadSetFingerPrintLogin(LoginParam loginParam, RpcResponse<LoginReturnData> response,
                                           BaseLoginPresenter presenter) {
        onSuccess(loginParam, response);
    }

    protected boolean isActivityAvaiable() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && isAdded();
    }

    // ------------------------------------------------------------------ BaseLoginView

    @Override
    public Activity getBaseActivity() {
        return mAttachedActivity;
    }

    @Override
    public void onError(RpcResponse response) {
        dismissLoading();
        toast(response == null ? null : response.message, 0);
    }

    @Override
    public HistoryAccount getHistoryAccount() {
        return null;
    }

    @Override
    public boolean isHistoryMode() {
        return isHistoryMode;
    }

    @Override
    public void alert(String title, String message, String positiveButtonText,
                      DialogInterface.OnClickListener positiveListener, String negativeButtonText,
                      DialogInterface.OnClickListener negativeListener) {
        toast(message, 0);
    }

    @Override
    public void alertList(String[] items, DialogInterface.OnClickListener listener, boolean cancelable) {
    }

    @Override
    public void dismissAlertDialog() {
    }

    @Override
    public void onNotify(RpcResponse response) {
        toast(response == null ? null : response.message, 0);
    }

    @Override
    public void onNeedVerification(String url, int type) {
        NavigatorManager.getInstance().navToVerificationPage(mAttachedActivity, url, type);
    }

    @Override
    public void setLoginAccountInfo(String account) {
    }

    @Override
    public void showFingerprintLogin() {
    }

    @Override
    public void onLoginFail() {
    }

    @Override
    public boolean loginFailHandler(RpcResponse response) {
        return false;
    }

    @Override
    public void onGetRegion(List<RegionInfo> list) {
    }

    @Override
    public void onNeedReg(Login2RegParam login2RegParam) {
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    @Override
    public int getLoginSite() {
        return DataProviderFactory.getDataProvider().getSite();
    }

    @Override
    public void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> response,
                                   BaseLoginPresenter presenter) {
        leadSetFingerPrintLogin(loginParam, response, presenter);
    }

    @Override
    public boolean isActive() {
        return isActivityAvaiable();
    }

    @Override
    public void showLoading() {
        if (mActivityHelper != null) {
            mActivityHelper.showProgress();
        }
    }

    @Override
    public void dismissLoading() {
        if (mActivityHelper != null) {
            mActivityHelper.dismissProgress();
        }
    }

    @Override
    public void toast(String msg, int length) {
        if (mActivityHelper != null) {
            mActivityHelper.toast(msg, length);
        }
    }

    @Override
    public String getPageName() {
        return "Page_Login";
    }

    @Override
    public void onClick(View v) {
    }
}
