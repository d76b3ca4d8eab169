// Stand-in for the member SDK (not served): the shop-site member SDK the shop-site login starts.
// It has nothing to set up in this build, so init always succeeds. Its services reach the
// shop-site: nobody is signed in to the shop-site here, so gateway requests that need a session
// fail with SESSION_EXPIRED, and authorisation needs the shop-site app, which is not installed.
// A trust login or bind (UccService) first takes the host app's user token from the data provider,
// then needs the same authorisation; so no session at another site (SessionService) comes about.
// Login pages of a site are those on its "login." host.
package com.ali.user.open.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ali.user.open.core.callback.InitResultCallback;
import com.ali.user.open.core.callback.MemberCallback;
import com.ali.user.open.core.context.KernelContext;
import com.ali.user.open.core.model.RpcRequest;
import com.ali.user.open.core.model.RpcRequestCallbackWithCode;
import com.ali.user.open.core.model.RpcResponse;
import com.ali.user.open.core.service.RpcService;
import com.ali.user.open.oauth.OauthCallback;
import com.ali.user.open.oauth.OauthService;
import com.ali.user.open.service.SessionService;
import com.ali.user.open.session.Session;
import com.ali.user.open.ucc.UccCallback;
import com.ali.user.open.ucc.UccDataProvider;
import com.ali.user.open.ucc.UccService;

import java.util.Map;

public class AliMemberSDK {
    public static final int CODE_APP_NOT_INSTALLED = 10003;
    public static final int CODE_NO_USER_TOKEN = 10005;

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
                installed = activity != null && activity.getPackageManager().getPackageInfo("com.taobao.taobao", 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            callback.onFail(site, CODE_APP_NOT_INSTALLED, installed ? "授权失败" : "请先安装淘宝客户端");
        }

        @Override
        public boolean isLoginUrl(String site, String url) {
            String host = url == null ? null : Uri.parse(url).getHost();
            return host != null && site != null && host.startsWith("login.") && host.contains("." + site + ".");
        }
    };

    private static final UccService sUccService = new UccService() {
        private UccDataProvider mProvider;

        @Override
        public void setUccDataProvider(UccDataProvider provider) {
            mProvider = provider;
        }

        @Override
        public void trustLogin(Activity activity, String site, Map<String, String> params, UccCallback callback) {
            withUserToken(activity, site, params, callback);
        }

        @Override
        public void bind(Activity activity, String site, Map<String, String> params, UccCallback callback) {
            withUserToken(activity, site, params, callback);
        }

        private void withUserToken(final Activity activity, final String site, final Map<String, String> params,
                                   final UccCallback callback) {
            if (mProvider == null) {
                callback.onFail(site, CODE_NO_USER_TOKEN, "缺少用户凭证");
                return;
            }
            mProvider.getUserToken(null, new MemberCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    sOauthService.oauth(activity, site, params, new OauthCallback() {
                        @Override
                        public void onSuccess(String site, Map map) {
                            callback.onSuccess(site, map);
                        }

                        @Override
                        public void onFail(String site, int code, String msg) {
                            callback.onFail(site, code, msg);
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFail(site, code, msg);
                }
            });
        }
    };

    private static final SessionService sSessionService = new SessionService() {
        @Override
        public Session getSession(String site) {
            return null;
        }
    };

    /**
     * The stored environment is read by nothing in this stub, so every service answers the same
     * way whatever is set, whereas the member SDK uses it to choose the servers it talks to.
     */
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
        } else if (clazz == UccService.class) {
            return (T) sUccService;
        } else if (clazz == SessionService.class) {
            return (T) sSessionService;
        }
        return null;
    }
}
