/*
 * Routes an incoming login request to a screen. onCreate gathers parameters from the intent
 * extras, with the launching URI's query string as a fallback, and stores them in fields. It then
 * picks a fragment class through the test, one-key, HuaweiService-based or default paths.
 * goFragment packs those fields into a Bundle, and showFragment either starts MiscLoginActivity
 * with the chosen class or first tries NumberAuthService's phone fetch. Hand-offs clear
 * mNeedRedirect before closing; while it stays set, finish() opens the success or failure redirect
 * URL depending on login state.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.log.UserTrackAdapter;
import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.model.CommonCallback;
import com.ali.user.mobile.model.CommonDataCallback;
import com.ali.user.mobile.model.NumAuthCallback;
import com.ali.user.mobile.model.SNSSignInAccount;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.NumberAuthService;
import com.ali.user.mobile.service.ServiceFactory;
import com.ali.user.mobile.utils.SharedPreferencesUtil;
import com.taobao.android.sns4android.SNSPlatform;
import com.taobao.login4android.config.LoginSwitch;
import com.taobao.login4android.constants.LoginStatus;
import com.taobao.login4android.login.LoginController;
import com.youku.usercenter.passport.Account;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportPreference;
import com.youku.usercenter.passport.fragment.DefaultLoginFragment;
import com.youku.usercenter.passport.fragment.HuaWeiFragment;
import com.youku.usercenter.passport.fragment.OneKeyFragment;
import com.youku.usercenter.passport.fragment.RecommendLoginFragment;
import com.youku.usercenter.passport.fragment.TestFragment;
import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.ucc.MyDialogHelper;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据情况跳转不同的fragment
 *
 */

public class LoginActivity extends BaseActivity {

    /**
     * Keys shared by the incoming extras and the Bundle that goFragment forwards; EXTRA_FROM,
     * BENIFIT_ID, TOKEN, TOKEN_TYPE and the two protocol keys are also read as URI query
     * parameters when the extras lack them.
     */
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_PASSPORT = "passport";
    public static final String EXTRA_REGION = "region";
    public static final String EXTRA_INTERCEPTED_BY_SNS = "intercepted_by_sns";
    public static final String EXTRA_TRANSPARENT = "transparent";

    public static final String EXTRA_REQUEST_LOGIN_TYPE = "request_login_type";
    public static final String EXTRA_FROM = "from";
    public static final String CHECK = "check";
    public static final String BENIFIT_ID = "benefit_id";
    public static final String TOKEN = "token";
    public static final String TOKEN_TYPE = "tokenType";
    public static final String NUM_PROTOCOL_URL = "protocolURL";
    public static final String NUM_PROTOCOL_NAME = "protocolName";
    /**
     * Holds the same literal that huaweiProcess compares mFrom against to detect the home-page
     * popup entry.
     */
    public static final String FROM_HOME = "HuaweiPopUp";
    public static final String TAOBAO_NICKNAME = "taobaoNick";
    public static final String TAOBAO_AVATAR = "taobaoAvatar";
    public static final String NUMBER = "number";
    public static final String HIGHLIGHT_PLATFORM = "highlightPlatform";

    /**
     * Sent as the fragment extra, together with EXTRA_TYPE set to 1, when youkuProcess hands off
     * to MiscCompatActivity for fingerprint login.
     */
    public static final String FRAGMENT_LOGIN_ACTIVITY = "LoginActivity";
    /**
     * onBackPressed calls the listener's onExitApp only when mFrom equals this value and no
     * fragment is left.
     */
    public static final String FROM_LAUNCHER = "launcher";
    public static final String EXTRA_TYPE = "finger_type";

    /**
     * Filled once in onCreate; goFragment copies most of these into the Bundle for the target
     * fragment.
     */
    private String mDefaultPassport;
    private String mDefaultRegion;
    private String mFrom;
    private String mBenifitId;
    private long mLastClickTime;

