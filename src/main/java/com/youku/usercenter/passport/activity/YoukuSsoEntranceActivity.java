/*
 * Serves as the entry point for another app's SSO request carried in the intent's data URI: it
 * makes sure the user is logged in, then hands the request to an authorization page. onCreate and
 * onNewIntent read the URI and register a receiver for login broadcasts. onResume's checkIsLogin
 * starts the login screen once, and openPageByScheme runs when a login is seen. Unless the
 * rollback switch is on and weex is not in use, the query is stored as JSON in
 * AuthConstants.sIntentData and the weex page receives the caller's result duty. Otherwise a
 * native confirm screen calls applySsoTokenV2, and mAuthCodeRequestCb returns a signed token
 * bundle.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.model.SSOMasterParam;
import com.ali.user.mobile.utils.BundleUtil;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.nav.Nav;
import com.taobao.android.sso.v2.security.SSOSecurityService;
import com.taobao.login4android.constants.LoginEnvType;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.jsbridge.AuthConstants;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.result.AuthCodeResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.view.LoadingButton;

public class YoukuSsoEntranceActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "YKLogin.SSOEntrance";

    public static final String EXTRA_ERRNO = "errno";
    public static final String EXTRA_ERR_MSG = "errMsg";

    public static final int RESULT_SERVER_ERROR = 1001;
    public static final String AUTH_CODE = "auth_code";

    private View mAuthView;
    private View mWaitingView;
    private ImageView mClose;
    private ImageView mPortrait;
    private TextView mNickname;
    private TextView mConfirmDesc;
    private LoadingButton mConfirmBtn;

    private NetRequest mNetRequest;

    private String mAppkey;
    private String mTargetUrl;
    /**
     * Set only after registration succeeds, so a failed registration is retried on the next new
     * intent.
     */
    private boolean mLoginStatusRegistered;
    /**
     * Records that the login screen was already launched, so a later resume without a session
     * finishes instead of relaunching it.
     */
    private boolean mLoginAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Publishes this instance through a static field on MiscUtil.
        MiscUtil.mAuthActivity = this;
        initParam(getIntent());

        registerLoginStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because initParam, openPageByScheme and applyToken all read
        // getIntent(), which would otherwise keep the first URI.
        setIntent(intent);
        initParam(getIntent());
        registerLoginStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the login screen, which is how an
        // abandoned login ends this activity.
        checkIsLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginBroadcastReceiver != null) {
            try {
                // Unregisters from the same application context used for registration; the catch
                // absorbs the exception raised when the receiver was never registered.
                PassportManager.getInstance().getContext().unregisterReceiver(loginBroadcastReceiver);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private void checkIsLogin() {
        if (PassportManager.getInstance().isLogin()) {
            openPageByScheme();
        } else if (mLoginAsked) {
            // back from the login screen without logging in
            finish();
        } else {
            mLoginAsked = true;
            // Launched with the application context rather than this activity, so no result comes
            // back; the outcome arrives through onResume or the login broadcast.
            PassportManager.getInstance().startLoginActivity(PassportManager.getInstance().getContext());
        }
    }

    private void registerLoginStatus() {
        if (mLoginStatusRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("passport_user_login");
        filter.addAction("passport_login_cancel");
        filter.addAction("passport_close_auth");

        try {
            PassportManager.getInstance().getContext().registerReceiver(loginBroadcastReceiver, filter);
            mLoginStatusRegistered = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Log.e(TAG, "action=" + action);
            // A login broadcast opens the authorization page even while this activity is not
            // resumed; a cancel is left to checkIsLogin on the next resume.
            if ("passport_user_login".equals(action)) {
                openPageByScheme();
            } else if ("passport_login_cancel".equals(action)) {
                // 登录取消时不做处理
            } else if ("passport_close_auth".equals(action)) {
                finishDelay();
            }
        }
    };

    private void openPageByScheme() {
        // The native page is used only when the rollback switch is on and weex is not in use;
        // every other case goes to the weex page.
        if (RollBackSwitch.willRollBack("rollback_use_weex") && !PassportManager.getInstance().isUseWeex()) {
            setContentView(R.layout.passport_yk_auth_login);
            initView();
        } else {
            // Cleared first so a failed request does not leave the previous caller's query data
            // behind.
            AuthConstants.sIntentData = "";
            if (getIntent() == null || getIntent().getData() == null) {
                // A missing data URI ends the activity with result code -2 and error 301.
                sendThirdErrorMessage(301, "应用请求参数缺少或丢失");
                return;
            }
            // FLAG_ACTIVITY_FORWARD_RESULT makes the weex page's result go to this activity's
            // original caller.
            navToWeexPage(getWeexUrl(), Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
    }

    private void initParam(Intent intent) {
        try {
            // Reads only the appKey and targetUrl query parameters; any parsing error is printed
            // and both fields keep their previous values.
            if (getIntent() == null || getIntent().getData() == null) return;
            Uri uri = intent.getData();
            mAppkey = uri.getQueryParameter("appKey");
            mTargetUrl = uri.getQueryParameter("targetUrl");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private String getWeexUrl() {
        int env = DataProviderFactory.getDataProvider().getEnvType();
        // The DEV and PRE environments get the pre-release page; every other environment gets the
        // production page.
        if (env == LoginEnvType.DEV.getSdkEnvType() || env == LoginEnvType.PRE.getSdkEnvType()) {
            return "http://pre.t.portal.example/app/vip/member4weex/pages/member_auth?wh_weex=true&isYouku=true";
        }
        return "http://t.portal.example/app/vip/member4weex/pages/member_auth?wh_weex=true&isYouku=true";
    }

    private void navToWeexPage(String url, int flag) {
        Log.e(TAG, "Nav.5 in navToWeexPage");
        auth2Weex(url, flag);
    }

    private void auth2Weex(String url, int flag) {
        Log.e(TAG, "Nav.6 in auth2Weex");
        if (getIntent() != null) {
            String dataString = getIntent().getDataString();
            if (!TextUtils.isEmpty(dataString)) {
                Uri uri = Uri.parse(dataString);
                // The encoded query is converted to JSON and kept in the static
                // AuthConstants.sIntentData for the weex page to read; a failed conversion stores
                // an empty string.
                JSONObject urlData = BundleUtil.bundleToJSON(uri.getEncodedQuery());
                AuthConstants.sIntentData = urlData == null ? "" : urlData.toJSONString();
            }
        }
        Log.e(TAG, "call Nav in  auth2Weex");
        Nav.from(this).withFlags(flag).toUri(url);
    }

    private void finishDelay() {
        // The Handler binds to the current thread's looper; the receiver runs on the main thread,
        // so finish() runs there one second after the close broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Nav. finish auth entrance");
                finish();
            }
        }, 1000);
    }

    private void sendThirdErrorMessage(int retCode, String msg) {
        Intent intent = new Intent();
        intent.putExtra("errorCode", retCode);
        intent.putExtra("errorMsg", msg);
        // -2 is the result code used for request errors; errorCode and errorMsg carry the details.
        setResult(-2, intent);
        finish();
    }


    // 回滚时使用的原生授权页面
    private void initView() {
        mWaitingView = findViewById(R.id.yk_auth_waiting);
        mAuthView = findViewById(R.id.yk_auth_layout);
        mAuthView.setVisibility(View.VISIBLE);
        mClose = (ImageView) findViewById(R.id.passport_close);
        mPortrait = (ImageView) findViewById(R.id.passport_auth_portrait);
        mNickname = (TextView) findViewById(R.id.passport_auth_display_name);
        mConfirmDesc = (TextView) findViewById(R.id.passport_auth_confirm_desc);
        mConfirmBtn = (LoadingButton) findViewById(R.id.passport_auth_confirm);
        mConfirmBtn.setDefaultText(getString(R.string.passport_auth_confirm));

        mClose.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mClose == v) {
            finish();
            Statistics.UIClick("page_loginbyyoukugrant", "YKLoginByGrantCloseClick", "a2h21.9032339.1.1");
        } else if(mConfirmBtn == v) {
            // Ignores taps while a token request is in flight, so only one request runs at a time.
            if(mConfirmBtn.isLoading()) {
                return;
            }
            mConfirmBtn.startLoading();
            applyToken();
            Statistics.UIClick("page_loginbyyoukugrant", "YKLoginByGrantConfirmButtonClick", "a2h21.9032339.2.1");
        }
    }

    private void applyToken() {
        Uri uri = Uri.parse(getIntent().getDataString());
        String queryUrl = uri.getQuery();
        // The whole query of the incoming URI is passed to the service as a Bundle.
        Bundle urlData = BundleUtil.serialBundle(queryUrl);
        PassportManager.getInstance().getService().applySsoTokenV2(mAuthCodeRequestCb, urlData);
    }

    private ICallback<AuthCodeResult> mAuthCodeRequestCb = new ICallback<AuthCodeResult>() {
        // Builds the SSO master parameters from this app's key, the returned code, the caller's
        // ssoVersion, the current time and the account ytid, signs them, and returns them as
        // RESULT_OK extras.
        @Override
        public void onSuccess(AuthCodeResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConfirmBtn.stopLoading();
                }
            });

            Intent data = new Intent();
            SSOMasterParam ssoMasterParam = new SSOMasterParam();
            ssoMasterParam.appKey = DataProviderFactory.getDataProvider().getAppkey();

            Uri uri = Uri.parse(getIntent().getDataString());
            String queryUrl = uri.getQuery();
            Bundle urlData = BundleUtil.serialBundle(queryUrl);

            ssoMasterParam.ssoToken = result.mAuthCode;
            ssoMasterParam.ssoVersion = urlData.getString("ssoVersion");
            // The same timestamp is used for the signed field t and the returned masterT, so both
            // values match the signature.
            long timeMillis = System.currentTimeMillis();
            ssoMasterParam.t = timeMillis;
            ssoMasterParam.userId = PassportManager.getInstance().getAccount().mYtid;
            try {
                // If signing throws, the exception is printed and the bundle is still returned
                // with whatever the sign field holds.
                String sign = SSOSecurityService.getInstace(DataProviderFactory.getApplicationContext()).sign(ssoMasterParam.appKey, ssoMasterParam.toMap());
                ssoMasterParam.sign = sign;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            String sourceAppKey = DataProviderFactory.getDataProvider().getAppkey();
            bundle.putString("sourceAppKey", sourceAppKey);
            bundle.putString("ssoVersion", ssoMasterParam.ssoVersion);
            bundle.putString("ssoToken", ssoMasterParam.ssoToken);//授权码
            bundle.putLong("masterT", timeMillis);
            bundle.putString("userId", ssoMasterParam.userId);
            // uuidKey is copied unchanged from the incoming query back to the caller.
            bundle.putString("uuidKey", urlData.getString("uuidKey"));
            bundle.putString("sign", ssoMasterParam.sign);
            bundle.putInt("applySSOTokenResult", 500);
            data.putExtras(bundle);
            setResult(Activity.RESULT_OK, data);
            finish();
        }

        @Override
        public void onFailure(AuthCodeResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConfirmBtn.stopLoading();
                }
            });

            Intent data = new Intent();
            data.putExtra(EXTRA_ERRNO, result.getResultCode());
            data.putExtra(EXTRA_ERR_MSG, result.getResultMsg());
            // The server's code and message reach the caller under the errno and errMsg extras
            // with RESULT_SERVER_ERROR.
            setResult(RESULT_SERVER_ERROR, data);

            finish();
        }
    };
}
