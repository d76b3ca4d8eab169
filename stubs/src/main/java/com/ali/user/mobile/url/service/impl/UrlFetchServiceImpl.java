// Stand-in for the login SDK (not served): asks the account server which page serves a scene of
// the account center (e.g. "changeNick") for the signed-in user.
package com.ali.user.mobile.url.service.impl;

import com.ali.user.mobile.callback.RpcRequestCallback;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.h5.MtopAccountCenterUrlResponseData;
import com.ali.user.mobile.url.model.AccountCenterParam;
import com.taobao.login4android.Login;
import com.youku.passport.server.PassportServer;

public class UrlFetchServiceImpl {
    private static final UrlFetchServiceImpl sInstance = new UrlFetchServiceImpl();

    public static UrlFetchServiceImpl getInstance() {
        return sInstance;
    }

    public void navBySceneRemote(AccountCenterParam param, RpcRequestCallback callback) {
        RpcResponse<String> page = PassportServer.getInstance().getAccountCenterUrl(Login.getSid(), param.scene);
        MtopAccountCenterUrlResponseData data = new MtopAccountCenterUrlResponseData();
        data.code = page.code;
        data.message = page.message;
        if (page.code == PassportServer.CODE_SUCCESS) {
            data.h5Url = page.returnValue;
            callback.onSuccess(data);
        } else {
            data.errorMessage = page.message;
            callback.onError(data);
        }
    }
}
