/*
 * Login presenter that keeps a number-type token across the base class's update of login
 * parameters after an RPC response.
 */
package com.youku.usercenter.passport.ucc;

import android.text.TextUtils;

import com.ali.user.mobile.login.presenter.BaseLoginPresenter;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;

public class PasspportSimLoginPresenter extends BaseLoginPresenter {
    public PasspportSimLoginPresenter(BaseLoginView loginView, LoginParam loginParam) {
        super(loginView, loginParam);
    }

    @Override
    protected void updateLoginParam(LoginParam loginParam, RpcResponse rpcResponse) {
        String oldToken = "";
        // The token is saved only when tokenType is exactly "NUMBER"; for any other type the base
        // update stands.
        if ("NUMBER".equals(loginParam.tokenType)) {
            oldToken = loginParam.token;
        }
        super.updateLoginParam(loginParam, rpcResponse);
        // A null or empty saved token is not restored, so the base result is kept.
        if (!TextUtils.isEmpty(oldToken)) {
            loginParam.token = oldToken;
        }
    }
}
