/*
 * Exposes the PassportManager account singleton to other processes through a bound Android
 * Service: onBind hands out one IPassportService.Stub, and its methods run in this service's
 * process. Most methods forward straight to PassportManager.getInstance(). Asynchronous ones wrap
 * the remote ICallback in a local callback that turns the outcome into an (int code, String msg)
 * pair delivered through onResult. Success usually maps to code 0 with a message or a JSON string
 * built from the result. Failure forwards the result's own code and message, or falls back to -101
 * with a fixed error text. init and initWithCallback convert the cross-process PassportConfig into
 * the local one and initialize the shared manager, and initWithCallback skips this when the
 * manager already reports being initialized.
 */
package com.youku.usercenter.passport.remote;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ali.user.mobile.model.CommonDataCallback;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.ServiceFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.tlog.adapter.AdapterForTLog;
import com.youku.passport.family.Relation;
import com.youku.passport.result.ModifyNicknameResult;
import com.youku.passport.result.UnionTokenInfo;
import com.youku.passport.result.UrlResult;
import com.youku.passport.result.VerifyMobileResult;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.callback.RemoteCallback;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSBindInfo;
import com.youku.usercenter.passport.result.SNSBindInfos;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bound service whose only job is to return mBinder. It holds no fields besides TAG and mBinder,
 * and every call reads or changes state through the PassportManager singleton or
 * PassportPreference.
 */
public class PassportService extends Service {
    /**
     * Log tag for initWithCallback's debug and TLog lines; onBind logs under a different literal
     * tag.
     */
    private static final String TAG = "YKLogin.PassportManager";

