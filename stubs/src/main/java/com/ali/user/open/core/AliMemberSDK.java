// Stand-in for the member SDK (not served): the shop-site member SDK the shop-site login starts.
// It has nothing to set up in this build, so init always succeeds. Its services reach the
// shop-site: nobody is signed in to the shop-site here, so gateway requests that need a session
// fail with SESSION_EXPIRED, and authorisation needs the shop-site app, which is not installed.
package com.ali.user.open.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.context.KernelContext;
import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;
import com.ali.user.open.core.model.RpcResponse;
import com.ali.user.open.core.service.RpcService;
import com.ali.user.open.oauth.OauthCallback;
import com.ali.user.open.oauth.OauthService;

import java.util.Map;

public class AliMemberSDK {
    public static final int CODE_APP_NOT_INSTALLED = 10003;

    private static Environment sEnvironment = Environment.ONLINE;

    private static final RpcService sRpcService = new RpcService() {
        @Override
        public void remoteBusiness(RpcRequest request, Class<?> responseClass, RpcRequestCallbackWithCode callback) {
            RpcResponse response = new RpcResponse();
            response.code = 401;
            response.message = "未登录淘宝账号";
            callback.onError("SESSION_EXPIRED", response);
        }
    };

    private static final OauthService sOauthService = new OauthService() {
        @Override
        public void oauth(Activity activity, String site, Map<String, String> params, OauthCallback callback) {
            boolean installed;
            try {
                activity.getPackageManager().getPackageInfo("com.taobao.taobao", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            callback.onFail(site, CODE_APP_NOT_INSTALLED, installed ? "授权失败" : "请先安装淘宝客户端");
        }
    };

    public static void setEnvironment(Environment environment) {
        sEnvironment = environment;
    }

    public static void init(Context context, String masterSite, InitResultCallback callback) {
        KernelContext.sdkInitialized = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        if (clazz == RpcService.class) {
            return (T) sRpcService;
        } else if (clazz == OauthService.class) {
            return (T) sOauthService;
        }
        return null;
    }
}
