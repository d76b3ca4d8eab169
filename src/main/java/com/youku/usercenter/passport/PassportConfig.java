/*
 * Holds the sign-in service settings as public fields with defaults. An instance can only be
 * created through the nested Builder, whose setters write into one shared instance and return the
 * builder for chaining. build hands back that same instance, so setter calls made after build
 * still change the returned config. Some setters ignore null or empty input and keep the default,
 * others store whatever they get, and several fields have no setter at all.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;

import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.listener.IRefreshTokenListener;

import java.util.HashMap;

/**
 * Settings of the sign-in service, built once by the host app and handed to
 * PassportManager.init. Fields are read directly by the login screens.
 */
public class PassportConfig {
    /**
     * Set by the Builder constructor to the application context when one exists, otherwise to the
     * context passed in.
     */
    public Context mContext;
    public String mAppId;
    public String mAppSecret;
    /**
     * Stays DOMAIN_ONLINE unless setDomain gets a non-null value.
     */
    public Domain mDomain = Domain.DOMAIN_ONLINE;
    public boolean mDebug;
    public boolean mUseOrange = true;
    public PassportTheme mTheme = PassportTheme.THEME_YOUKU;
    public IAuthorizeListener mListener;
    public IRefreshTokenListener mRefreshTokenListener;

    /**
     * Each flag is written only by setSNSLoginSupport, together with the other four.
     */
    public boolean mQQLoginSupport;
    public boolean mMMLoginSupport;
    public boolean mWeiboLoginSupport;
    public boolean mTaobaoLoginSupport;
    public boolean mAlipayLoginSupport;

    /**
     * Written together by setAppIdsAndUrl, which stores every argument as given, null included.
     */
    public String mQQAppId;
    public String mMMAppId;
    public String mWeiboAppId;
    public String mWeiboRedirectUrl;
    public String mAlipayAppId;
    public String mAlipayPid;
    public String mAlipaySignType;

    /**
     * Defaults come from PassportUrls. The Builder can override only the agreement, privacy and
     * help pages, and only with non-empty strings.
     */
    public String mAgreementUrl = PassportUrls.URL_AGREEMENT_DEFAULT;
    public String mPrivacyUrl = PassportUrls.URL_PRIVACY_DEFAULT;
    public String mChildUrl = PassportUrls.URL_CHILD_DEFAULT;
    public String mCopyrightUrl = PassportUrls.URL_COPYRIGHT_DEFAULT;
    public String mPassportHelpUrl = PassportUrls.URL_PASSPORT_HELP;
    public String mBindUrl = PassportUrls.URL_BIND_DEFAULT;
    public String mOnlineService = PassportUrls.URL_ONLINE_SERVICE;

    /**
     * No Builder method sets these two flags; both start false.
     */
    public boolean mHideAccountPhoneSwitch = false;
    public boolean mSuccessToast = false;

    /**
     * No Builder method sets the login or register activity class, so both stay null unless
     * assigned directly.
     */
    public Class<? extends Activity> mLoginActivity;
    public Class<? extends Activity> mRegisterActivity;
    /**
     * Name of the activity the video-site app answers a sign-on request to; null uses the
     * default result screen.
     */
    public String youkuAuthResultActivity;

    /**
     * Which screen the login router opens first. Nothing in the host app sets them, so these
     * defaults decide: the normal guide with third-party buttons and the recommend page are on,
     * the carrier one-key page is off.
     */
    public boolean needOneKeyLogin = false;
    public boolean needRecommendLogin = true;
    public boolean needNormalGuideLogin = true;

    /**
     * Each of the five fully customized fragment classes is stored as given by its setter; passing
     * null clears an earlier choice.
     */
    public Class<? extends Fragment> fullyCustomizeRecommendLoginFragment;
    public Class<? extends Fragment> fullyCustomizeNormalGuideLoginFragment;
    public Class<?> fullyCustomizeMobileLoginFragment;
    public Class<?> fullyCustomizeMobileRegisterFragment;
    public Class<?> fullyCustomizeLoginFragment;

    /**
     * Screen orientation handed to the login SDK; 1 is portrait.
     */
    public int orientation = 1;
    public String authSDKInfo;
    /**
     * Sent with the passport's requests through the old HTTP layer (NetRequestBuilder).
     */
    public boolean mUseMtop = true;
    /**
     * Extra values for the analytics events (e.g. "appStore", "guid").
     */
    public HashMap<String, String> mStatistics;

    /**
     * Private, so only the nested Builder can create an instance.
     */
    private PassportConfig() {
    }

    public boolean isUseOrange() {
        return mUseOrange;
    }

    public static class Builder {
        /**
         * Created along with the builder and returned as is by build, so one builder always yields
         * the same object.
         */
        private final PassportConfig mConfig = new PassportConfig();