    private String mToken;
    private String mTokenType;
    protected String mProtocolUrl;
    protected String mProtocolTitle;
    private String mNumber;
    private boolean mTransparent;

    private String mFragment;
    private String mRequestLoginType;

    /**
     * finish() opens mRedirectUrl when the user is logged in and mFailedRedirectUrl otherwise;
     * both stay null when the extras lack them.
     */
    private String mRedirectUrl;
    private String mFailedRedirectUrl;
    /**
     * Starts true and is cleared by goFragment and by the early exits in onCreate and
     * youkuProcess; only while it is still true does finish() navigate to a redirect URL.
     */
    private boolean mNeedRedirect = true;
    protected boolean mCheck;
    /**
     * Checked and reset in onAllFragmentsRemoved; when true, finishLogin closes the activity if
     * the user is logged in.
     */
    private boolean mNeedFinishLogin;

    /**
     * Milliseconds, compared against a System.currentTimeMillis difference, so 3000 means three
     * seconds.
     */
    public static final int REPEAT_CLICK_GAP = 3000;
    public static final String[] three_huawei = {"taobao", "alipay", "huawei"};
    public static final String[] highlight_weibo = {"taobao", "alipay", "weibo"};
    final String[] two = {"taobao", "alipay"};
    private String mHighLightPlatform;

