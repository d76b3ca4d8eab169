// Stand-in for the login SDK (not served): the register form's presenter. A code must be sent
// first (its session id); a successful register logs the new account in.
package com.ali.user.mobile.register.presenter;

import android.os.Handler;
import android.os.Looper;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.model.RegistParam;
import com.ali.user.mobile.register.model.MobileRegisterParam;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.youku.passport.server.PassportServer;

import java.util.HashMap;
import java.util.Map;

public class MobileRegisterPresenter {

    public interface View {
        void onSMSSent();

        void onRegisterFail(String message);

        boolean isActive();
    }

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final View mView;
    private String mSessionId;

    public MobileRegisterPresenter(View view) {
        mView = view;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void sendSMS(String mobile) {
        final RpcResponse<String> response = PassportServer.getInstance().sendSmsCode(mobile);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mView.isActive()) {
                    return;
                }
                if (response.code == PassportServer.CODE_SUCCESS) {
                    mSessionId = response.returnValue;
                    mView.onSMSSent();
                } else {
                    mView.onRegisterFail(response.message);
                }
            }
        });
    }

    public void register(RegistParam registParam, MobileRegisterParam param) {
        final RpcResponse<LoginReturnData> response = PassportServer.getInstance()
                .register(param.mobileNum, param.smsCode, param.password, param.email);
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response.code == PassportServer.CODE_SUCCESS) {
                    Map<String, String> ext = new HashMap<>();
                    ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, "register");
                    LoginDataHelper.processLoginReturnData(true, response.returnValue, ext);
                } else if (mView.isActive()) {
                    mView.onRegisterFail(response.message);
                }
            }
        });
    }
}
