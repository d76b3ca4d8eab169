// Stand-in for the login SDK (not served): login page requests that are not logins. The server
// has no promotion picture for the login page, so that request answers with an error.
package com.ali.user.mobile.login.service.impl;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.login.model.AppLaunchInfoResponseData;
import com.ali.user.mobile.model.LoginParam;

public class UserLoginServiceImpl {
    private static final UserLoginServiceImpl sInstance = new UserLoginServiceImpl();

    public static UserLoginServiceImpl getInstance() {
        return sInstance;
    }

    public void getAppLaunchInfo(LoginParam param, RpcRequestCallback callback) {
        AppLaunchInfoResponseData response = new AppLaunchInfoResponseData();
        response.code = 404;
        response.message = "no launch info";
        callback.onError(response);
    }
}