    /**
     * helper shows and dismisses the progress dialog around the phone-number fetch; mActivity lets
     * showProgress check whether this activity is finishing.
     */
    MyDialogHelper helper;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        helper = new MyDialogHelper();
        long currentTimeMillis = System.currentTimeMillis();
        // ignore repeated launches within the click gap
        if ((currentTimeMillis - mLastClickTime) < REPEAT_CLICK_GAP) {
            TLogAdapter.e("YKLogin.PassportManager", "click login many times,just return");
            return;
        }
        mLastClickTime = currentTimeMillis;
        // Turned on for every launch; goFragment turns it off again when the rollback_lifecycle
        // switch is on.
        PassportManager.getInstance().setLoginFinishCallbackSwitch(true);
        // Without an initialized PassportManager no routing can run, so fragments are popped and
        // the activity closes without redirecting.
        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            mNeedRedirect = false;
            finish();
            return;
        }

        final Intent intent = getIntent();
        // handleSchema returning true means the URI was consumed, so the activity closes without
        // choosing a screen or redirecting.
        if (intent != null && PassportManager.getInstance().handleSchema(intent.getData())) {
            mNeedRedirect = false;
            finish();
            return;
        }
        if(intent != null ){

            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // Extras are read inside a try, so a bad value only logs; fields assigned before
                // the throw keep their values and the rest stay at their defaults.
                try {
                    mCheck = bundle.getBoolean(CHECK);
                    mDefaultPassport = bundle.getString(EXTRA_PASSPORT);
                    mDefaultRegion = bundle.getString(EXTRA_REGION);
                    mFrom = bundle.getString(EXTRA_FROM);
                    mBenifitId = bundle.getString(BENIFIT_ID);
                    mToken = bundle.getString(TOKEN);
                    mTokenType = bundle.getString(TOKEN_TYPE);
                    // These three default to an empty string when the key is missing, while the
                    // other strings become null.
                    mProtocolTitle = bundle.getString(NUM_PROTOCOL_NAME, "");
                    mProtocolUrl = bundle.getString(NUM_PROTOCOL_URL, "");
                    mNumber = bundle.getString(NUMBER, "");

                    mFragment = bundle.getString(EXTRA_FRAGMENT);
                    mTransparent = bundle.getBoolean(EXTRA_TRANSPARENT);
                    mRequestLoginType = bundle.getString(EXTRA_REQUEST_LOGIN_TYPE);
                    mRedirectUrl = bundle.getString("redirectURL");
                    mFailedRedirectUrl = bundle.getString("failedRedirectURL");
                    mHighLightPlatform = bundle.getString(HIGHLIGHT_PLATFORM);
                    Statistics.setLoginFrom(mFrom);
                    // Whenever the intent carries a URI, its type parameter replaces the extra,
                    // becoming null if the query has no such parameter.
                    if(intent.getData() != null ) {
                        mRequestLoginType = intent.getData().getQueryParameter("type");
                    }
                } catch (Throwable t) {
                    Logger.printStackTrace(t);
                }
            }
            // Falls back to the URI query string only when the extras gave no source value.
            if (TextUtils.isEmpty(mFrom) && getIntent().getData() != null ) {
                mFrom = getIntent().getData().getQueryParameter(EXTRA_FROM);
                TLogAdapter.e("YKLogin.PassportManager", "scheme from= " + mFrom);
            }

            if (TextUtils.isEmpty(mBenifitId)) {
                if (getIntent().getData() != null) {
                    mBenifitId = getIntent().getData().getQueryParameter(BENIFIT_ID);
                    TLogAdapter.e("YKLogin.PassportManager", "scheme benifit_id= " + mBenifitId);
                }
            }

            // The token group comes from the URI only when the extras had no token type. Token and
            // protocol values are then taken from the query only if its tokenType is non-empty and
            // no token came from the extras, which overwrites the extras' protocol values.
            if(TextUtils.isEmpty(mTokenType)){
                if (getIntent().getData() != null) {
                    Uri data = getIntent().getData();
                    mTokenType = data.getQueryParameter(TOKEN_TYPE);

                    if (!TextUtils.isEmpty(mTokenType) && TextUtils.isEmpty(mToken)) {
                        if (getIntent().getData() != null) {
                            mToken = data.getQueryParameter(TOKEN);
                            mProtocolUrl = data.getQueryParameter(NUM_PROTOCOL_URL);
                            mProtocolTitle = data.getQueryParameter(NUM_PROTOCOL_NAME);
                            // The number is still taken from the extras; the URI is never read for
                            // it.
                            if (bundle != null) {
                                mNumber = bundle.getString(NUMBER, "");
                            }
                        }
                    }
                }
            }

        }

        // Published in static LoginStatus fields so other login components can see the source and
        // benefit id of this request.
        LoginStatus.benifit_id = mBenifitId;
        LoginStatus.mFrom = mFrom;

        // Routing order: test fragment first, then one-key SIM login, then the general choice in
        // openFragmentBy.
        if("testFragment".equals(mFrom)){
            goFragment(TestFragment.class);
            return;
        }

        if(isSimLogin()){
            goFragment(OneKeyFragment.class);
            return;
        }

        openFragmentBy();

    }

    /**
     * Every condition must hold. For example, tokenType simLogin with a token but an empty
     * protocol name gives false, and onCreate falls through to openFragmentBy; showFragment uses
     * the same check to skip the phone fetch.
     */
    private boolean isSimLogin() {
        return TextUtils.equals(mTokenType,"simLogin") && !TextUtils.isEmpty(mToken)
                && !TextUtils.isEmpty(mProtocolTitle) && !TextUtils.isEmpty(mProtocolUrl);
    }

    private void openFragmentBy(){

        // Starts NumberAuthService initialization without waiting; the callback stores the result
        // in the static isNumAuthInited.
        if(PassportManager.getInstance().getConfig().needOneKeyLogin){
            if(ServiceFactory.getService(NumberAuthService.class) != null){
                ServiceFactory.getService(NumberAuthService.class).init(this,new NumAuthCallback(){
                    @Override
                    public void onInit(boolean initSuccess) {
                        isNumAuthInited = initSuccess;
                    }
                });
            }
        }

        // youkuFirstLogin is true when no earlier login utdid is saved.
        LoginStatus.youkuFirstLogin = TextUtils.isEmpty(PassportPreference.getInstance(this).getOldLoginUtdid());
        LoginStatus.huaweiLogin = false;
        try{

            // Whether HuaweiService is registered picks the path and sets askServerForGuide. If
            // huaweiProcess throws, the flag is reset and youkuProcess runs, so a login screen is
            // still chosen.
            if(ServiceFactory.getService(HuaweiService.class) != null){
                huaweiProcess();
                LoginStatus.askServerForGuide = true;
            }else{
                LoginStatus.askServerForGuide = false;
                youkuProcess();
            }
        }catch (Throwable t){
            t.printStackTrace();
            LoginStatus.askServerForGuide = false;
            youkuProcess();
        }

    }

    private void youkuProcess() {
        // A highlighted platform overrides every other choice on this path.
        if(!TextUtils.isEmpty(mHighLightPlatform)){
            goFragment(getNormalLoginGuideFragment());
            return;
        }else {
            // When fingerprint login is usable and the requested fragment is neither of the two
            // names, control moves to MiscCompatActivity. The intent uses the application context,
            // hence NEW_TASK, and this activity closes without redirect.
            if(FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()){
                if("customFinger".equals(mFragment) || "RecommendFragment".equals(mFragment)){

                }else{
                    Intent newIntent = new Intent(DataProviderFactory.getApplicationContext(), MiscCompatActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_FROM, mFrom);
                    bundle.putString(EXTRA_FRAGMENT , FRAGMENT_LOGIN_ACTIVITY);
                    bundle.putInt(EXTRA_TYPE, 1);
                    newIntent.putExtras(bundle);
                    startActivity(newIntent);
                    mNeedRedirect = false;
                    finish();
                    return;
                }
            }

            // Example: login_type saved as alipay, a non-empty last account, mFragment not
            // RecommendFragment, rollbackRecommend off and needRecommendLogin on leads to the
            // recommend fragment. A saved type outside the two checked values skips it.
            String lastLoginType = (String) SharedPreferencesUtil.getData(getApplicationContext(), "login_type", "");
            String lastLoginAccount = Account.getLastLoginAccount(PassportManager.getInstance().getContext());
            if(!"RecommendFragment".equals(mFragment) && (("taobao".equals(lastLoginType) || "alipay".equals(lastLoginType)) && !TextUtils.isEmpty(lastLoginAccount)) && !RollBackSwitch.willRollBack("rollbackRecommend") && PassportManager.getInstance().getConfig().needRecommendLogin ){
                goFragment(getRecommendLoginFragment());
                return;
            }then: {
                if (PassportManager.getInstance().getConfig().needNormalGuideLogin) {
                    goFragment(getNormalLoginGuideFragment());
                    return;
                }
            }let:{
                // Mobile login is delegated to LoginController, so this activity closes without
                // redirecting.
                goMobileLogin();
                mNeedRedirect = false;
                finish();
                return;
            }
        }
    }

    @NonNull
    private Class getRecommendLoginFragment() {
        try{

            if(PassportManager.getInstance().getConfig().fullyCustomizeRecommendLoginFragment!=null){
                return PassportManager.getInstance().getConfig().fullyCustomizeRecommendLoginFragment;
            }else{
                return RecommendLoginFragment.class;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        return RecommendLoginFragment.class;
    }

    @NonNull
    private Class getNormalLoginGuideFragment() {
        try{
            if(PassportManager.getInstance().getConfig().fullyCustomizeNormalGuideLoginFragment!=null) {
                return PassportManager.getInstance().getConfig().fullyCustomizeNormalGuideLoginFragment;
            }else {
                return DefaultLoginFragment.class;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        return DefaultLoginFragment.class;
    }

    private void goMobileLogin() {
        // The flag asks LoginController to open the mobile login fragment directly;
        // LoginStatus.mFrom is refreshed first so it matches this request.
        Bundle params = new Bundle();
        params.putBoolean("launchMobileLoginFragment", true);
        LoginStatus.mFrom = mFrom;
        LoginController.getInstance().userLogin(true, true, params);
    }

    private void huaweiProcess() {
        // These two requested fragment names skip the auth-code request and go straight to the
        // guide fragment.
        if("HuaweiDialog".equals(mFragment) || "OneKeyFragment".equals(mFragment)){
            goFragment(getNormalLoginGuideFragment());
            return;
        }

        // Captured as finals before the asynchronous call so the anonymous callback can read them.
        final boolean isHomePage = "HuaweiPopUp".equals(mFrom);
        final String lastLoginUtdid = PassportPreference.getInstance(this).getOldLoginUtdid();

        // On success the auth code marks huaweiLogin. A home-page popup or a first login (no saved
        // utdid) goes to goHuawei; any other case gets the guide fragment.
        ServiceFactory.getService(HuaweiService.class).getAuthCode(new CommonDataCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                TLogAdapter.e("YKLogin.PassportManager", "huawei service is login");
                String accessToken = map.get("accessToken");
                SNSSignInAccount snsSignInAccount = new SNSSignInAccount();
                snsSignInAccount.token = accessToken;
                snsSignInAccount.snsType = SNSPlatform.PLATFORM_HUAWEI.getPlatform();

                LoginStatus.huaweiLogin = true;

                if(isHomePage || TextUtils.isEmpty(lastLoginUtdid)){
                    TLogAdapter.e("YKLogin.PassportManager", "first login or homepage");
                    goHuawei();
                    return;
                }else{
                    TLogAdapter.e("YKLogin.PassportManager", "isHomePage=" + isHomePage + ", lastLoginUtdid=" + lastLoginUtdid);
                    goFragment(getNormalLoginGuideFragment());
                }
            }

            @Override
            public void onFail(int i, String s) {
                // From the home popup with rollbackHomePopup on, the activity closes without
                // clearing mNeedRedirect, so finish() may open the failure redirect URL; every
                // other failure shows the guide fragment.
                if(isHomePage && RollBackSwitch.willRollBack("rollbackHomePopup")){
                    TLogAdapter.e("YKLogin.PassportManager", "aFrom=HuaweiPopUp, but huawei service is not login and no ads. finish.");
                    finish();
                    return;
                }

                goFragment(getNormalLoginGuideFragment());
            }
        });
    }

    private void goHuawei() {

        // The rollbackHuaweiFragment switch replaces HuaWeiFragment with the guide fragment.
        if(RollBackSwitch.willRollBack("rollbackHuaweiFragment")){
            TLogAdapter.e("YKLogin.PassportManager", "rollback huawei fragment");
            goFragment(getNormalLoginGuideFragment());
            return;
        }
        goFragment(HuaWeiFragment.class);

    }

    /**
     * Packs the request fields into a fresh Bundle for the target fragment. mNeedRedirect is
     * cleared before showFragment, so none of its later finish() calls redirects.
     * FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the started
     * activity.
     */
    private void goFragment(Class clazz){
        Bundle params = new Bundle();
        params.putBoolean("check",mCheck);
        params.putString(EXTRA_FROM,mFrom);
        params.putString(EXTRA_FRAGMENT,mFragment);
        params.putString(EXTRA_PASSPORT,mDefaultPassport);
        params.putString(EXTRA_REGION,mDefaultRegion);
        params.putString(EXTRA_REQUEST_LOGIN_TYPE,mRequestLoginType);
        params.putBoolean(EXTRA_TRANSPARENT,mTransparent);
        params.putString(HIGHLIGHT_PLATFORM,mHighLightPlatform);

        params.putString(TOKEN, mToken);
        params.putString(TOKEN_TYPE, mTokenType);
        params.putString(NUM_PROTOCOL_NAME, mProtocolTitle);
        params.putString(NUM_PROTOCOL_URL, mProtocolUrl);
        params.putString(NUMBER, mNumber);

        mNeedRedirect = false;
        showFragment(this,clazz,params,Intent.FLAG_ACTIVITY_FORWARD_RESULT,true);

        // Undoes the callback switch set in onCreate when the rollback_lifecycle switch is on.
        if (RollBackSwitch.willRollBack("rollback_lifecycle")) {
            PassportManager.getInstance().setLoginFinishCallbackSwitch(false);
        }
    }

    /**
     * Builds the MiscLoginActivity intent, then either starts it through goNormal or first tries
     * to fetch the phone number with that intent.
     */
    public <T extends Fragment> void showFragment(Context aContext, Class<T> clazz,
                                                  Bundle extras, int flags, boolean withSystemAnimation) {

        final Intent intent = buildIntent(aContext, clazz, extras, flags, withSystemAnimation);
        if (intent == null) {
            finish();
            return;
        }

        // The phone fetch is skipped entirely when rolled back or when this is already a SIM
        // login.
        if(RollBackSwitch.willRollBack("rollbackOneKeyFragment") || isSimLogin()){
            TLogAdapter.e("YKLogin.PassportManager", "rollback onekey fragment or force onekey from user center");
            goNormal(aContext, intent);

        }else{
            // Every condition must hold. For example: one-key enabled, service present, mFrom
            // launcher, clazz DefaultLoginFragment, no highlight platform and mFragment
            // RecommendFragment gives true. The same request aimed at RecommendLoginFragment gives
            // false.
            boolean canGetPhone = PassportManager.getInstance().getConfig().needOneKeyLogin
                    && (ServiceFactory.getService(NumberAuthService.class) != null)
                    && !TextUtils.equals(mFrom, "OneKeyFragment")
                    && !TextUtils.equals(mFrom, "testFragment")
                    && clazz != HuaWeiFragment.class && clazz != RecommendLoginFragment.class
                    && TextUtils.isEmpty(mHighLightPlatform)
                    && "RecommendFragment".equals(mFragment);

            if(canGetPhone){
                try {
                    TLogAdapter.e("YKLogin.PassportManager", "start=" + System.currentTimeMillis());

                    UserTrackAdapter.sendUT("MOBILE_AUTH_MASK");
                    // Timeout in milliseconds passed to getLoginPhone; it stays at 2000 when
                    // reading the OneKeyTimeout switch throws.
                    int timeout = 2000;
                    try {
                        timeout = LoginSwitch.getSwitch("OneKeyTimeout", 2000);
                        TLogAdapter.e("YKLogin.PassportManager", "timeout=" + timeout);
                    } catch (Throwable e) {
                        TLogAdapter.e("YKLogin.PassportManager", "throw:" + e.getMessage());
                        e.printStackTrace();
                    }

                    UserTrackAdapter.sendUT("MOBILE_AUTH_GET_PHONE");
                    showProgress();
                    // On success this activity only closes, because the service was handed the
                    // intent. Failure, or any exception while setting up, falls back to goNormal.
                    ServiceFactory.getService(NumberAuthService.class).getLoginPhone(aContext, timeout, intent, new CommonCallback() {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                            finish();

                            UserTrackAdapter.sendUT("MOBILE_AUTH_GET_PHONE_SUCCESS");
                        }

                        @Override
                        public void onFail(int i, String s) {
                            hideProgress();
                            TLogAdapter.e("YKLogin.PassportManager", "getPhoneFailed, " + s);
                            goNormal(aContext, intent);

                            UserTrackAdapter.sendUT("MOBILE_AUTH_GET_PHONE_FAILED");
                        }
                    });

                } catch (Throwable t) {
                    goNormal(aContext, intent);
                }
            }else{
                goNormal(aContext, intent);
            }
        }

    }

    /**
     * Errors from dismissing the dialog are only printed, so callers can always continue to finish
     * or goNormal.
     */
    protected void hideProgress() {
        try {
            helper.dismissProgressDialog();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected void showProgress() {
        // Nothing is shown once the activity is finishing or mActivity is unset.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        try {
            helper.showProgressDialog(mActivity, "", true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Nullable
    public static <T extends Fragment> Intent buildIntent(Context aContext,
                                                          Class<T> clazz, Bundle extras, int flags, boolean withAnimation) {
        // A null result makes showFragment close the activity instead of starting anything.
        if (aContext == null || clazz == null) {
            return null;
        }
        // MiscLoginActivity receives the fragment's canonical class name under target with type
        // common. The caller's extras Bundle is modified in place, or a new one is made when it is
        // null.
        final Intent intent = new Intent(aContext, MiscLoginActivity.class);
        final String className = clazz.getCanonicalName();

        if(extras == null) {
            extras = new Bundle();
        }
        extras.putString("type","common");
        extras.putString("target", className);
        extras.putBoolean("add_fragment_with_animation", withAnimation);
        intent.putExtras(extras);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(aContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Only positive flags are added; 0 adds nothing.
        if (flags > 0) {
            intent.addFlags(flags);
        }
        return intent;
    }

    /**
     * When RecommendFragment was requested, mobile login through LoginController replaces the
     * built intent. Either way this activity then closes.
     */
    private void goNormal(Context aContext, Intent intent) {
        if("RecommendFragment".equals(mFragment)){
            Bundle params = new Bundle();
            params.putBoolean("launchMobileLoginFragment", true);
            params.putBoolean("check",mCheck);
            LoginStatus.mFrom = mFrom;
            LoginController.getInstance().userLogin(true, true, params);
        }else {
            aContext.startActivity(intent);
        }
        finish();
    }

    /**
     * Static, so its value is shared across instances; it is written by the NumberAuthService init
     * callback.
     */
    private static boolean isNumAuthInited = true;
    /**
     * Read by finish(): after a successful login, a true mShowNicknamePop opens the nickname
     * dialog with mOldNickName.
     */
    public boolean mShowNicknamePop = false;
    public String mOldNickName;

    @Override
    protected void onResume() {
        super.onResume();

        // Records a page view with the request source on every resume.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("from", mFrom);
        Statistics.PageSpm(this, "page_loginpassport",
                "a2h21.8280571", properties);

    }

    @Override
    public void onAllFragmentsRemoved() {
        super.onAllFragmentsRemoved();
        HashMap<String, String> properties = new HashMap<>();
        properties.put("from", mFrom);
        Statistics.PageSpm(this, "page_loginpassport",
                "a2h21.8280571", properties);
        if (mNeedFinishLogin) {
            mNeedFinishLogin = false;
            finishLogin();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void doTransparent() {

    }

    @Override
    public void onBackPressed() {
        // The exit listener is told only after the back press has removed the last fragment of a
        // launcher-started login.
        super.onBackPressed();
        if (!hasFragment() && TextUtils.equals(mFrom, FROM_LAUNCHER)) {
            final IAuthorizeListener listener = PassportManager.getInstance().getConfig().mListener;
            if (listener != null) {
                listener.onExitApp();
            }
        }
    }


    /**
     * Closes only when logged in, leaving the screen open otherwise.
     */
    private void finishLogin() {
        if (PassportManager.getInstance().isLogin()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (PassportManager.getInstance().isInit()) {
            if (mNeedRedirect) {
                if (PassportManager.getInstance().isLogin()) {
                    MiscUtil.navUrlAndCatchException(this, mRedirectUrl);
                } else {
                    MiscUtil.navUrlAndCatchException(this, mFailedRedirectUrl);
                }
            }
            if (PassportManager.getInstance().isLogin()) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("from", mFrom);
                Statistics.UIClick("page_loginpassport", "YKLoinPageLoginSuccess",
                        "a2h21.8280571.31.2", properties);

                if (mShowNicknamePop) {//关闭登录页，如果需要弹出修改nike页，调用此方法
                    PassportManager.getInstance().getService().showNickNameDialog("login", mOldNickName);
                }
            }
        }
    }

}
