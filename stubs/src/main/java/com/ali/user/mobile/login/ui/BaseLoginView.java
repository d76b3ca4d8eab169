// Stand-in for the login SDK (not served): what a login presenter asks of its page.
package com.ali.user.mobile.login.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegionInfo;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;

import java.util.List;

public interface BaseLoginView {
    Activity getBaseActivity();

    void onSuccess(LoginParam loginParam, RpcResponse response);

    void onError(RpcResponse response);

    HistoryAccount getHistoryAccount();

    boolean isHistoryMode();

    void alert(String title, String message, String positiveButtonText, DialogInterface.OnClickListener positiveListener,
               String negativeButtonText, DialogInterface.OnClickListener negativeListener);

    void alertList(String[] items, DialogInterface.OnClickListener listener, boolean cancelable);

    void dismissAlertDialog();

    void onNotify(RpcResponse response);

    void onNeedVerification(String url, int type);

    void setLoginAccountInfo(String account);

    void showFingerprintLogin();

    void onLoginFail();

    boolean loginFailHandler(RpcResponse response);

    void onGetRegion(List<RegionInfo> list);

    void onNeedReg(Login2RegParam login2RegParam);

    LoginType getLoginType();

    int getLoginSite();

    void leadSetFingerPrint(LoginParam loginParam, RpcResponse<LoginReturnData> response, BaseLoginPresenter presenter);

    boolean isActive();

    void showLoading();

    void dismissLoading();

    void toast(String msg, int length);

    String getPageName();
}
