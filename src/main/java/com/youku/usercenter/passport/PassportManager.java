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
import com.ali.user.mobile.login.ui.LoginAppearance;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.rpc.login.model.AliUserResponseData;
import com.taobao.login4android.Login;
import com.taobao.login4android.constants.LoginEnvType;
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
}
