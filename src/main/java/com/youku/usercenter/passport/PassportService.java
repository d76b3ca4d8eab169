package com.youku.usercenter.passport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.ali.user.mobile.base.helper.LoginDataHelper;
import com.ali.user.mobile.rpc.RpcResponse;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.youku.passport.server.PassportServer;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.passport.libs.LoginArgument;
import com.youku.passport.result.CommonResult;
import com.youku.passport.result.ModifyNicknameResult;
import com.youku.passport.result.UnionTokenInfo;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.activity.MiscActivity;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.fragment.NicknameModifyFragment;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.SMSResult;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.data.SNSDeleteBindData;
import com.youku.usercenter.passport.data.SNSSwitchBindData;
import com.youku.usercenter.passport.handler.AbsSNSLoginHandler;
import com.youku.usercenter.passport.handler.SNSLoginHandlerFactory;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.AuthCodeResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.TaobaoTokenResult;
import com.youku.usercenter.passport.result.VerifyAuthSignResult;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.sso.ISsoRemoteParam;
import com.youku.usercenter.passport.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-process sign-in service: it turns the login SDK's broadcasts into the passport account
 * and tells the open login screens (TaobaoLoginListener) and the host app (IAuthorizeListener),
 * and it asks the account server for authorisation codes on behalf of the signed-in user.
 */
public class PassportService {
    private static final String TAG = "YKLogin.PassportService";

    public static final String ACTION_USER_LOGIN = "passport_user_login";
    public static final String ACTION_USER_LOGOUT = "passport_user_logout";
    public static final String ACTION_LOGIN_CANCEL = "passport_login_cancel";

    /**
     * Fail code the SDK uses for "the user cancelled".
     */
    public static final int CODE_USER_CANCEL = 701;

    /**
     * Code of a login that failed (the SDK's broadcast tells no code to the screens).
     */
    public static final int CODE_LOGIN_FAIL = -101;

    /**
     * A login screen that wants to close itself when a login ends.
     */
    public interface TaobaoLoginListener {
        void onLoginSuccess(boolean silent);

        void onLoginFail();

        void onLoginCancel(int code);
    }

    private final Context mContext;
    private final List<TaobaoLoginListener> mListeners = new CopyOnWriteArrayList<>();
    private String mModifiedNickname;
    private boolean mBoundMobile;
    private String mVerifiedMobile;
    private ICallback<ModifyNicknameResult> mNicknameCallback;

