/*
 * Keeps the app's Youku account login state as a lazily created singleton built on the passport
 * SDK. Construction configures and starts the SDK and then checks for an existing session. The
 * SDK-facing listeners only queue each event on MyHandler, so session changes run in the
 * *_mainThread listeners on the looper of the thread that built the instance. Being logged in
 * simply means mLoginParams is non-null. updateLoginSession rebuilds it from the SDK's user info
 * and tokens and then sends a user-profile Mtop request, whose reply adds the membership fields
 * and notifies the stat listener. freeInstIf detaches the instance before closeObj cancels the
 * pending request, drops queued events and clears the state.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.usercenter.passport.Domain;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.listener.IRefreshTokenListener;
import com.youku.usercenter.passport.remote.ThemeBundle;
import com.youku.usercenter.passport.result.UserInfo;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.R;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuUserProfileReq;
import com.yunos.tvhelper.acctyk.biz.mtop.MtopYoukuUserProfileResp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

import java.util.HashMap;

class YkLoginBiz {

    // ===========================================================
    // Definition
    // ===========================================================
    private static class MyHandler extends Handler {
        // ===========================================================
        // Definition
        // ===========================================================
        public enum MethodType {
            /**
             * Each constant's ordinal is sent as Message.what and mapped back with
             * values()[msg.what], so sender and receiver must both use this enum.
             */
            ON_USER_LOGIN,
            ON_USER_LOGOUT,
            ON_EXPIRE_LOGOUT,
            ON_EXIT_APP,
            ON_TOKEN_REFRESHED,
        };

        // ===========================================================
        // Field
        // ===========================================================
        private YkLoginBiz mThis;

        // ===========================================================
        // Methods for/from SuperClass/Interface
        // ===========================================================
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what always comes from threadSwitchCall as an ordinal, so it indexes values() within
            // range.
            MethodType methodType = MethodType.values()[msg.what];
            // obj is the varargs array from threadSwitchCall: empty for the four auth events, and
            // holding the access token for ON_TOKEN_REFRESHED.
            Object[] objs = (Object[])msg.obj;
            if (MethodType.ON_USER_LOGIN == methodType) {
                mThis.mAuthListener_mainThread.onUserLogin();
            } else if (MethodType.ON_USER_LOGOUT == methodType) {
                mThis.mAuthListener_mainThread.onUserLogout();
            } else if (MethodType.ON_EXPIRE_LOGOUT == methodType) {
                mThis.mAuthListener_mainThread.onExpireLogout();
            } else if (MethodType.ON_EXIT_APP == methodType) {
                mThis.mAuthListener_mainThread.onExitApp();
            } else if (MethodType.ON_TOKEN_REFRESHED == methodType) {
                // The token is the first and only argument queued by mRefreshTokenListener.
                mThis.mRefreshTokenListener_mainThread.onTokenRefreshed((String)objs[0]);
            }
        }

        // ===========================================================
        // Methods
        // ===========================================================
        public MyHandler(YkLoginBiz this_) {
            AssertEx.logic(null != this_);
            mThis = this_;
        }

        /**
         * Removes the queued messages of every MethodType, so events posted before a logout or
         * close are never delivered afterwards.
         */
        public void reset() {
            LogEx.i(mThis.tag(), "hit");

            MethodType[] methodTypes = MethodType.values();
            for (MethodType methodType : methodTypes) {
                removeMessages(methodType.ordinal());
            }
        }

        /**
         * Appends the event to this handler's queue; the objs array is stored as msg.obj, which
         * handleMessage casts back to Object[].
         */
        public void threadSwitchCall(MethodType methodType, Object... objs) {
            LogEx.d(mThis.tag(), "hit, method: " + methodType);
            sendMessage(obtainMessage(methodType.ordinal(), objs));
        }
    }

    // ===========================================================
    // Field
    // ===========================================================
    private static YkLoginBiz  mInst;

    /**
     * Set to null by closeObj; also null when getInst created the instance without one.
     */
    private AcctykPublic.IYkLoginStatListener mStatListener;
    /**
     * Non-null exactly while logged in. Each updateLoginSession replaces it with a fresh object,
     * and the profile reply fills in the VIP fields later.
     */
    private AcctykPublic.YkLoginParams mLoginParams;

    /**
     * Built during construction, so it uses the looper of the constructing thread; every callback
     * forwarded by the SDK listeners is handled on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    // ===========================================================
    // Private
    // ===========================================================
    private IAuthorizeListener mAuthListener_mainThread = new IAuthorizeListener() {
        // Builds a session only when none exists, so a repeated login event does nothing. The stat
        // listener is not told here; that happens after the profile reply or in
        // onLoginBizComplete.
        @Override public void onUserLogin() {
            LogEx.i(tag(), "hit, logined: " + isLogined());

            if (! isLogined()) {
                updateLoginSession(true);
            }
        }

        // A logout with no session is ignored; otherwise the session is cleared and the listener
        // gets LOGOUT.
        @Override public void onUserLogout() {
            LogEx.i(tag(), "hit, logined: " + isLogined());

            if (isLogined()) {
                updateLoginSession(false);
                if (null != mStatListener) mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.LOGOUT);
            }
        }

        // An expired session is treated exactly like an explicit logout and is also reported as
        // LOGOUT.
        @Override public void onExpireLogout() {
            LogEx.i(tag(), "hit, logined: " + isLogined());

            if (isLogined()) {
                updateLoginSession(false);
                if (null != mStatListener) mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.LOGOUT);
            }
        }

        // Only logs; the login state is left as it is.
        @Override public void onExitApp() {
            LogEx.i(tag(), "hit, logined: " + isLogined());
        }
    };

    /**
     * Only logs the refresh; the yktk stored in mLoginParams is not updated here.
     */
    private IRefreshTokenListener mRefreshTokenListener_mainThread = new IRefreshTokenListener() {
        @Override public void onTokenRefreshed(String token) {
            LogEx.i(tag(), "hit");
        }
    };

    /**
     * Receives the profile reply to the request sent by updateLoginSession.
     */
    private MtopPublic.IMtopListener<MtopYoukuUserProfileResp> mUserProfileListener = new MtopPublic.IMtopListener<MtopYoukuUserProfileResp>() {
        @Override
        public void onMtopSucc(
                MtopPublic.MtopBaseReq req,
                @NonNull MtopYoukuUserProfileResp resp,
                MtopPublic.MtopDataSource src) {
            // A logout can clear mLoginParams while the request is in flight, so the fields are
            // written only if a session still exists.
            if (null != mLoginParams) {
                mLoginParams.isVip = resp.is_vip;
                if (null != resp.gradeData) {
                    mLoginParams.tickets = resp.gradeData.ticket_num;
                }
                // A kumiaoVip entry takes precedence over youkuVip; with neither, memberName and
                // expTime keep their defaults.
                if (null != resp.kumiaoVip) {
                    mLoginParams.memberName = resp.kumiaoVip.member_name;
                    mLoginParams.expTime = resp.kumiaoVip.exptime;
                } else if (null != resp.youkuVip) {
                    mLoginParams.memberName = resp.youkuVip.member_name;
                    mLoginParams.expTime = resp.youkuVip.exptime;
                }
            }
            // MANUAL_LOGIN is reported after every successful reply, including the one triggered
            // by the constructor's startup check.
            if (null != mStatListener) {
                mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN);
            }
        }

        @Override
        public void onMtopFailed(
                MtopPublic.MtopBaseReq req,
                MtopPublic.MtopErr err) {
        }
    };

    // ===========================================================
    // 接口 for/from SuperClass/Interface
    // ===========================================================
    private IRefreshTokenListener mRefreshTokenListener = new IRefreshTokenListener() {
        @Override
        public void onTokenRefreshed(String access_token) {
            LogEx.d(tag(), "hit");
            // Only forwards the token to the handler thread, where
            // mRefreshTokenListener_mainThread receives it.
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_TOKEN_REFRESHED, access_token);
        }
    };

    /**
     * Registered with the SDK in initPassportSdk. Each callback just queues its MethodType, so all
     * state changes happen in mAuthListener_mainThread.
     */
    private IAuthorizeListener mAuthListener = new IAuthorizeListener() {
        @Override public void onUserLogin() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_USER_LOGIN);
        }

        @Override public void onUserLogout() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_USER_LOGOUT);
        }

        @Override public void onExpireLogout() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_EXPIRE_LOGOUT);
        }

        @Override public void onExitApp() {
            LogEx.d(tag(), "hit");
            mHandler.threadSwitchCall(MyHandler.MethodType.ON_EXIT_APP);
        }
    };

    // ===========================================================
    // Methods
    // ===========================================================
    public static void createInst(AcctykPublic.IYkLoginStatListener statListener) {
        // Only one instance may exist; freeInstIf must run first before a new one is created.
        AssertEx.logic(null == mInst);
        mInst = new YkLoginBiz(statListener);
    }

    /**
     * mInst is cleared before closeObj runs, so haveInst already reports false during teardown and
     * calling this twice is harmless.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            YkLoginBiz tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance on first use with no stat listener.
     */
    public static YkLoginBiz getInst() {
        if (null == mInst) {
            createInst(null);
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private YkLoginBiz(AcctykPublic.IYkLoginStatListener statListener) {
        AssertEx.logic(null != statListener);

        LogEx.i(tag(), "hit");

        mStatListener = statListener;

        // The SDK must be initialized first, because updateLoginSession reads the user info and
        // tokens from PassportManager.
        initPassportSdk();

        // 检查下是否已经登录
        updateLoginSession(true);
    }

    /**
     * The pending profile request is cancelled first so its reply cannot notify a listener that is
     * about to be dropped. Then queued events are discarded before the state is cleared.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit");

        SupportApiBu.api().mtop().cancelReqIf(mUserProfileListener);

        mHandler.reset();

        mLoginParams = null;
        mStatListener = null;
    }

    /**
     * True only after updateLoginSession found a uid and an stoken.
     */
    public boolean isLogined() {
        return (null != mLoginParams);
    }

    @NonNull
    public AcctykPublic.YkLoginParams getLoginParams() {
        // Precondition: the caller must check isLogined first.
        AssertEx.logic(null != mLoginParams);
        return mLoginParams;
    }

    public void showLoginUi(Context ctx) {
        AssertEx.logic(null != ctx);

        LogEx.i(tag(), "hit");

        // Precondition: the login UI may only be opened while logged out.
        AssertEx.logic(!isLogined());

        YkLoginHelperActivity.open(ctx);
    }

    /**
     * Does not clear mLoginParams itself; the session changes only through the onUserLogout or
     * onExpireLogout path.
     */
    public void logout() {
        LogEx.i(tag(), "hit");

        if (isLogined()) {
            mHandler.reset(); // 正常性，避免后续的二次响应
            PassportManager.getInstance().logout("logout");
        }
    }

    /**
     * Called by YkLoginHelperActivity when it comes back to the foreground after the SDK login
     * screen.
     */
    public void onLoginBizComplete() {
        LogEx.i(tag(), "hit");
        if (null != mStatListener) {
            mStatListener.onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason.MANUAL_LOGIN);
        }
    }

    private void initPassportSdk() {
        LogEx.i(tag(), "hit");

        PassportConfig.Builder builder = new PassportConfig.Builder(LegoApp.ctx());
        Domain domain;
        String appId;
        // DAILY uses the test domain and test app id. PREPARE uses the pre-release domain with the
        // online app id. Every other environment uses the online domain and app id.
        if (LegoPublic.LegoAppEnv.DAILY == LegoApp.env()) {
            domain = Domain.DOMAIN_TEST;
            appId = YkLoginDef.YKAPP_ID_TEST;
        } else if (LegoPublic.LegoAppEnv.PREPARE == LegoApp.env()) {
            domain = Domain.DOMAIN_PRE;
            appId = YkLoginDef.YKAPP_ID_ONLINE;
        } else {
            domain = Domain.DOMAIN_ONLINE;
            appId = YkLoginDef.YKAPP_ID_ONLINE;
        }
        LogEx.i(tag(), "domain：" + domain + " appId:" + appId);

        // The product-line registration pairs the app id with extra data looked up under that same
        // id in SecGuard's static data store.
        builder.setProductLineInfo(appId, SecGuard.getInst().staticDataStore().getExtraData(appId)); // 必填
        Resources res = LegoApp.ctx().getResources(); // 需要动态配置皮肤时必填 否则可选
        // The custom theme takes its main and button colors from app resources, with white text on
        // the primary button.
        PassportTheme passportTheme = PassportTheme.THEME_CUSTOM;
        ThemeBundle topThemeBundle = new ThemeBundle();
        topThemeBundle.setMainColor(res.getColor(R.color.yk_account_main_color));
        topThemeBundle.setPrimaryBtnBgColor(res.getColor(R.color.yk_account_primary_bg_color));
        topThemeBundle.setPrimaryBtnTextColor(Color.WHITE);
        topThemeBundle.setSecondaryBtnBgColor(res.getColor(R.color.yk_account_secondary_bg_color));
        topThemeBundle.setSecondaryBtnTextColor(res.getColor(R.color.yk_account_secondary_text_color));
        passportTheme.setThemeBundle(topThemeBundle);
        passportTheme.setLogo(R.drawable.yk_account_logo);
        // The listeners registered at the end of this chain are the forwarding ones, so every SDK
        // auth or token event reaches MyHandler.
        builder
                .setDomain(domain) // 用于设置当前使用的环境 日常 预发 线上 不传默认线上环境
                .setSNSLoginSupport(true, true, false,
                        true, true) // 是否支持第三方登录 默认走平台服务端配置的分享平台
                .setAppIdsAndUrl(YkLoginDef.APP_ID_QQ,
                        YkLoginDef.APP_ID_WEIXIN, YkLoginDef.APP_ID_SINA, YkLoginDef.SINA_REDIRECT_URL, YkLoginDef.APP_ID_ALIPAY, "YOUR_ALIPAY_PID", "RSA2") // 第三方AppId、apk签名、回调Url设置
                .setTheme(passportTheme) // 设置主题
                .setUseOrange(true) // 是否启用pconfig, 默认启用. 不启用将无法动态配置
                .setPrivacyUrl(SharedPreferenceUtils.getPrivacyUrl())
                .setAgreementUrl(SharedPreferenceUtils.getUserUrl())
                .setFullyCustomizeRecommendLoginFragment(YKRecommendLoginFragment.class)
                .setFullyCustomizeMobileLoginFragment(YKCustomMobileFragment.class)
                .setFullyCustomizeMobileRegisterFragment(YKCustomRegisterFragment.class)
                .setFullyCustomizeLoginFragment(YKCustomLoginFragment.class)
                /**
                 * setFullyCustomizeLoginFragment + setFullyCustomizeNormalGuideLoginFragment
                 * = 定制账密登录页面
                 */
                .setFullyCustomizeNormalGuideLoginFragment(YKLoginFragment.class)
                .setDebug(Appcfgs.getInst().isDevMode()) // 设置是否为测试环境
                .setAuthorizeListener(mAuthListener)
                                  .setRefreshTokenListener(mRefreshTokenListener);

        // Must happen before any other PassportManager call in this class, including the session
        // check in the constructor.
        PassportManager.getInstance().init(builder.build());
    }

    // isLogined：为 true 时从 passport 读取当前登录信息，否则仅清空
    private void updateLoginSession(boolean isLogined) {
        // Cleared up front so that every early return below leaves the state logged out.
        mLoginParams = null;

        if (isLogined) {
            UserInfo info = PassportManager.getInstance().getUserInfo();
            if (null == info) {
                LogEx.w(tag(), "no user info");
                return;
            }

            // A session needs a non-empty uid.
            if (! StrUtil.isValidStr(info.mUid)) {
                LogEx.w(tag(), "empty uid");
                return;
            }

            String yktk = PassportManager.getInstance().getYktk();
            // A missing yktk is only logged; the session is still created with that value.
            if (! StrUtil.isValidStr(yktk)) {
                LogEx.w(tag(), "empty yktk");
                // 上层逻辑不检查这个...
            }

            String stoken = PassportManager.getInstance().getSToken();
            // An stoken is required for a session even though it is not stored in the params.
            if (! StrUtil.isValidStr(stoken)) {
                LogEx.w(tag(), "empty stoken");
                return;
            }

            mLoginParams = new AcctykPublic.YkLoginParams();
            mLoginParams.id = info.mUid;
            mLoginParams.name = info.mNickName;
            mLoginParams.avatarLarge = info.mAvatarUrl;
            mLoginParams.yktk = yktk;

            // Sent with an empty parameter map; the reply is handled by mUserProfileListener, and
            // closeObj cancels it.
            MtopYoukuUserProfileReq req = new MtopYoukuUserProfileReq();
            req.req = new HashMap<>();
            SupportApiBu.api().mtop().sendReq(req, MtopYoukuUserProfileResp.class, mUserProfileListener);
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
