// Stand-in for the login SDK (not served): the SMS login page's presenter; sends the code and
// logs in by mobile and code.
package com.ali.user.mobile.login.presenter;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.youku.passport.server.PassportServer;

public class UserMobileLoginPresenter extends BaseLoginPresenter {

    public interface SendCodeCallback {
        void onSent(String sessionId);

        void onFail(String message);
    }

    public UserMobileLoginPresenter(BaseLoginView view, LoginParam loginParam) {
        super(view, loginParam);
    }

    public void sendSMS(String mobile, final SendCodeCallback callback) {
        final RpcResponse<String> response = PassportServer.getInstance().sendSmsCode(mobile);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.code == PassportServer.CODE_SUCCESS) {
                    mLoginParam.smsSid = response.returnValue;
                    callback.onSent(response.returnValue);
                } else {
                    callback.onFail(response.message);
                }
            }
        });
    }

    public void loginBySms(String mobile, String code) {
        mLoginParam.loginAccount = mobile;
        mLoginParam.smsCode = code;
        mLoginParam.loginPassword = null;
        mLoginParam.token = null;
        mLoginParam.tokenType = null;
        mLoginParam.loginType = "mobile_sms_code";
        login();
    }
}