    /**
     * One binder is created with the service and returned from every onBind, so all bound clients
     * share it. Calls from other processes arrive on binder pool threads, so several of these
     * methods can run at the same time.
     */
    private Binder mBinder = new IPassportService.Stub() {

        @Override
        public void init(final PassportConfig config) throws RemoteException {
            // Passes a null callback, so the caller gets no completion signal. Unlike
            // initWithCallback, it does not check isInit first, so PassportManager.init is called
            // again even when the manager is already initialized.
            initPassport(null, config);
        }

        @Override
        public void initWithCallback(final ICallback callback, final PassportConfig config) throws RemoteException {
            // Debug logging follows the incoming config; a null config counts as non-debug here.
            final boolean debug = config == null ? false : config.mDebug;
            // The running-info prefix from SysUtil tags each log line of this call, so the
            // numbered steps can be matched up in the log.
            final String rtInfo = SysUtil.getRunningInfo();
            // uptimeMillis is used for the elapsed-time figure because it does not jump when the
            // wall clock is changed.
            final long start = SystemClock.uptimeMillis();
            if (debug) {
                Log.d(TAG, rtInfo + " 1) initWithCallback " + callback);
            }

            // If the manager is already initialized, the caller gets code 0 and "Success" at once
            // and the config is not rebuilt. The log line attributes that earlier initialization
            // to another process.
            if (PassportManager.getInstance().isInit()) {
                AdapterForTLog.loge(TAG, rtInfo + " 1.5) Initiated by other process");
                onResult(callback, 0, "Success");
                return;
            }

            // The local callback maps the manager's outcome to the remote code: 0 and "Success" on
            // success, and -101 with the fixed error text on any failure. The failure's own code
            // and message are dropped.
            initPassport(new com.youku.usercenter.passport.callback.ICallback<Result>() {

                @Override
                public void onSuccess(Result result) {
                    onResult(callback, 0, "Success");
                }

                @Override
                public void onFailure(Result result) {
                    onResult(callback, -101, "系统开小差，请重试");
                }
            }, config);

            // Measures only the time from entry until initPassport returns; it does not wait for
            // the callback to fire.
            if (debug) {
                Log.d(TAG, (rtInfo + " 4) initWithCallback costs: " + (SystemClock.uptimeMillis() - start)));
            }
        }

        // Converts the parcelable remote config into the local PassportConfig through its Builder,
        // then initializes the manager. callback may be null (when called from init). config is
        // read field by field with no checks, so it must be non-null.
        private void initPassport(com.youku.usercenter.passport.callback.ICallback<Result> callback, PassportConfig config) {
            // The statistics map passed to setStatistics carries the store channel from mPid under
            // "appStore" and the guid under "guid"; the values are stored as given, null included.
            HashMap<String, String> uti = new HashMap<>();
            uti.put("appStore", config.mPid);
            uti.put("guid", config.mGuid);

            // Maps the remote Domain enum onto the local one by identity comparison. Any value
            // other than PRE, TEST or TRUNK, null included, stays DOMAIN_ONLINE. Example: mDomain
            // == Domain.DOMAIN_TEST yields the local DOMAIN_TEST.
            com.youku.usercenter.passport.Domain domain = com.youku.usercenter.passport.Domain.DOMAIN_ONLINE;
            if (config.mDomain == Domain.DOMAIN_PRE) {
                domain = com.youku.usercenter.passport.Domain.DOMAIN_PRE;
            } else if (config.mDomain == Domain.DOMAIN_TEST) {
                domain = com.youku.usercenter.passport.Domain.DOMAIN_TEST;
            } else if (config.mDomain == Domain.DOMAIN_TRUNK) {
                domain = com.youku.usercenter.passport.Domain.DOMAIN_TRUNK;
            }

            // The builder takes this service as its context. The theme is THEME_TUDOU when
            // config.mTheme equals "THEME_TUDOU" or ToudouUtil.isToudou() returns true; otherwise
            // it is THEME_YOUKU. Example: mTheme "THEME_YOUKU" with isToudou() false gives
            // THEME_YOUKU.
            com.youku.usercenter.passport.PassportConfig passportConfig = new com.youku.usercenter.passport.PassportConfig.Builder(PassportService.this)
                    .setProductLineInfo(config.mAppId, config.mAppSecret)
                    .setSNSLoginSupport(config.mQQLoginSupport, config.mMMLoginSupport, config.mWeiboLoginSupport, config.mTaobaoLoginSupport, config.mAlipayLoginSupport)
                    .setAppIdsAndUrl(config.mQQAppId, config.mMMAppId, config.mWeiboAppId, config.mWeiboRedirectUrl, config.mAlipayAppId, config.mAlipayPid, config.mAlipaySignType)
                    .setDebug(config.mDebug)
                    .setStatistics(uti)
                    .setTheme(("THEME_TUDOU".equals(config.mTheme) || ToudouUtil.isToudou()) ? PassportTheme.THEME_TUDOU : PassportTheme.THEME_YOUKU)
                    .setDomain(domain)
                    .setUseMtop(config.mUseMtop)
                    .setUseOrange(config.mUseOrange)
                    .setOrientation(config.orientation)
                    .setPassportHelpUrl(config.mHelperUrl)
                    .setAgreementUrl(config.mAgreementUrl)
                    .setPrivacyUrl(config.mPrivacyUrl)
                    .setAuthSDKInfo(config.authSDKInfo)
                    .build();

            // The theme bundle is attached to the built config's theme object, and this has to
            // happen before init below so the manager receives the config with the bundle already
            // set.
            passportConfig.mTheme.setThemeBundle(config.getThemeBundle());
            PassportManager.getInstance().init(passportConfig, callback);
        }

        @Override
        public void validatePassport(String uid, String sToken) throws RemoteException {
            PassportManager.getInstance().validatePassport(uid, sToken);
        }

        @Override
        public boolean isLogin() throws RemoteException {
            return PassportManager.getInstance().isLogin();
        }

        @Override
        public String getSToken() throws RemoteException {
            return PassportManager.getInstance().getSToken();
        }

        @Override
        public String getYktk() throws RemoteException {
            return PassportManager.getInstance().getYktk();
        }

        // Reads straight from PassportPreference with this service's application context, not
        // through PassportManager.
        @Override
        public String getEncryptedYtId() throws RemoteException {
            PassportPreference pp = PassportPreference.getInstance(getApplicationContext());
            return pp.getEncryptedYtid();
        }

        @Override
        public String getCookie() throws RemoteException {
            return PassportManager.getInstance().getCookie();
        }

        @Override
        public void logout() throws RemoteException {
            PassportManager.getInstance().logout();
        }

        @Override
        public UserInfo getUserInfo() throws RemoteException {
            // Copies the manager's user info into the parcelable UserInfo, replacing each null
            // string with "". This way the client never receives null for any of these nine
            // fields.
            com.youku.usercenter.passport.result.UserInfo userinfo = PassportManager.getInstance().getUserInfo();

            UserInfo info = new UserInfo();
            info.mUserName = userinfo.mUserName == null ? "" : userinfo.mUserName;
            info.mUid = userinfo.mUid == null ? "" : userinfo.mUid;
            info.mYoukuUid = userinfo.mYoukuUid == null ? "" : userinfo.mYoukuUid;
            info.mYid = userinfo.mYid == null ? "" : userinfo.mYid;
            info.mNickName = userinfo.mNickName == null ? "" : userinfo.mNickName;
            info.mEmail = userinfo.mEmail == null ? "" : userinfo.mEmail;
            info.mRegion = userinfo.mRegion == null ? "" : userinfo.mRegion;
            info.mMobile = userinfo.mMobile == null ? "" : userinfo.mMobile;
            info.mAvatarUrl = userinfo.mAvatarUrl == null ? "" : userinfo.mAvatarUrl;
            return info;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) throws RemoteException {
            // Lets a client process hand its activity results over to the manager.
            PassportManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void SNSAuth(String source, String extra) throws RemoteException {
            // Fire-and-forget variant; SNSLogin below uses the callback overload of the same
            // manager method.
            PassportManager.getInstance().SNSAuth(source, extra);
        }

        @Override
        public void SNSLogin(final ICallback callback, String source, String extra) throws RemoteException {
            PassportManager.getInstance().SNSAuth(new com.youku.usercenter.passport.callback.ICallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    // Success is always reported as code 0, whatever code the Result carries; only
                    // the message is passed through.
                    onResult(callback, 0, result.getResultMsg());
                }

                @Override
                public void onFailure(Result result) {
                    onResult(callback, result.getResultCode(), result.getResultMsg());
                }
            }, source, extra);
        }