    private final BroadcastReceiver mSdkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(action)) {
                onSdkLoginSuccess(intent.getStringExtra(LoginDataHelper.EXTRA_LOGIN_TYPE));
            } else if (LoginAction.NOTIFY_LOGIN_FAILED.name().equals(action)) {
                int code = intent.getIntExtra(BroadCastHelper.EXTRA_CODE, 0);
                Logger.e(TAG, "login failed " + code + " " + intent.getStringExtra(BroadCastHelper.EXTRA_MESSAGE));
                for (TaobaoLoginListener listener : mListeners) {
                    if (code == CODE_USER_CANCEL) {
                        listener.onLoginCancel(code);
                    } else {
                        listener.onLoginFail();
                    }
                }
            } else if (LoginAction.NOTIFY_LOGIN_CANCEL.name().equals(action)) {
                for (TaobaoLoginListener listener : mListeners) {
                    listener.onLoginCancel(intent.getIntExtra(BroadCastHelper.EXTRA_CODE, 0));
                }
            }
        }
    };

    PassportService(Context context) {
        mContext = context;
        LoginBroadcastHelper.registerLoginReceiver(context, mSdkReceiver);
    }

    void destroy() {
        LoginBroadcastHelper.unregisterLoginReceiver(mContext, mSdkReceiver);
        mListeners.clear();
    }

    public void registerTaobaoLoginListener(TaobaoLoginListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterTaobaoLoginListener(TaobaoLoginListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The user left the login screens. Without a login, apps waiting for one hear it was
     * cancelled (when the login-finish callback is switched on).
     */
    public void onLoginFinish() {
        PassportManager manager = PassportManager.getInstance();
        if (!manager.isLogin() && manager.getLoginFinishCallbackSwitch()) {
            sendBroadcast(mContext, ACTION_LOGIN_CANCEL);
        }
    }

    /**
     * Offers to change the nickname right after a login (oldNickname is the one before it).
     */
    public void showNickNameDialog(String from, String oldNickname) {
        Bundle args = new Bundle();
        args.putString(NicknameModifyFragment.EXTRA_FROM, from);
        args.putString(NicknameModifyFragment.EXTRA_LAST_NICKNAME, oldNickname);
        MiscActivity.showFragment(mContext, NicknameModifyFragment.class, args);
    }

    /**
     * The bind-mobile page reported the signed-in account now has a mobile number.
     */
    public void setBoundMobile(boolean bound) {
        mBoundMobile = bound;
    }

    /**
     * The verify-mobile page reported the number it verified.
     */
    public void setVerifyMobileResult(String mobile) {
        mVerifiedMobile = mobile;
    }

    public void setModifySuccessedNickname(String nickname) {
        mModifiedNickname = nickname;
        PassportManager.getInstance().updateNickname(nickname);
        ICallback<ModifyNicknameResult> callback = mNicknameCallback;
        mNicknameCallback = null;
        if (callback != null) {
            ModifyNicknameResult result = new ModifyNicknameResult();
            result.setResultCode(ModifyNicknameResult.SUCCESS);
            result.nickname = nickname;
            callback.onSuccess(result);
        }
    }

    public String getModifiedNickname() {
        return mModifiedNickname;
    }

    /**
     * The SDK session that just started becomes the passport account.
     */
    private void onSdkLoginSuccess(String loginType) {
        onAccountLogin(parseAccount(Login.getLoginServiceExt()), loginType, true);
    }

    /**
     * account becomes the passport account; tellApp: the host app hears of it here (else the
     * caller tells it, PassportManager.updateAuthorizeStatus).
     */
    private void onAccountLogin(Account account, String loginType, boolean tellApp) {
        if (account == null) {
            Logger.e(TAG, "login without video-site session");
            for (TaobaoLoginListener listener : mListeners) {
                listener.onLoginFail();
            }
            return;
        }
        account.mLoginType = loginType;
        account.mLoginTime = System.currentTimeMillis();
        PassportManager.getInstance().onLogin(account);
        sendBroadcast(mContext, ACTION_USER_LOGIN);
        for (TaobaoLoginListener listener : mListeners) {
            listener.onLoginSuccess(false);
        }
        if (tellApp) {
            PassportManager.getInstance().updateAuthorizeStatus(PassportManager.AuthorizeStatus.USER_LOGIN);
        }
    }

    /**
     * The video-site part of the session: youkuExt → content → userInfo plus the tokens.
     */
    static Account parseAccount(String loginServiceExt) {
        if (TextUtils.isEmpty(loginServiceExt)) {
            return null;
        }
        try {
            JSONObject ext = new JSONObject(loginServiceExt);
            JSONObject youkuExt = new JSONObject(ext.optString("youkuExt"));
            return parseContent(new JSONObject(youkuExt.optString("content")));
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * The account in the server's login answer: userInfo plus the tokens.
     */
    static Account parseContent(JSONObject content) {
        try {
            JSONObject userInfo = content.optJSONObject("userInfo");
            if (userInfo == null) {
                return null;
            }
            Account account = new Account();
            account.mYtid = userInfo.optString("ytid");
            account.mNickName = userInfo.optString("nickname");
            account.mUserName = account.mNickName;
            account.mAvatarUrl = userInfo.optString("avatar");
            account.mMaskMobile = userInfo.optString("mobile");
            account.mSToken = content.optString("stoken");
            account.mYktk = content.optString("yktk");
            return account.isValid() ? account : null;
        } catch (Throwable e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Broadcast to this app's receivers, both the in-process ones and those registered on a
     * context.
     */
    static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendFailBroadcast(int code, String message) {
        BroadCastHelper.sendLoginFailBroadcast(code, message);
    }

    /**
     * Logs in with the sign-on token another app handed back ("ssoToken").
     */
    public static void loginWithToken(Activity activity, Bundle bundle, ISsoRemoteParam param) {
        String token = bundle == null ? null : bundle.getString("ssoToken");
        RpcResponse<LoginReturnData> response = PassportServer.getInstance().loginByToken(token, "sso");
        if (response.code != PassportServer.CODE_SUCCESS) {
            sendFailBroadcast(response.code, response.message);
            return;
        }
        Map<String, String> ext = new HashMap<>();
        ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, "sso");
        LoginDataHelper.processLoginReturnData(true, response.returnValue, ext);
    }

    /**
     * Legacy third-party handler for site (the screens that authorise before a login).
     */
    public AbsSNSLoginHandler getSNSLoginHandler(String site) {
        return SNSLoginHandlerFactory.create(site);
    }

    /**
     * Binds the third-party account of tlsite to the signed-in user. Binding first needs that
     * site's authorisation, which goes through its app.
     */
    public void SNSAddBind(Activity activity, final ICallback<Result> callback, String tlsite, boolean needRecommend, String from) {
        AbsSNSLoginHandler handler = SNSLoginHandlerFactory.create(tlsite);
        if (handler == null) {
            Result result = new Result();
            result.setResultCode(Result.SNS_HUAWEI_NOT_SUPPORTED);
            result.setResultMsg(mContext.getString(R.string.aliuser_SNS_platform_auth_fail));
            callback.onFailure(result);
            return;
        }
        handler.getAuthInfo(activity, new ICallback<SNSAuthResult>() {
            @Override
            public void onSuccess(SNSAuthResult auth) {
                Result result = new Result();
                result.setResultCode(Result.SNS_BIND_NOT_AUTHORIZE);
                result.setResultMsg(mContext.getString(R.string.aliuser_SNS_platform_auth_fail));
                callback.onFailure(result);
            }

            @Override
            public void onFailure(SNSAuthResult auth) {
                Result result = new Result();
                result.setResultCode(auth.getResultCode());
                result.setResultMsg(auth.getResultMsg());
                callback.onFailure(result);
            }
        });
    }

    /**
     * Moves a third-party binding to the signed-in user. Bindings come only from a third-party
     * authorisation, which never completes here, so there is none to move.
     */
    public void snsSwitchBind(Activity activity, ICallback<Result> callback, SNSSwitchBindData data) {
        callback.onFailure(noBinding());
    }

    /**
     * Removes a third-party binding; see snsSwitchBind.
     */
    public void snsDeleteBind(ICallback<Result> callback, SNSDeleteBindData data) {
        callback.onFailure(noBinding());
    }

    private Result noBinding() {
        Result result = new Result();
        result.setResultCode(Result.SNS_BIND_NOT_BIND);
        result.setResultMsg(mContext.getString(R.string.passport_bind_not_found));
        return result;
    }

    /**
     * Checks an app's authorisation request (its id, package, signing digest and sign) and names
     * the app. Any request for a package installed on this device is accepted.
     */
    public void verifyAuthSign(ICallback<VerifyAuthSignResult> callback, String appId, String pkg, String digest, String sign) {
        VerifyAuthSignResult result = new VerifyAuthSignResult();
        String appName = pkg == null ? null : SysUtil.getAppName(mContext, pkg);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(sign) || appName == null) {
            result.setResultCode(VerifyAuthSignResult.INVALID_SIGN);
            result.setResultMsg(mContext.getString(R.string.passport_auth_invalid_request));
            callback.onFailure(result);
            return;
        }
        result.setResultCode(VerifyAuthSignResult.SUCCESS);
        result.mValid = true;
        result.mAppName = appName;
        callback.onSuccess(result);
    }

    /**
     * Token the app unitId uses to log the signed-in user in (scene names the use).
     */
    public void getUnionToken(ICallback<UnionTokenInfo> callback, String unitId, String scene) {
        RpcResponse<String> response = PassportServer.getInstance()
                .createAuthCode(PassportManager.getInstance().getSToken(), unitId);
        UnionTokenInfo info = new UnionTokenInfo();
        info.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            info.setResultCode(UnionTokenInfo.SUCCESS);
            info.unionToken = response.returnValue;
            info.scene = scene;
            callback.onSuccess(info);
        } else {
            info.setResultCode(response.code);
            callback.onFailure(info);
        }
    }

    /**
     * The recommended login a login link (its dataToken) names.
     */
    public void getLoginType(ICallback<CommonResult<LoginArgument>> callback, String dataToken) {
        CommonResult<LoginArgument> result = new CommonResult<>();
        result.content = PassportServer.getInstance().getLoginArgument(dataToken);
        if (result.content == null) {
            result.setResultCode(LoginResult.TOKEN_NOT_EXSIT);
            result.setResultMsg(mContext.getString(R.string.passport_login_link_invalid));
            callback.onFailure(result);
        } else {
            result.setResultCode(CommonResult.SUCCESS);
            callback.onSuccess(result);
        }
    }

    /**
     * Sends an SMS code (bizType "login") or a family login invitation ("family_invite", to the
     * member named by mBizExtData "invitee") to data.mMobile.
     */
    public void sendSMS(CaptchaCallback<SMSResult> callback, SMSData data) {
        RpcResponse<String> response;
        if ("family_invite".equals(data.mBizType)) {
            String role = data.mBizExtData == null ? null : data.mBizExtData.get("invitee");
            response = PassportServer.getInstance().sendLoginInvitation(
                    PassportManager.getInstance().getSToken(), data.mMobile, role);
        } else {
            response = PassportServer.getInstance().sendSmsCode(data.mMobile);
        }
        SMSResult result = new SMSResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            result.setResultCode(SMSResult.SUCCESS);
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * Logs in with a one-time code the server issued for an account (a recommended login).
     */
    public void loginByAuthCode(ICallback<SNSLoginResult> callback, String authCode) {
        RpcResponse<LoginReturnData> response = PassportServer.getInstance().loginByToken(authCode, "authcode");
        SNSLoginResult result = new SNSLoginResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            Map<String, String> ext = new HashMap<>();
            ext.put(LoginDataHelper.EXTRA_LOGIN_TYPE, "authcode_login");
            LoginDataHelper.processLoginReturnData(true, response.returnValue, ext);
            result.setResultCode(SNSLoginResult.SUCCESS);
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * Authorisation code for the app appId (package pkg) on behalf of the signed-in user.
     */
    public void getAuthCode(final ICallback<AuthCodeResult> callback, final String appId, String pkg, String digest, String sign) {
        verifyAuthSign(new ICallback<VerifyAuthSignResult>() {
            @Override
            public void onSuccess(VerifyAuthSignResult verify) {
                requestAuthCode(callback, appId);
            }

            @Override
            public void onFailure(VerifyAuthSignResult verify) {
                AuthCodeResult result = new AuthCodeResult();
                result.setResultCode(verify.getResultCode());
                result.setResultMsg(verify.getResultMsg());
                callback.onFailure(result);
            }
        }, appId, pkg, digest, sign);
    }

    /**
     * Sign-on token for the app named in the request (its "appKey").
     */
    public void applySsoTokenV2(ICallback<AuthCodeResult> callback, Bundle request) {
        requestAuthCode(callback, request == null ? null : request.getString("appKey"));
    }

    private void requestAuthCode(ICallback<AuthCodeResult> callback, String appId) {
        RpcResponse<String> response = PassportServer.getInstance()
                .createAuthCode(PassportManager.getInstance().getSToken(), appId);
        AuthCodeResult result = new AuthCodeResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            result.setResultCode(AuthCodeResult.SUCCESS);
            result.mAuthCode = response.returnValue;
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * As showNickNameDialog; callback hears the new nickname once the page changed it.
     */
    public void showNickNameDialog(String from, String oldNickname, ICallback<ModifyNicknameResult> callback) {
        mNicknameCallback = callback;
        showNickNameDialog(from, oldNickname);
    }

    /**
     * A login the passport's own requests made (the old HTTP layer, AuthLoginAdapter): content is
     * the server's answer, taken as an SDK login is; the caller tells the host app. nonce is the
     * one the request carried.
     */
    public void processLoginResult(JSONObject content, String loginType, String nonce) {
        Logger.e(TAG, "login result of request " + nonce);
        onAccountLogin(content == null ? null : parseContent(content), loginType, false);
    }

    /**
     * A token with which the shop-site logs the signed-in user in (type names it, e.g.
     * "userToken"; uuid names the asking page and may be null).
     */
    public void genTaobaoTokenWithSession(String type, String uuid, ICallback<TaobaoTokenResult> callback) {
        RpcResponse<String> response = PassportServer.getInstance()
                .createAuthCode(PassportManager.getInstance().getSToken(), type);
        TaobaoTokenResult result = new TaobaoTokenResult();
        result.setResultMsg(response.message);
        if (response.code == PassportServer.CODE_SUCCESS) {
            result.setResultCode(TaobaoTokenResult.SUCCESS);
            result.mToken = response.returnValue;
            callback.onSuccess(result);
        } else {
            result.setResultCode(response.code);
            callback.onFailure(result);
        }
    }

    /**
     * The shop-site login a web page asked for (TaoBaoAccountLinkHandler) ended; the open login
     * screens hear of it as of a login without them.
     */
    public void onFinishTaobaoLogin(boolean success) {
        for (TaobaoLoginListener listener : mListeners) {
            if (success) {
                listener.onLoginSuccess(true);
            } else {
                listener.onLoginFail();
            }
        }
    }

    public void onFinishDamaiLogin(boolean success) {
        onFinishTaobaoLogin(success);
    }

    /**
     * The native shop-site login for the page url failed; the page loads url itself next time.
     */
    public void onLoginTaobaoFailed(String url) {
        Logger.e(TAG, "shop-site login failed for " + url);
        onFinishTaobaoLogin(false);
    }
}