        public Builder(Context context) {
            // Throws on a null context. When getApplicationContext returns null, the context
            // passed in is kept instead.
            mConfig.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setProductLineInfo(String appId, String appSecret) {
            mConfig.mAppId = appId;
            mConfig.mAppSecret = appSecret;
            return this;
        }

        public Builder setDomain(Domain domain) {
            // A null domain is ignored and the current value stays, which is DOMAIN_ONLINE by
            // default.
            if (domain != null) {
                mConfig.mDomain = domain;
            }
            return this;
        }

        /**
         * Overwrites all five flags at once. setSNSLoginSupport(true, false, false, false, false)
         * turns QQ on and the other four off, even if an earlier call turned them on.
         */
        public Builder setSNSLoginSupport(boolean qq, boolean mm, boolean weibo, boolean taobao, boolean alipay) {
            mConfig.mQQLoginSupport = qq;
            mConfig.mMMLoginSupport = mm;
            mConfig.mWeiboLoginSupport = weibo;
            mConfig.mTaobaoLoginSupport = taobao;
            mConfig.mAlipayLoginSupport = alipay;
            return this;
        }

        public Builder setAppIdsAndUrl(String qqAppId, String mmAppId, String weiboAppId, String weiboRedirectUrl,
                                       String alipayAppId, String alipayPid, String alipaySignType) {
            mConfig.mQQAppId = qqAppId;
            mConfig.mMMAppId = mmAppId;
            mConfig.mWeiboAppId = weiboAppId;
            mConfig.mWeiboRedirectUrl = weiboRedirectUrl;
            mConfig.mAlipayAppId = alipayAppId;
            mConfig.mAlipayPid = alipayPid;
            mConfig.mAlipaySignType = alipaySignType;
            return this;
        }

        public Builder setTheme(PassportTheme theme) {
            // A null theme keeps the current one, which is THEME_YOUKU by default.
            if (theme != null) {
                mConfig.mTheme = theme;
            }
            return this;
        }

        public Builder setUseOrange(boolean useOrange) {
            mConfig.mUseOrange = useOrange;
            return this;
        }

        /**
         * An empty url keeps the built-in page.
         */
        public Builder setPrivacyUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                mConfig.mPrivacyUrl = url;
            }
            return this;
        }

        public Builder setAgreementUrl(String url) {
            // Same rule as setPrivacyUrl: null or an empty string keeps the current agreement URL.
            if (!TextUtils.isEmpty(url)) {
                mConfig.mAgreementUrl = url;
            }
            return this;
        }

        public Builder setFullyCustomizeRecommendLoginFragment(Class<? extends Fragment> clazz) {
            mConfig.fullyCustomizeRecommendLoginFragment = clazz;
            return this;
        }

        public Builder setFullyCustomizeNormalGuideLoginFragment(Class<? extends Fragment> clazz) {
            mConfig.fullyCustomizeNormalGuideLoginFragment = clazz;
            return this;
        }

        public Builder setFullyCustomizeMobileLoginFragment(Class<?> clazz) {
            mConfig.fullyCustomizeMobileLoginFragment = clazz;
            return this;
        }

        public Builder setFullyCustomizeMobileRegisterFragment(Class<?> clazz) {
            mConfig.fullyCustomizeMobileRegisterFragment = clazz;
            return this;
        }

        public Builder setFullyCustomizeLoginFragment(Class<?> clazz) {
            mConfig.fullyCustomizeLoginFragment = clazz;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        public Builder setAuthorizeListener(IAuthorizeListener listener) {
            mConfig.mListener = listener;
            return this;
        }

        public Builder setRefreshTokenListener(IRefreshTokenListener listener) {
            mConfig.mRefreshTokenListener = listener;
            return this;
        }

        public Builder setStatistics(HashMap<String, String> statistics) {
            // The map reference itself is stored, so later changes the caller makes to that map
            // show up in the config.
            mConfig.mStatistics = statistics;
            return this;
        }

        public Builder setUseMtop(boolean useMtop) {
            mConfig.mUseMtop = useMtop;
            return this;
        }

        public Builder setOrientation(int orientation) {
            mConfig.orientation = orientation;
            return this;
        }

        public Builder setPassportHelpUrl(String url) {
            // Null or empty keeps the current help URL.
            if (!TextUtils.isEmpty(url)) {
                mConfig.mPassportHelpUrl = url;
            }
            return this;
        }

        public Builder setAuthSDKInfo(String authSDKInfo) {
            mConfig.authSDKInfo = authSDKInfo;
            return this;
        }

        public PassportConfig build() {
            // Returns the builder's single instance without copying it; calling build twice gives
            // the same object.
            return mConfig;
        }
    }
}
