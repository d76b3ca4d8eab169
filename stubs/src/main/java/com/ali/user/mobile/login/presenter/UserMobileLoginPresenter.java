// Stand-in for the login SDK (not served): the SMS login page's presenter; sends the code and
// logs in by mobile and code (buildSMSLoginParam first).
package com.ali.user.mobile.login.presenter;

import com.ali.user.mobile.login.ui.BaseLoginView;
import com.ali.user.mobile.login.ui.UserMobileLoginView;
import com.ali.user.mobile.model.LoginParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.youku.passport.server.PassportServer;

public class UserMobileLoginPresenter extends BaseLoginPresenter {
    public static final long SMS_COUNTDOWN_MS = 60000;

    private boolean mVoice;

    public UserMobileLoginPresenter(BaseLoginView view, LoginParam loginParam) {
        super(view, loginParam);
    }

    public void buildSMSLoginParam(String mobile, String code, boolean voice) {
        mLoginParam.loginAccount = mobile;
        mLoginParam.smsCode = code;
        mLoginParam.loginPassword = null;
        mLoginParam.token = null;
        mLoginParam.tokenType = null;
        mLoginParam.loginType = "mobile_sms_code";
        mVoice = voice;
    }

    /**
     * Sends a code to the mobile of the login param.
     */
    public void sendSMS() {
        final RpcResponse<String> response = PassportServer.getInstance().sendSmsCode(mLoginParam.loginAccount);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!(mViewer instanceof UserMobileLoginView) || !mViewer.isActive()) {
                    return;
                }
                UserMobileLoginView view = (UserMobileLoginView) mViewer;
                if (response.code == PassportServer.CODE_SUCCESS) {
                    mLoginParam.smsSid = response.returnValue;
                    view.onSendSMSSuccess(SMS_COUNTDOWN_MS, mVoice);
                } else {
                    view.onSMSSendFail(response);
                }
            }
        });
    }
}
