package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.login.ui.LoginAppearance;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginEnvType;
import com.youku.passport.family.Relation;
import com.youku.passport.libs.LoginRecord;
import com.youku.passport.result.ModifyNicknameResult;
import com.youku.passport.result.UnionTokenInfo;
import com.youku.passport.result.UrlResult;
import com.youku.passport.result.VerifyMobileResult;
import com.youku.passport.server.PassportServer;
import com.youku.usercenter.passport.activity.AuthActivity;
import com.youku.usercenter.passport.activity.LoginActivity;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.LoginCallback;
import com.youku.usercenter.passport.data.PassportData;
import com.youku.usercenter.passport.result.GetPhraseResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.SNSDeleteBindData;
import com.youku.usercenter.passport.handler.ISNSLoginHandler;
import com.youku.usercenter.passport.handler.SNSLoginHandlerFactory;
import com.youku.usercenter.passport.handler.TaoBaoAccountLinkHandler;
import com.youku.usercenter.passport.remote.ISNSRegisterProvider;
import com.youku.usercenter.passport.result.SNSBindInfo;
import com.youku.usercenter.passport.result.SNSBindInfos;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.provider.PassportDataProvider;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.ucc.CustomMobileFragment;
import com.youku.usercenter.passport.ucc.CustomRegisterFragment;
import com.youku.usercenter.passport.ucc.CustomUserLoginFragment;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the sign-in module: set up once with a PassportConfig, then it holds the signed-in
 * account, opens the login screens and logs out.
 */
public class PassportManager {
    private static final String TAG = "YKLogin.PassportManager";

    private static PassportManager sInstance;

    private PassportConfig mConfig;
    private Context mContext;
    private PassportService mService;
    private ActivityLifecycle mLifecycle;
    private Account mAccount;
    private boolean mInit;
    private ISNSLoginHandler mSNSHandler;
    private ISNSRegisterProvider mSnsRegisterProvider;

    public static synchronized PassportManager getInstance() {
        if (sInstance == null) {
            sInstance = new PassportManager();
        }
        return sInstance;
    }

    private PassportManager() {
    }

    /**
     * Starts the login SDK with the passport's data provider and forms, follows the app's
     * activities and restores the account of the last run.
     */
    public synchronized void init(PassportConfig config) {
        Logger.e(TAG, "init");
        mConfig = config;
        mContext = config.mContext;
        config.mTheme.setMainColor(PassportTheme.THEME_TUDOU == config.mTheme
                ? R.color.passport_tudou_main_color : R.color.passport_main_color);

        Login.init(mContext, config.mAppId, envType(config.mDomain), new PassportDataProvider(config));
        LoginAppearance.setFullyCustomizedMobileLoginFragment(config.fullyCustomizeMobileLoginFragment != null
                ? config.fullyCustomizeMobileLoginFragment : CustomMobileFragment.class);
        LoginAppearance.setFullyCustomizedLoginFragment(config.fullyCustomizeLoginFragment != null
                ? config.fullyCustomizeLoginFragment : CustomUserLoginFragment.class);
        LoginAppearance.setFullyCustomizedMobileRegisterFragment(config.fullyCustomizeMobileRegisterFragment != null
                ? config.fullyCustomizeMobileRegisterFragment : CustomRegisterFragment.class);

        Application app = (Application) mContext;
        if (mLifecycle != null) {
            app.unregisterActivityLifecycleCallbacks(mLifecycle);
        }
        mLifecycle = new ActivityLifecycle(config);
        app.registerActivityLifecycleCallbacks(mLifecycle);

        if (mService != null) {
            mService.destroy();
        }
        mService = new PassportService(mContext);

        mAccount = PassportPreference.getInstance(mContext).getAccount();
        if (mAccount != null && !mAccount.isValid()) {
            mAccount = null;
        }
        Login.setSession(mAccount == null ? null : toSession(mAccount));
        mInit = true;
    }

