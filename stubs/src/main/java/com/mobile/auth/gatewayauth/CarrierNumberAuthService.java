// Stand-in for the carrier number-authentication SDK (gatewayauth, not served) behind the login
// SDK's one-key service. One-key login needs the carrier gateway reached over mobile data with a
// SIM card; neither exists here, so every step reports "unavailable" and the login pages fall
// back to their other ways in.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;

import com.ali.user.mobile.model.CommonCallback;
import com.ali.user.mobile.model.NumAuthCallback;
import com.ali.user.mobile.model.NumAuthTokenCallback;
import com.ali.user.mobile.service.NumberAuthService;

public class CarrierNumberAuthService implements NumberAuthService {
    public static final int CODE_UNAVAILABLE = 600008;
    public static final String MSG_UNAVAILABLE = "当前网络环境不支持本机号码一键登录";

    @Override
    public void init(Context context, NumAuthCallback callback) {
        if (callback != null) {
            callback.onInit(false);
        }
    }

    @Override
    public void getLoginPhone(Context context, int timeoutMs, Intent intent, CommonCallback callback) {
        if (callback != null) {
            callback.onFail(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
        }
    }

    @Override
    public void getLoginToken(NumAuthTokenCallback callback) {
        if (callback != null) {
            callback.onGetAuthTokenFail(CODE_UNAVAILABLE, MSG_UNAVAILABLE);
        }
    }
}
