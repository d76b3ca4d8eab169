// Stand-in for the login SDK (not served): runs a login against the login server and hands the
// answer to its page. A login with a token uses the token; one with an SMS code logs in by mobile
// and code; otherwise account and password. Answers reach the page on the main thread.
package com.ali.user.mobile.login.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.data.model.Login2RegParam;
import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.youku.passport.server.PassportServer;

import java.util.HashMap;
import java.util.Map;

public class BaseLoginPresenter {
    protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected BaseLoginView mViewer;
    protected LoginParam mLoginParam;

    public BaseLoginPresenter(BaseLoginView view, LoginParam loginParam) {
        mViewer = view;
        mLoginParam = loginParam == null ? new LoginParam() : loginParam;
    }

    public LoginParam getLoginParam() {
        return mLoginParam;
    }

    public void login() {
        mViewer.showLoading();
        final LoginParam param = mLoginParam;
        final RpcResponse<LoginReturnData> response;
        PassportServer server = PassportServer.getInstance();
        if (param.token != null && param.tokenType != null) {
            response = server.loginByToken(param.token, param.tokenType);
        } else if (param.smsCode != null) {
            response = server.loginBySms(param.loginAccount, param.smsCode);
        } else {
            response = server.loginByPassword(param.loginAccount, param.loginPassword);
        }
        deliver(param, response);
    }

    /**
     * Registers the account a "needs registration" answer named and logs it in.
     */
    public void directRegister(RegistParam registParam, String token, boolean needTaobao) {
        mViewer.showLoading();
        deliver(mLoginParam, PassportServer.getInstance().registerByToken(token));
    }

    protected void deliver(final LoginParam param, final RpcResponse<LoginReturnData> response) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mViewer.isActive()) {
                    return;
                }
                if (response.code == PassportServer.CODE_SUCCESS) {
                    updateLoginParam(param, response);
                    mViewer.onSuccess(param, response);
                } else if (response.code == PassportServer.CODE_NEED_REGISTER) {
                    mViewer.dismissLoading();
                    Login2RegParam reg = new Login2RegParam();
                    reg.token = response.returnValue == null ? null : response.returnValue.token;
                    mViewer.onNeedReg(reg);
                } else {
                    onReceiverOtherError(response);
                }
            }
        });
    }

    /**
     * Keeps what a later login of the same page needs from the answer.
     */
    protected void updateLoginParam(LoginParam loginParam, RpcResponse rpcResponse) {
        if (rpcResponse != null && rpcResponse.returnValue instanceof LoginReturnData) {
            LoginReturnData data = (LoginReturnData) rpcResponse.returnValue;
            loginParam.token = data.token;
            loginParam.loginAccount = data.showLoginId == null ? loginParam.loginAccount : data.showLoginId;
        }
    }

    protected void onReceiverOtherError(RpcResponse<LoginReturnData> response) {
        onLoginFail(response);
    }

    public void onLoginSuccess(LoginParam loginParam, RpcResponse response) {
        Object value = response == null ? null : response.returnValue;
        if (!(value instanceof LoginReturnData)) {
            onLoginFail(response);
            return;
        }
        Map<String, String> ext = new HashMap<>();
        ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, loginParam == null ? null : loginParam.loginType);
        LoginDataHelper.processLoginReturnData(true, (LoginReturnData) value, ext);
    }

    public void onLoginFail(RpcResponse response) {
        mViewer.dismissLoading();
        if (!mViewer.loginFailHandler(response)) {
            mViewer.toast(response == null ? null : response.message, 0);
        }
        mViewer.onLoginFail();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
