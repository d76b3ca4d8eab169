// Stand-in for the login SDK (not served): polls the account server (PassportServer) whether the
// login QR code this device shows was confirmed on another device; then that account logs in here
// as any SDK login does (LoginDataHelper) and the callback hears success. An unknown code fails;
// stopQrLogin ends the polling without an answer.
package com.taobao.login4android;

import android.os.Handler;
import android.os.Looper;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.taobao.login4android.qrcode.callback.ICallback;
import com.taobao.login4android.qrcode.result.LoginResult;
import com.youku.passport.server.PassportServer;

import java.util.HashMap;
import java.util.Map;

public class UIDataComponent {
    private static final UIDataComponent sInstance = new UIDataComponent();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPoll;

    public static UIDataComponent getInstance() {
        return sInstance;
    }

    public void qrLogin(final String qrCode, final long cycle, final ICallback<LoginResult> callback) {
        stopQrLogin();
        mPoll = new Runnable() {
            @Override
            public void run() {
                RpcResponse<LoginReturnData> response = PassportServer.getInstance().pollQrLogin(qrCode);
                if (response.code == PassportServer.CODE_QR_WAITING) {
                    mHandler.postDelayed(this, cycle);
                    return;
                }
                mPoll = null;
                if (response.code == PassportServer.CODE_SUCCESS) {
                    Map<String, String> ext = new HashMap<>();
                    ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, "qrcode");
                    LoginDataHelper.processLoginReturnData(true, response.returnValue, ext);
                    callback.onSuccess(new LoginResult(0, response.message, response.actionType, null));
                } else {
                    callback.onFailure(new LoginResult(response.code, response.message, response.actionType, null));
                }
            }
        };
        mHandler.postDelayed(mPoll, cycle);
    }

    public void stopQrLogin() {
        if (mPoll != null) {
            mHandler.removeCallbacks(mPoll);
            mPoll = null;
        }
    }
}
