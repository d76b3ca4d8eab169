/*
 * Login presenter that keeps a number-type token across the base parameter update, and shows other
 * RPC errors as a toast through the view.
 */
package com.youku.usercenter.passport.ucc;

import android.text.TextUtils;

import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;

public class SNSOneKeyLoginPresenter extends BaseLoginPresenter {
    public SNSOneKeyLoginPresenter(BaseLoginView loginView, LoginParam loginParam) {
        super(loginView, loginParam);
    }

    @Override
    protected void updateLoginParam(LoginParam loginParam, RpcResponse rpcResponse) {
        String oldToken = "";
        // The token is saved only for tokenType "NUMBER" and is put back after the base update
        // when it is non-empty.
        if ("NUMBER".equals(loginParam.tokenType)) {
            oldToken = loginParam.token;
        }
        super.updateLoginParam(loginParam, rpcResponse);
        if (!TextUtils.isEmpty(oldToken)) {
            loginParam.token = oldToken;
        }
    }

    @Override
    protected void onReceiverOtherError(RpcResponse<LoginReturnData> response) {
        // Errors with no message, or arriving with no view attached, are dropped. Otherwise the
        // response code is passed to the view together with the message. The base class's handling
        // is not invoked here.
        if (mViewer != null && !TextUtils.isEmpty(response.message)) {
            mViewer.toast(response.message, response.code);
        }
    }
}