        @Override
        public void handleMMAuth(String code) throws RemoteException {
            PassportManager.getInstance().handleMMAuth(code);
        }

        @Override
        public void getSNSBindInfos(ICallback callback) throws RemoteException {
            // Always answers -101 with the fixed error text, without contacting the manager.
            onResult(callback, -101, "系统开小差，请重试");
        }

        @Override
        public void SNSAddBind(final ICallback callback, String source) throws RemoteException {
            // The bind flow needs the manager's current activity. If there is none, the manager is
            // not called and the client gets -101.
            Activity context = PassportManager.getInstance().getCurrentActivity();
            if (context != null) {
                PassportManager.getInstance().SNSAddBind(context, new com.youku.usercenter.passport.callback.ICallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        onResult(callback, 0, result.getResultMsg());
                    }

                    @Override
                    public void onFailure(Result result) {
                        onResult(callback,  result.getResultCode(), result.getResultMsg());
                    }
                }, source);
            } else {
                Logger.e("SNSAddBind Activity is null!");
                onResult(callback, -101, "系统开小差，请重试");
            }
        }


        @Override
        public void SNSDeleteBind(final ICallback callback, String source) throws RemoteException {
            PassportManager.getInstance().SNSDeleteBind(new com.youku.usercenter.passport.callback.ICallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    onResult(callback, 0, result.getResultMsg());
                }

                @Override
                public void onFailure(Result result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            }, source);
        }

        @Override
        public void bindSNS(final ICallback callback, String source, String packageKey, boolean iskLogin, boolean hasAuth) throws RemoteException {
            // Same guard as SNSAddBind: with no current activity, the error is logged and -101 is
            // reported instead of calling the manager.
            Activity context = PassportManager.getInstance().getCurrentActivity();
            if (context != null) {
                PassportManager.getInstance().bindSNS(context, new com.youku.usercenter.passport.callback.ICallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        onResult(callback, 0, result.getResultMsg());
                    }

                    @Override
                    public void onFailure(Result result) {
                        onResult(callback,  result.getResultCode(), result.getResultMsg());
                    }
                }, source, packageKey, iskLogin, hasAuth);
            } else {
                Logger.e("bindSNS Activity is null!");
                onResult(callback, -101, "系统开小差，请重试");
            }
        }

        @Override
        public void unbindSNS(final ICallback callback, String source, String extra) throws RemoteException {
            PassportManager.getInstance().unbindSNS(new com.youku.usercenter.passport.callback.ICallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    onResult(callback, 0, result.getResultMsg());
                }

                @Override
                public void onFailure(Result result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            }, source, extra);
        }

        @Override
        public boolean shouldOverrideUrlLoading(String url) throws RemoteException {
            // Passes null as the first argument, so the manager sees only the URL.
            return PassportManager.getInstance().shouldOverrideUrlLoading(null, url);
        }

        @Override
        public void h5ToNativeLogin(final ICallback callback) throws RemoteException {
            // Unlike most methods here, the remote ICallback is handed to the manager unwrapped,
            // so onResult's null check and exception catch do not apply.
            PassportManager.getInstance().h5ToNativeLogin(callback);
        }

        @Override
        public void refreshSToken() throws RemoteException {
            PassportManager.getInstance().refreshSToken();
        }

        @Override
        public boolean handleCookieError(int code, long ts) throws RemoteException {
            return PassportManager.getInstance().handleCookieError(code, ts);
        }

        @Override
        public boolean isLogining() throws RemoteException {
            return PassportManager.getInstance().isLogining();
        }

        @Override
        public boolean isBoundMobile() throws RemoteException {
            return PassportManager.getInstance().isBoundMobile();
        }

        @Override
        public void bindMobile(String mobile, String vcode, final ICallback callback) throws RemoteException {
            PassportManager.getInstance().bindMobile(mobile, vcode, new com.youku.usercenter.passport.callback.ICallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    onResult(callback, 0, result.getResultMsg());
                }

                @Override
                public void onFailure(Result result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            });
        }

        @Override
        public void verifyMobile(String token1, String allowToken, String mobile, final ICallback callback) throws RemoteException {
            PassportManager.getInstance().verifyMobile(token1, allowToken, mobile, new com.youku.usercenter.passport.callback.ICallback<VerifyMobileResult>() {

                @Override
                public void onSuccess(VerifyMobileResult data) {
                    // On success the payload is the result's JSON form as a string, not a
                    // human-readable message.
                    onResult(callback, 0, data.toJson().toString());
                }

                @Override
                public void onFailure(VerifyMobileResult data) {
                    onResult(callback,  data.getResultCode(), data.getResultMsg());
                }
            });

        }

        @Override
        public void pullNicknameModify(String mobile, String oldName, final ICallback callback) {
            PassportManager.getInstance().pullNicknameModify(mobile, oldName, new com.youku.usercenter.passport.callback.ICallback<ModifyNicknameResult>() {

                @Override
                public void onSuccess(ModifyNicknameResult data) {
                    // As with verifyMobile, the client receives the result's JSON text with code
                    // 0.
                    onResult(callback, 0, data.toJson().toString());
                }

                @Override
                public void onFailure(ModifyNicknameResult result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            });
        }

        @Override
        public String getSNSBindInfoSync(final ICallback callback, String source, boolean iskLogin, boolean hasAuth) {
            // Two channels return data: the manager's return value and the callback. The returned
            // string is parsed with fastjson into an SNSOpenItem and re-serialized under the same
            // five keys the callback uses. Clients therefore see one shape from either channel.
            String json = PassportManager.getInstance().getSNSBindInfoSync(new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {

                @Override
                public void onSuccess(SNSBindInfo data) {
                    // A null callback skips all work here, including the JSON building.
                    if (callback == null) {
                        return;
                    }
                    // The inner catch swallows JSON errors silently, so a failed put falls through
                    // to code 602. The outer catch only logs.
                    try {
                        if (data != null && data.mBindInfo != null) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("isAuthorized", data.mBindInfo.isAuthorized);
                                json.put("accessToken", data.mBindInfo.mAccessToken);
                                json.put("uid", data.mBindInfo.mTuid);
                                json.put("nickName", data.mBindInfo.mNickName);
                                json.put("avatarUrl", data.mBindInfo.mPortrait);
                                // isAuthorized == 1 gives code 0. Any other value, for example 0,
                                // gives Result.SNS_BIND_NOT_AUTHORIZE with the same JSON, so the
                                // client still receives the token and profile fields.
                                if (data.mBindInfo.isAuthorized == 1) {
                                    onResult(callback, 0, json.toString());
                                } else {
                                    onResult(callback, Result.SNS_BIND_NOT_AUTHORIZE, json.toString());
                                }
                                return;
                            } catch (Throwable e) {
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Reached when data or mBindInfo is null or building the JSON threw; the
                    // client gets code 602 with an empty message.
                    onResult(callback, 602, "");
                }

                @Override
                public void onFailure(SNSBindInfo data) {
                    if (callback != null) {
                        try {
                            // Calls the client directly rather than through onResult, catching any
                            // Throwable; the failure's own code is replaced by -101 with an empty
                            // message.
                            callback.onResult(-101, "");
                        } catch (Throwable e) {
                        }
                    }
                }
            }, source, iskLogin, hasAuth);
            // A null or empty string from the manager yields "" to the caller.
            if (!TextUtils.isEmpty(json)) {
                com.youku.usercenter.passport.result.SNSBindInfos.SNSOpenItem bindInfo = JSON.parseObject(json, com.youku.usercenter.passport.result.SNSBindInfos.SNSOpenItem.class);
                if (bindInfo != null) {
                    try {
                        JSONObject jsResult = new JSONObject();
                        jsResult.put("isAuthorized", bindInfo.isAuthorized);
                        jsResult.put("accessToken", bindInfo.accessToken);
                        jsResult.put("uid", bindInfo.uid);
                        jsResult.put("nickName", bindInfo.nickName);
                        jsResult.put("avatarUrl", bindInfo.avatarUrl);
                        // The keys match the callback payload above: isAuthorized, accessToken,
                        // uid, nickName, avatarUrl.
                        return jsResult.toString();
                    } catch (Throwable e) {
                    }
                } else {
                    // Also returns "" when fastjson yields no object; if building the JSON throws,
                    // control reaches the final return "" below.
                    return "";
                }
            }
            return "";
        }

        @Override
        public void setSnsRegisterProvider(ISNSRegisterProvider provider) throws RemoteException {
            PassportManager.getInstance().setSnsRegisterProvider(provider);
        }

        @Override
        public void snsBind(final ICallback callback, String source) throws RemoteException {
            // Builds the same five-key payload and uses the same 0 / SNS_BIND_NOT_AUTHORIZE / 602
            // code rules as getSNSBindInfoSync. A null failure result is reported as -101 with the
            // fixed error text.
            PassportManager.getInstance().snsBind(new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {
                @Override
                public void onSuccess(SNSBindInfo data) {
                    try {
                        if (data != null && data.mBindInfo != null) {
                            JSONObject json = new JSONObject();
                            json.put("isAuthorized", data.mBindInfo.isAuthorized);
                            json.put("accessToken", data.mBindInfo.mAccessToken);
                            json.put("uid", data.mBindInfo.mTuid);
                            json.put("nickName", data.mBindInfo.mNickName);
                            json.put("avatarUrl", data.mBindInfo.mPortrait);
                            if (data.mBindInfo.isAuthorized == 1) {
                                onResult(callback, 0, json.toString());
                            } else {
                                onResult(callback, Result.SNS_BIND_NOT_AUTHORIZE, json.toString());
                            }
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    onResult(callback, 602, "");
                }

                @Override
                public void onFailure(SNSBindInfo data) {
                    if (data != null) {
                        onResult(callback,  data.getResultCode(), data.getResultMsg());
                    } else {
                        onResult(callback, -101, "系统开小差，请重试");
                    }
                }
            }, source);
        }

        @Override
        public void snsBindAndAuthorize(final ICallback callback, String source, String packageKey) throws RemoteException {
            // Same payload and code mapping as snsBind, with packageKey passed through to the
            // manager.
            PassportManager.getInstance().snsBindAndAuthorize(new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {

                @Override
                public void onSuccess(SNSBindInfo data) {
                    try {
                        if (data != null && data.mBindInfo != null) {
                            JSONObject json = new JSONObject();
                            json.put("isAuthorized", data.mBindInfo.isAuthorized);
                            json.put("accessToken", data.mBindInfo.mAccessToken);
                            json.put("uid", data.mBindInfo.mTuid);
                            json.put("nickName", data.mBindInfo.mNickName);
                            json.put("avatarUrl", data.mBindInfo.mPortrait);
                            if (data.mBindInfo.isAuthorized == 1) {
                                onResult(callback, 0, json.toString());
                            } else {
                                onResult(callback, Result.SNS_BIND_NOT_AUTHORIZE, json.toString());
                            }
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    onResult(callback, 602, "");
                }

                @Override
                public void onFailure(SNSBindInfo data) {
                    if (data != null) {
                        onResult(callback,  data.getResultCode(), data.getResultMsg());
                    } else {
                        onResult(callback, -101, "系统开小差，请重试");
                    }
                }
            }, source, packageKey);
        }

        @Override
        public void loginAndAuthorize(final ICallback callback, String source) throws RemoteException {
            // Same payload and success mapping as snsBind. onFailure reads the code and message
            // from data without a null fallback.
            PassportManager.getInstance().loginAndAuthorize(new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {
                @Override
                public void onSuccess(SNSBindInfo data) {
                    try {
                        if (data != null && data.mBindInfo != null) {
                            JSONObject json = new JSONObject();
                            json.put("isAuthorized", data.mBindInfo.isAuthorized);
                            json.put("accessToken", data.mBindInfo.mAccessToken);
                            json.put("uid", data.mBindInfo.mTuid);
                            json.put("nickName", data.mBindInfo.mNickName);
                            json.put("avatarUrl", data.mBindInfo.mPortrait);
                            if (data.mBindInfo.isAuthorized == 1) {
                                onResult(callback, 0, json.toString());
                            } else {
                                onResult(callback, Result.SNS_BIND_NOT_AUTHORIZE, json.toString());
                            }
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    onResult(callback, 602, "");
                }

                @Override
                public void onFailure(SNSBindInfo data) {
                    onResult(callback,  data.getResultCode(), data.getResultMsg());
                }
            }, source);
        }

        @Override
        public boolean firstLogin() throws RemoteException {
            // Counts as a first login when no old login utdid is stored, that is, when the stored
            // value is null or empty.
            String utdid = PassportPreference.getInstance(PassportManager.getInstance().getContext()).getOldLoginUtdid();
            return TextUtils.isEmpty(utdid);
        }

        @Override
        public void isHuaweiLogin(final ICallback callback) throws RemoteException {
            try {
                // Looks the service up by class from ServiceFactory. If none is registered, the
                // client gets Result.SNS_HUAWEI_NOT_SUPPORTED. On success only code 0 with an
                // empty message is sent, and the returned map is not forwarded.
                if (ServiceFactory.getService(HuaweiService.class) != null) {
                    ServiceFactory.getService(HuaweiService.class).getAuthCode(new CommonDataCallback() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            onResult(callback, 0, "");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            onResult(callback, code, msg);
                        }
                    });
                } else {
                    onResult(callback, Result.SNS_HUAWEI_NOT_SUPPORTED, "");
                }
            } catch (Throwable e) {
                // Any Throwable thrown while looking up the service or starting the request is
                // reported as -101 with an empty message.
                e.printStackTrace();
                onResult(callback, -101, "");
            }
        }

        @Override
        public void openAuthManagerPage(final ICallback callback) throws RemoteException {
            PassportManager.getInstance().openAuthManagerPage(new com.youku.usercenter.passport.callback.ICallback<UrlResult>() {
                @Override
                public void onSuccess(UrlResult data) {
                    // The client receives the UrlResult's JSON text, which carries the page
                    // information, with code 0.
                    onResult(callback, 0, data.toJson().toString());
                }

                @Override
                public void onFailure(UrlResult data) {
                    onResult(callback,  data.getResultCode(), data.getResultMsg());
                }
            });
        }

        @Override
        public String getSecurityUrl() throws RemoteException {
            return PassportManager.getInstance().getSecurityUrl();
        }

        @Override
        public boolean isFingerprintAvailable() throws RemoteException {
            return PassportManager.getInstance().isFingerprintAvailable();
        }

        @Override
        public boolean isFingerprintAuthEnabled() throws RemoteException {
            return PassportManager.getInstance().isFingerprintAuthEnabled();
        }

        @Override
        public void setFingerprintAuthEnabled(boolean fpAuthEnabled) throws RemoteException {
            PassportManager.getInstance().setFingerprintAuthEnabled(fpAuthEnabled);
        }

        // Uses a different key set from the snsBind family: ytid, tuid, tlsite, nickname, portrait
        // and access_token. Success is always code 0, with "" as the message when mBindInfo is
        // null or the JSON building threw.
        @Override
        public void getSNSBindInfo(final ICallback callback, String type) throws RemoteException {
            PassportManager.getInstance().getSNSBindInfo(new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {
                @Override
                public void onSuccess(SNSBindInfo data) {
                    String jsonStr = "";
                    try {
                        if (data.mBindInfo != null) {
                            JSONObject json = new JSONObject();
                            json.put("ytid", data.mBindInfo.mYtid);
                            json.put("tuid", data.mBindInfo.mTuid);
                            json.put("tlsite", data.mBindInfo.mTlsite);
                            json.put("nickname", data.mBindInfo.mNickName);
                            json.put("portrait", data.mBindInfo.mPortrait);
                            json.put("access_token", data.mBindInfo.mAccessToken);
                            jsonStr = json.toString();
                        }
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }

                    onResult(callback, 0, jsonStr);
                }

                @Override
                public void onFailure(SNSBindInfo data) {
                    onResult(callback,  data.getResultCode(), data.getResultMsg());
                }
            }, type);
        }

        @Override
        public void getMCAuthLoginInfo(final ICallback callback, String appId, String authCode, String sign, String aliId) throws RemoteException {
            // Builds the same six-key JSON as getSNSBindInfo, and success is likewise always code
            // 0, with "" as the payload when no bind info came back.
            PassportManager.getInstance().getMCAuthLoginInfo(appId, authCode, aliId, new com.youku.usercenter.passport.callback.ICallback<SNSBindInfo>() {
                @Override
                public void onSuccess(SNSBindInfo data) {
                    String jsonStr = "";
                    try {
                        if (data.mBindInfo != null) {
                            JSONObject json = new JSONObject();
                            json.put("ytid", data.mBindInfo.mYtid);
                            json.put("tuid", data.mBindInfo.mTuid);
                            json.put("tlsite", data.mBindInfo.mTlsite);
                            json.put("nickname", data.mBindInfo.mNickName);
                            json.put("portrait", data.mBindInfo.mPortrait);
                            json.put("access_token", data.mBindInfo.mAccessToken);
                            jsonStr = json.toString();
                        }
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }
                    onResult(callback, 0, jsonStr);
                }

                @Override
                public void onFailure(SNSBindInfo result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            });
        }

        @Override
        public void getUpdatedUserInfo(ICallback callback) throws RemoteException {
            // Always answers -101 with the fixed error text, without contacting the manager.
            onResult(callback, -101, "系统开小差，请重试");
        }

        @Override
        public void handleMMAuthFail() throws RemoteException {
            PassportManager.getInstance().handleMMAuthFail();
        }

        @Override
        public boolean isQuickLoginAvailable() throws RemoteException {
            return PassportManager.getInstance().isQuickLoginAvailable();
        }

        @Override
        public void sendLoginInvitation(ICallback callback, String relation) throws RemoteException {
            // The relation arrives as JSON text and is parsed with fastjson into a Relation; the
            // remote callback is wrapped in a RemoteCallback before being handed to the manager.
            Relation relation1 = JSON.parseObject(relation, new TypeReference<Relation>(){});
            PassportManager.getInstance().sendLoginInvitation(new RemoteCallback<>(callback),
                    relation1);
        }

        @Override
        public void addRelation(ICallback callback) {

        }

        @Override
        public void queryDeviceUserInfo(ICallback callback, String yktk) {
            // Always answers -101 with the fixed error text; yktk is not used.
            onResult(callback, -101, "系统开小差，请重试");
        }

        @Override
        public boolean handleSchema(String s) {
            try {
                // Any Throwable from parsing the string or from the manager turns into false, so a
                // bad schema string never propagates an exception to the client.
                return PassportManager.getInstance().handleSchema(Uri.parse(s));
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public void getUserTags(ICallback callback, String groupType, String tags, String reserve) throws RemoteException {

        }

        @Override
        public void pullRelation(ICallback callback, String yktk, String reserve) throws RemoteException {

        }

        @Override
        public String getLoginRecord() throws RemoteException {
            // The login record is serialized with fastjson before it crosses the process boundary
            // as a String.
            return JSON.toJSONString(PassportManager.getInstance().getLoginRecord());
        }

        @Override
        public void getUnionToken(final ICallback callback, String appKey) throws RemoteException {
            // Passes "" as the unit, while getUnionTokenByUnit passes the caller's unit to the
            // same manager method. Success is code 0 with the token JSON, or "" if toJson threw.
            PassportManager.getInstance().getUnionToken(new com.youku.usercenter.passport.callback.ICallback<UnionTokenInfo>() {
                @Override
                public void onSuccess(UnionTokenInfo result) {
                    String jsonStr = "";
                    try {
                        jsonStr = result.toJson().toString();
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }
                    onResult(callback, 0, jsonStr);
                }

                @Override
                public void onFailure(UnionTokenInfo result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            }, appKey, "");
        }

        @Override
        public void getUnionTokenByUnit(final ICallback callback, String appKey, String unit) throws RemoteException {
            // Same handling as getUnionToken, except that the caller's unit is passed instead of
            // "".
            PassportManager.getInstance().getUnionToken(new com.youku.usercenter.passport.callback.ICallback<UnionTokenInfo>() {
                @Override
                public void onSuccess(UnionTokenInfo result) {
                    String jsonStr = "";
                    try {
                        jsonStr = result.toJson().toString();
                    } catch (Throwable e) {
                        Logger.printStackTrace(e);
                    }
                    onResult(callback, 0, jsonStr);
                }

                @Override
                public void onFailure(UnionTokenInfo result) {
                    onResult(callback,  result.getResultCode(), result.getResultMsg());
                }
            }, appKey, unit);
        }

        @Override
        public void pullLoginDialog(String loginReason) throws RemoteException {
            // Uses the application context because the service has no activity of its own.
            PassportManager.getInstance().startLoginActivity(PassportService.this.getApplicationContext(), loginReason);
        }

        @Override
        public void checkAndLoginTaobao(final ICallback callback, boolean isKernelLogin, boolean pullAuth, boolean reuseTaobaoToken) throws RemoteException {
            // The three flags are passed through unchanged. Success reports code 0 with the result
            // message, and failure passes through the result's own code and message.
            PassportManager.getInstance().checkAndLoginTaobao(new com.youku.usercenter.passport.callback.ICallback<Result>() {
                @Override
                public void onSuccess(Result data) {
                    onResult(callback, 0, data.getResultMsg());
                }

                @Override
                public void onFailure(Result data) {
                    onResult(callback,  data.getResultCode(), data.getResultMsg());
                }
            }, isKernelLogin, pullAuth, reuseTaobaoToken);
        }
    };

    /**
     * Central delivery point for callbacks. A null callback is ignored. Any Exception from the
     * client, such as a RemoteException when the client process has died, is logged and not
     * rethrown, so the manager's callback chain keeps running.
     */
    private void onResult(ICallback callback, int code, String msg) {
        if (callback != null) {
            try {
                callback.onResult(code, msg);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Logs every bind, then hands back the shared binder.
        AdapterForTLog.loge("YKLogin.PassportService", "Passport remote Service onBind");
        return mBinder;
    }

}