    private static LoginEnvType envType(Domain domain) {
        if (Domain.DOMAIN_TEST == domain || Domain.DOMAIN_TRUNK == domain) {
            return LoginEnvType.DEV;
        } else if (Domain.DOMAIN_PRE == domain) {
            return LoginEnvType.PRE;
        }
        return LoginEnvType.ONLINE;
    }

    private static AliUserResponseData toSession(Account account) {
        AliUserResponseData session = new AliUserResponseData();
        session.userId = account.mYtid;
        session.nick = account.mNickName;
        session.headPicLink = account.mAvatarUrl;
        session.sid = account.mSToken;
        return session;
    }

    public boolean isInit() {
        return mInit;
    }

    public PassportConfig getConfig() {
        return mConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public PassportService getService() {
        return mService;
    }

    public Activity getCurrentActivity() {
        return mLifecycle == null ? null : mLifecycle.getCurrentActivity();
    }

    public synchronized boolean isLogin() {
        return mAccount != null;
    }

    /**
     * True while a login screen is open.
     */
    public boolean isLogining() {
        return mLifecycle != null && mLifecycle.getLoginActivities() > 0;
    }

    /**
     * The signed-in account; when nobody is signed in an empty account (no id, login time 0).
     */
    public synchronized Account getAccount() {
        return mAccount != null ? mAccount : new Account();
    }

    public synchronized UserInfo getUserInfo() {
        if (mAccount == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.mUid = mAccount.mYtid;
        info.mYoukuUid = mAccount.mYtid;
        info.mYid = mAccount.mYtid;
        info.mUserName = mAccount.mUserName;
        info.mNickName = mAccount.mNickName;
        info.mAvatarUrl = mAccount.mAvatarUrl;
        info.mMobile = mAccount.mMaskMobile;
        return info;
    }

    public synchronized String getSToken() {
        return mAccount == null ? null : mAccount.mSToken;
    }

    public synchronized String getYktk() {
        return mAccount == null ? null : mAccount.mYktk;
    }

    synchronized void onLogin(Account account) {
        mAccount = account;
        PassportPreference pref = PassportPreference.getInstance(mContext);
        pref.setAccount(account);
        pref.setLoginUtdid(SysUtil.getDeviceId(mContext));
    }

    synchronized void updateNickname(String nickname) {
        if (mAccount != null && !TextUtils.isEmpty(nickname)) {
            mAccount.mNickName = nickname;
            PassportPreference.getInstance(mContext).setAccount(mAccount);
        }
    }

    /**
     * Ends the session (from names the caller, for the logs) and tells the app.
     */
    public void logout(String from) {
        Logger.e(TAG, "logout from " + from);
        synchronized (this) {
            if (mAccount == null) {
                return;
            }
            mAccount = null;
            PassportPreference.getInstance(mContext).setAccount(null);
        }
        Login.logout();
        PassportService.sendBroadcast(mContext, PassportService.ACTION_USER_LOGOUT);
        if (mConfig != null && mConfig.mListener != null) {
            mConfig.mListener.onUserLogout();
        }
    }

    /**
     * Back in the foreground: a session the server no longer knows ends here (expired logout).
     */
    public void onAppForeground(boolean genStoken) {
        boolean expired;
        synchronized (this) {
            expired = mAccount != null && !Login.checkSessionValid();
            if (expired) {
                mAccount = null;
                PassportPreference.getInstance(mContext).setAccount(null);
            }
        }
        if (expired) {
            Logger.e(TAG, "session expired");
            Login.setSession(null);
            PassportService.sendBroadcast(mContext, PassportService.ACTION_USER_LOGOUT);
            if (mConfig != null && mConfig.mListener != null) {
                mConfig.mListener.onExpireLogout();
            }
        }
    }

    /**
     * Logs in with the data of a login form outside the login SDK (the recommended SMS login); an
     * unknown mobile number is registered on the way, as the SMS login page does.
     */
    public void login(LoginCallback<LoginResult> callback, LoginData data) {
        PassportServer server = PassportServer.getInstance();
        RpcResponse<LoginReturnData> response = server.loginBySms(data.mPassport, data.mMobileCode);
        if (response.code == PassportServer.CODE_NEED_REGISTER && response.returnValue != null) {
            response = server.registerByToken(response.returnValue.token);
        }
        LoginResult result = new LoginResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            Map<String, String> ext = new HashMap<>();
            ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, data.mLoginType);
            LoginDataHelper.processLoginReturnData(true, response.returnValue, ext);
            result.setResultCode(LoginResult.SUCCESS);
            result.mYtid = Login.getUserId();
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * A nickname the server suggests for the signed-in user (from names the page).
     */
    public void getPhrase(ICallback<GetPhraseResult> callback, String from) {
        RpcResponse<String> response = PassportServer.getInstance().suggestNickname(getSToken());
        GetPhraseResult result = new GetPhraseResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            result.setResultCode(GetPhraseResult.SUCCESS);
            result.mPhrase = response.returnValue;
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * Changes a profile field of the signed-in user; the nickname is the one pages change.
     */
    public void havanaChangeNick(ICallback<Result> callback, PassportData data) {
        RpcResponse<String> response = PassportServer.getInstance().changeNickname(getSToken(), data.mData);
        Result result = new Result();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            updateNickname(response.returnValue);
            result.setResultCode(Result.SUCCESS);
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    public void sendSMS(CaptchaCallback<SMSResult> callback, SMSData data) {
        mService.sendSMS(callback, data);
    }

    public void startLoginActivity(Context context) {
        startLoginActivity(context, null, null);
    }

    public void startLoginActivity(Context context, String from) {
        startLoginActivity(context, from, null);
    }

    public void startLoginActivity(Context context, String from, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putString(LoginActivity.EXTRA_FROM, from);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startLoginActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the confirmation of a login on another device (from its QR code).
     */
    public void startAuthActivity(Activity activity, String authUrl, String authCode, String shortUrl) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra(AuthActivity.AUTH_URL, authUrl);
        intent.putExtra(AuthActivity.AUTH_CODE, authCode);
        intent.putExtra(AuthActivity.SHORT_URL, shortUrl);
        activity.startActivity(intent);
    }

    /**
     * A login link (e.g. a recommended login sent by SMS) the login screen was opened with.
     */
    public boolean handleSchema(Uri uri) {
        return uri != null && RelationManager.getInstance().handleSchema(uri);
    }

    /**
     * Web pages in the app that lead to the site's login page open the login screen instead.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url) || !isLoginPage(Uri.parse(url))) {
            return false;
        }
        Context context = view != null ? view.getContext() : mContext;
        startLoginActivity(context, "h5");
        return true;
    }

    private static boolean isLoginPage(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("youku".equals(scheme)) {
            return "passport".equals(host) && path.startsWith("/login");
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return host != null && (host.equals("login.youku.com") || host.equals("account.youku.com"))
                    && path.startsWith("/login");
        }
        return false;
    }

    /**
     * Whether the sign-on authorisation page is the Weex page; this app ships no such bundle, so
     * the native page is used.
     */
    public boolean isUseWeex() {
        return false;
    }

    public void setLoginFinishCallbackSwitch(boolean doCallback) {
        if (mLifecycle != null) {
            mLifecycle.setLoginFinishCallbackSwitch(doCallback);
        }
    }

    boolean getLoginFinishCallbackSwitch() {
        return mLifecycle == null || mLifecycle.getLoginFinishCallbackSwitch();
    }

    /**
     * WeChat answers a login through the app's WeChat entry; it never answers here, since WeChat
     * sign-in ends at "not installed" before that.
     */
    public void setMMLoginListener(boolean manual, boolean auto) {
        Logger.e(TAG, "wechat login listener manual=" + manual + " auto=" + auto);
    }

    // What the passport service offers other apps (remote/PassportService) ends in the members
    // below, on the same session and server the app's own screens use.

    /**
     * init, then callback hears the passport is ready.
     */
    public void init(PassportConfig config, ICallback<Result> callback) {
        init(config);
        if (callback != null) {
            Result result = new Result();
            result.setResultCode(Result.SUCCESS);
            callback.onSuccess(result);
        }
    }

    /**
     * Another app names the session it holds; when it is this one, the server is asked whether it
     * still knows it, as at a return to the foreground.
     */
    public void validatePassport(String uid, String sToken) {
        Account account = getAccount();
        if (!TextUtils.isEmpty(sToken) && TextUtils.equals(uid, account.mYtid) && TextUtils.equals(sToken, account.mSToken)) {
            onAppForeground(false);
        }
    }

    /**
     * Cookie of the signed-in session for web requests; null when nobody is signed in.
     */
    public synchronized String getCookie() {
        return mAccount == null || TextUtils.isEmpty(mAccount.mYktk) ? null : "yktk=" + mAccount.mYktk;
    }

    public void logout() {
        logout(null);
    }

    /**
     * The answer of the third-party app a sign-in (SNSAuth) opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ISNSLoginHandler handler = mSNSHandler;
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void SNSAuth(String source, String extra) {
        SNSAuth(null, source, extra);
    }

    /**
     * Signs in with the third-party account of site source from the current screen, as the login
     * screen's buttons do (extra names where from); callback hears how the login ended.
     */
    public void SNSAuth(ICallback<Result> callback, String source, String extra) {
        ISNSLoginHandler handler = SNSLoginHandlerFactory.tbCreate(source);
        Activity activity = getCurrentActivity();
        if (handler == null || activity == null) {
            fail(callback, new Result(), Result.SNS_HUAWEI_NOT_SUPPORTED, mContext.getString(R.string.aliuser_SNS_platform_auth_fail));
            return;
        }
        if (callback != null) {
            mService.registerTaobaoLoginListener(new LoginListener(callback));
        }
        mSNSHandler = handler;
        handler.Login(activity, extra);
    }

    /**
     * A web page's login goes to the login screen; callback (of another app) hears how it ended.
     */
    public void h5ToNativeLogin(final com.youku.usercenter.passport.remote.ICallback callback) {
        if (callback != null) {
            mService.registerTaobaoLoginListener(new LoginListener(new ICallback<Result>() {
                @Override
                public void onSuccess(Result result) {
                    answer(callback, Result.SUCCESS, result.getResultMsg());
                }

                @Override
                public void onFailure(Result result) {
                    answer(callback, result.getResultCode(), result.getResultMsg());
                }
            }));
        }
        startLoginActivity(mContext, "h5");
    }

    private static void answer(com.youku.usercenter.passport.remote.ICallback callback, int code, String msg) {
        try {
            callback.onResult(code, msg);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    /**
     * WeChat answered a login with its code: it logs in with that code; the login broadcasts tell
     * how it ended.
     */
    public void handleMMAuth(String code) {
        mService.loginByAuthCode(new ICallback<SNSLoginResult>() {
            @Override
            public void onSuccess(SNSLoginResult result) {
            }

            @Override
            public void onFailure(SNSLoginResult result) {
                PassportService.sendFailBroadcast(result.getResultCode(), result.getResultMsg());
            }
        }, code);
    }

    public void handleMMAuthFail() {
        PassportService.sendFailBroadcast(Result.SNS_BIND_NOT_AUTHORIZE, mContext.getString(R.string.aliuser_SNS_platform_auth_fail));
    }

    public void SNSAddBind(Activity activity, ICallback<Result> callback, String source) {
        mService.SNSAddBind(activity, callback, source, false, null);
    }

    public void bindSNS(Activity activity, ICallback<Result> callback, String source, String packageKey,
                        boolean isLogin, boolean hasAuth) {
        mService.SNSAddBind(activity, callback, source, false, packageKey);
    }

    public void SNSDeleteBind(ICallback<Result> callback, String source) {
        SNSDeleteBindData data = new SNSDeleteBindData();
        data.mTlsite = source;
        data.mYtid = getAccount().mYtid;
        mService.snsDeleteBind(callback, data);
    }

    public void unbindSNS(ICallback<Result> callback, String source, String extra) {
        SNSDeleteBind(callback, source);
    }

    /**
     * The session token lasts as long as the server knows the session; it is checked, and ends
     * here when the server no longer knows it.
     */
    public void refreshSToken() {
        onAppForeground(true);
    }

    /**
     * A web request of another app failed on its cookie (code, at ts): the session is checked as
     * at a return to the foreground. True when that ended it.
     */
    public boolean handleCookieError(int code, long ts) {
        boolean wasLogin = isLogin();
        onAppForeground(false);
        return wasLogin && !isLogin();
    }

    public synchronized boolean isBoundMobile() {
        return mAccount != null && !TextUtils.isEmpty(mAccount.mMaskMobile);
    }

    /**
     * Binds mobile (checked by its SMS code vcode) to the signed-in account.
     */
    public void bindMobile(String mobile, String vcode, ICallback<Result> callback) {
        RpcResponse<String> response = PassportServer.getInstance().bindMobile(getSToken(), mobile, vcode);
        Result result = new Result();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            synchronized (this) {
                if (mAccount != null) {
                    mAccount.mMaskMobile = response.returnValue;
                    PassportPreference.getInstance(mContext).setAccount(mAccount);
                }
            }
            mService.setBoundMobile(true);
            result.setResultCode(Result.SUCCESS);
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * Whether mobile is the signed-in account's number (token1 and allowToken are the verifying
     * page's).
     */
    public void verifyMobile(String token1, String allowToken, String mobile, ICallback<VerifyMobileResult> callback) {
        PassportServer.ServerAccount account = PassportServer.getInstance().getSessionAccount(getSToken());
        VerifyMobileResult result = new VerifyMobileResult();
        if (account == null) {
            fail(callback, result, PassportServer.CODE_NOT_LOGGED_IN, PassportServer.MSG_NOT_LOGGED_IN);
        } else if (TextUtils.isEmpty(mobile) || !mobile.equals(account.mobile)) {
            fail(callback, result, PassportServer.CODE_BAD_MOBILE, mContext.getString(R.string.passport_mobile_not_match));
        } else {
            mService.setVerifyMobileResult(mobile);
            result.setResultCode(VerifyMobileResult.SUCCESS);
            result.mobile = mobile;
            callback.onSuccess(result);
        }
    }

    /**
     * Offers the signed-in user to change the nickname (oldName); callback hears the new one.
     */
    public void pullNicknameModify(String mobile, String oldName, ICallback<ModifyNicknameResult> callback) {
        if (!isLogin()) {
            fail(callback, new ModifyNicknameResult(), PassportServer.CODE_NOT_LOGGED_IN, PassportServer.MSG_NOT_LOGGED_IN);
            return;
        }
        mService.showNickNameDialog("remote", oldName, callback);
    }

    /**
     * The binding of site source kept from the last answer (JSON, empty when none); the current one
     * goes to callback.
     */
    public String getSNSBindInfoSync(ICallback<SNSBindInfo> callback, String source, boolean isLogin, boolean hasAuth) {
        getSNSBindInfo(callback, source);
        return PassportPreference.getInstance(mContext).getSNSInfo(source);
    }

    /**
     * The signed-in user's binding of site type, as kept from the site's authorisation.
     */
    public void getSNSBindInfo(ICallback<SNSBindInfo> callback, String type) {
        String json = isLogin() ? PassportPreference.getInstance(mContext).getSNSInfo(type) : null;
        SNSBindInfos.SNSOpenItem item = TextUtils.isEmpty(json) ? null
                : com.alibaba.fastjson.JSON.parseObject(json, SNSBindInfos.SNSOpenItem.class);
        SNSBindInfo result = new SNSBindInfo();
        if (item == null) {
            fail(callback, result, Result.SNS_BIND_NOT_BIND, mContext.getString(R.string.passport_bind_not_found));
            return;
        }
        result.mBindInfo = new SNSBindInfos.SNSBindItem();
        result.mBindInfo.isAuthorized = item.isAuthorized ? 1 : 0;
        result.mBindInfo.mAccessToken = item.accessToken;
        result.mBindInfo.mTuid = item.uid;
        result.mBindInfo.mNickName = item.nickName;
        result.mBindInfo.mPortrait = item.avatarUrl;
        result.mBindInfo.mYtid = getAccount().mYtid;
        result.mBindInfo.mTlsite = type;
        result.setResultCode(Result.SUCCESS);
        callback.onSuccess(result);
    }

    /**
     * Binds the third-party account of site source from the current screen; callback then hears
     * the binding.
     */
    public void snsBind(ICallback<SNSBindInfo> callback, String source) {
        SNSAddBind(getCurrentActivity(), thenBindInfo(callback, source), source);
    }

    /**
     * Hears how a bind or sign-in with site source ended; callback then hears the binding of
     * source, or the failure.
     */
    private ICallback<Result> thenBindInfo(final ICallback<SNSBindInfo> callback, final String source) {
        return new ICallback<Result>() {
            @Override
            public void onSuccess(Result result) {
                getSNSBindInfo(callback, source);
            }

            @Override
            public void onFailure(Result result) {
                fail(callback, new SNSBindInfo(), result.getResultCode(), result.getResultMsg());
            }
        };
    }

    public void snsBindAndAuthorize(ICallback<SNSBindInfo> callback, String source, String packageKey) {
        snsBind(callback, source);
    }

    /**
     * Signs in with site source when nobody is signed in, then answers the binding of source.
     */
    public void loginAndAuthorize(ICallback<SNSBindInfo> callback, String source) {
        if (isLogin()) {
            getSNSBindInfo(callback, source);
            return;
        }
        SNSAuth(thenBindInfo(callback, source), source, null);
    }

    /**
     * Opens the page where the signed-in user manages the apps allowed to use the account;
     * callback hears its address.
     */
    public void openAuthManagerPage(ICallback<UrlResult> callback) {
        RpcResponse<String> response = PassportServer.getInstance().getAccountCenterUrl(getSToken(), "authManage");
        UrlResult result = new UrlResult();
        if (response.code != PassportServer.CODE_SUCCESS) {
            fail(callback, result, response.code, response.message);
            return;
        }
        result.setResultCode(UrlResult.SUCCESS);
        result.url = response.returnValue;
        Login.openUrl(mContext, result.url);
        callback.onSuccess(result);
    }

    /**
     * The account-security page of the signed-in user; null when nobody is signed in.
     */
    public String getSecurityUrl() {
        RpcResponse<String> response = PassportServer.getInstance().getAccountCenterUrl(getSToken(), "security");
        return response.code == PassportServer.CODE_SUCCESS ? response.returnValue : null;
    }

    public boolean isFingerprintAvailable() {
        return FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin();
    }

    public boolean isFingerprintAuthEnabled() {
        return isFingerprintAvailable() && PassportPreference.getInstance(mContext).isFingerprintAuthEnabled();
    }

    public void setFingerprintAuthEnabled(boolean enabled) {
        PassportPreference.getInstance(mContext).setFingerprintAuthEnabled(enabled);
    }

    /**
     * Logs in with the authorisation code the server gave app appId (aliId names the account at
     * that app); callback hears the account that logged in.
     */
    public void getMCAuthLoginInfo(final String appId, String authCode, final String aliId, final ICallback<SNSBindInfo> callback) {
        mService.loginByAuthCode(new ICallback<SNSLoginResult>() {
            @Override
            public void onSuccess(SNSLoginResult login) {
                SNSBindInfo result = new SNSBindInfo();
                result.mBindInfo = new SNSBindInfos.SNSBindItem();
                result.mBindInfo.isAuthorized = 1;
                result.mBindInfo.mYtid = Login.getUserId();
                result.mBindInfo.mTuid = aliId;
                result.mBindInfo.mTlsite = appId;
                result.mBindInfo.mNickName = Login.getNick();
                result.setResultCode(Result.SUCCESS);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(SNSLoginResult login) {
                fail(callback, new SNSBindInfo(), login.getResultCode(), login.getResultMsg());
            }
        }, authCode);
    }

    /**
     * Whether this device can log in with its own mobile number (the carrier's one-key login).
     */
    public boolean isQuickLoginAvailable() {
        return ServiceFactory.getService(NumberAuthService.class) != null;
    }

    public void sendLoginInvitation(ICallback<Result> callback, Relation relation) {
        RelationManager.getInstance().sendLoginInvitation(callback, relation);
    }

    public LoginRecord getLoginRecord() {
        return PassportPreference.getInstance(mContext).getLoginRecord();
    }

    /**
     * Token the app appKey logs the signed-in user in with (unit names the use).
     */
    public void getUnionToken(ICallback<UnionTokenInfo> callback, String appKey, String unit) {
        mService.getUnionToken(callback, appKey, unit);
    }

    public void checkAndLoginTaobao(ICallback<Result> callback, boolean allowGuest, boolean handleBind, boolean useCache) {
        new TaoBaoAccountLinkHandler().checkAndLoginTaobao(callback, allowGuest, handleBind, useCache);
    }

    /**
     * Kept for the calling app's third-party registrations.
     */
    public void setSnsRegisterProvider(ISNSRegisterProvider provider) {
        mSnsRegisterProvider = provider;
    }

    /**
     * What the host app hears of the session (its IAuthorizeListener).
     */
    public enum AuthorizeStatus {
        USER_LOGIN,
        USER_LOGOUT,
        EXPIRE_LOGOUT
    }

    public void updateAuthorizeStatus(AuthorizeStatus status) {
        if (mConfig == null || mConfig.mListener == null) {
            return;
        }
        if (AuthorizeStatus.USER_LOGIN == status) {
            mConfig.mListener.onUserLogin();
        } else if (AuthorizeStatus.USER_LOGOUT == status) {
            mConfig.mListener.onUserLogout();
        } else if (AuthorizeStatus.EXPIRE_LOGOUT == status) {
            mConfig.mListener.onExpireLogout();
        }
    }

    private static <T extends com.youku.passport.result.AbsResult> void fail(ICallback<T> callback, T result, int code, String msg) {
        if (callback != null) {
            result.setResultCode(code);
            result.setResultMsg(msg);
            callback.onFailure(result);
        }
    }

    /**
     * Hears how the next login ends, once.
     */
    private class LoginListener implements PassportService.TaobaoLoginListener {
        private final ICallback<Result> mCallback;

        LoginListener(ICallback<Result> callback) {
            mCallback = callback;
        }

        @Override
        public void onLoginSuccess(boolean silent) {
            done(Result.SUCCESS, null);
        }

        @Override
        public void onLoginFail() {
            done(PassportService.CODE_LOGIN_FAIL, mContext.getString(R.string.passport_login_fail));
        }

        @Override
        public void onLoginCancel(int code) {
            done(PassportService.CODE_USER_CANCEL, mContext.getString(R.string.passport_sns_cancel));
        }

        private void done(int code, String msg) {
            mService.unregisterTaobaoLoginListener(this);
            Result result = new Result();
            result.setResultCode(code);
            result.setResultMsg(msg);
            if (Result.SUCCESS == code) {
                mCallback.onSuccess(result);
            } else {
                mCallback.onFailure(result);
            }
        }
    }
}
