/*
 * Shows a consent screen through which a calling app obtains an authorization code for the
 * logged-in account, returned as the activity result. onCreate checks the app id, sign and calling
 * package, then mCheckLoginTask polls until the passport manager is initialized. A logged-in user
 * either gets a code at once (quick login) or sees the account card built by loadAccountInfo. A
 * logged-out user is sent to the login screen, whose result re-enters loadAccountInfo.
 * requestAuthCode runs on a pool thread, and mAuthCodeRequestCb sets the result and finishes; the
 * portrait download reports back through onSuccess/onFailure.
 */
package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.result.AuthCodeResult;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.task.HYTask;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.List;
import java.util.Map;

public class YKAuthActivity extends BaseActivity implements View.OnClickListener, NetRequest.IRequestCallback {
    private static final String TAG = YKAuthActivity.class.getSimpleName();

    public static final String PKG_NAME_YOUKU = "com.youku.phone";
    public static final String AUTH_APP_ID = "auth_app_id";
    public static final String AUTH_SIGN = "auth_sign";
    public static final String AUTH_QUICK_LOGIN = "quick_login";
    public static final String AUTH_CODE = "auth_code";
    public static final String EXTRA_ERRNO = "errno";
    public static final String EXTRA_ERR_MSG = "errMsg";

    /**
     * Set as the default result in onCreate, so any finish that happens before the auth-code
     * callback reports this code to the caller.
     */
    public static final int RESULT_FAIL = 1000;
    public static final int RESULT_SERVER_ERROR = 1001;

    /**
     * With a 500 ms interval and 40 attempts, mCheckLoginTask waits about 20 seconds for
     * initialization before giving up and finishing.
     */
    private static final int CHECK_INTERVAL = 500; // ms
    private static final int CHECK_MAX_COUNT = 40;
    /**
     * onActivityResult below does not compare request codes, so any returning result is treated as
     * the login result.
     */
    private static final int REQ_CODE_LOGIN = 1002;

    private View mAuthView;
    private View mWaitingView;
    private ImageView mClose;
    private ImageView mPortrait;
    private TextView mNickname;
    private TextView mConfirmDesc;
    private LoadingButton mConfirmBtn;

    private NetRequest mNetRequest;

    private String mAuthAppId;
    private String mAuthSign;
    private String mAuthAppPkg;
    private boolean mQuickLogin;
    /**
     * Counts polls made while the passport manager is not yet initialized; it is reset to 0 once
     * initialization is seen or polling gives up.
     */
    private int mCheckCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Recorded before any early return so that every finish() path below reports RESULT_FAIL
        // unless a callback overrides it.
        setResult(RESULT_FAIL);

        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                mAuthAppId = bundle.getString(AUTH_APP_ID);
                mAuthSign = bundle.getString(AUTH_SIGN);
                mQuickLogin = bundle.getBoolean(AUTH_QUICK_LOGIN, false);
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }
            // getCallingPackage is null unless this activity was started with
            // startActivityForResult, so plain launches end in the empty check below.
            mAuthAppPkg = getCallingPackage();
        }

        // All three values are needed later by requestAuthCode; a missing one ends the activity
        // with RESULT_FAIL and no UI.
        if (TextUtils.isEmpty(mAuthAppId) || TextUtils.isEmpty(mAuthSign)
                || TextUtils.isEmpty(mAuthAppPkg)) {
            finish();
            return;
        }

        setContentView(R.layout.passport_yk_auth_login);
        setupViews();
        // Called on the UI thread, runOnUiThread runs the task immediately, so the first login
        // check happens synchronously inside onCreate.
        runOnUiThread(mCheckLoginTask);
    }

    private void setupViews() {
        mWaitingView = findViewById(R.id.yk_auth_waiting);
        mAuthView = findViewById(R.id.yk_auth_layout);
        mClose = (ImageView) findViewById(R.id.passport_close);
        mPortrait = (ImageView) findViewById(R.id.passport_auth_portrait);
        mNickname = (TextView) findViewById(R.id.passport_auth_display_name);
        mConfirmDesc = (TextView) findViewById(R.id.passport_auth_confirm_desc);
        mConfirmBtn = (LoadingButton) findViewById(R.id.passport_auth_confirm);
        mConfirmBtn.setDefaultText(getString(R.string.passport_auth_confirm));

        mClose.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * Reveals the account card, then gathers the app name, nickname and portrait off the UI
     * thread; each view update is posted back with runOnUiThread.
     */
    private void loadAccountInfo() {
        showOrHideAuthView(true);

        HYTask task = new HYTask(null) {
            @Override
            protected String doInBackground(String... params) {
                // When the app name cannot be resolved, the description keeps the text from the
                // layout.
                String appName = SysUtil.getAppName(getApplicationContext(), mAuthAppPkg);
                if (appName != null) {
                    String confirmDesc = getString(R.string.passport_auth_confirm_desc, appName);
                    int color = getResources().getColor(R.color.passport_app_name_color);
                    final SpannableString spannableString = new SpannableString(confirmDesc);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                    // 高亮描述文字中的应用名
                    int end = confirmDesc.length() - 1;
                    // The span covers appName.length()+2 characters ending just before the last
                    // one. For example, a 20-char text with a 4-char name gives end 19 and span
                    // [13,19). 0x21 is SPAN_EXCLUSIVE_EXCLUSIVE.
                    spannableString.setSpan(foregroundColorSpan, end - appName.length() - 2, end, 0x21);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mConfirmDesc != null) {
                                mConfirmDesc.setText(spannableString);
                            }
                        }
                    });
                }

                final UserInfo userInfo = PassportManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mNickname != null) {
                                mNickname.setText(userInfo.mNickName);
                            }
                        }
                    });
                    // Created lazily and reused across calls; onDestroy stops it.
                    if (mNetRequest == null) {
                        mNetRequest = new NetRequest(getApplicationContext());
                    }
                    // The avatar bytes come back through this activity's onSuccess/onFailure as
                    // IRequestCallback.
                    mNetRequest.startRequest(userInfo.mAvatarUrl, YKAuthActivity.this);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs after doInBackground returns, which is before the portrait request has
                // necessarily completed.
                if (mWaitingView != null) {
                    mWaitingView.setVisibility(View.GONE);
                }
            }
        };
        task.start();
    }

    /**
     * true shows the card and logs the page view only on the transition to visible, so repeated
     * calls log once; false swaps to the waiting view while the login screen is up.
     */
    private void showOrHideAuthView(boolean open) {
        if (open) {
            if (mAuthView.getVisibility() != View.VISIBLE) {
                Statistics.PageSpm(this, "page_loginbyyoukugrant", "a2h21.9032339", null);
                mAuthView.setVisibility(View.VISIBLE);
            }
        } else {
            mAuthView.setVisibility(View.GONE);
            mWaitingView.setVisibility(View.VISIBLE);
        }
    }

    private Runnable mCheckLoginTask = new Runnable() {
        @Override
        public void run() {
            // 检查初始化以及登录状态
            if (PassportManager.getInstance().isInit()) {
                if (PassportManager.getInstance().isLogin()) {
                    // Quick login skips the confirmation card and requests the code immediately.
                    if (mQuickLogin) { // 快速登录
                        requestAuthCode();
                    } else {
                        loadAccountInfo();
                    }
                } else {
                    if (mQuickLogin) { // 快速登录
                        // Quick login without an existing session ends silently with RESULT_FAIL
                        // rather than prompting for login.
                        finish();
                        mCheckCount = 0;
                    } else {
                        showOrHideAuthView(false);
                        PassportManager.getInstance().startLoginActivityForResult(
                                YKAuthActivity.this, REQ_CODE_LOGIN);
                    }
                }
                mCheckCount = 0;
            } else {
                if (mCheckCount < CHECK_MAX_COUNT) {
                    View topView = getWindow().getDecorView();
                    if (topView != null) {
                        // Re-posts itself through the decor view; onDestroy removes any pending
                        // post.
                        topView.postDelayed(mCheckLoginTask, CHECK_INTERVAL);
                    }
                    ++mCheckCount;
                } else {
                    finish();
                    mCheckCount = 0;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (mClose == v) {
            finish();
            Statistics.UIClick("page_loginbyyoukugrant", "YKLoginByGrantCloseClick", "a2h21.9032339.1.1");
        } else if (mConfirmBtn == v) {
            // Ignores taps while a request is in flight, so only one auth-code request runs per
            // tap sequence.
            if (mConfirmBtn.isLoading()) {
                return;
            }
            mConfirmBtn.startLoading();

            requestAuthCode();
            Statistics.UIClick("page_loginbyyoukugrant", "YKLoginByGrantConfirmButtonClick", "a2h21.9032339.2.1");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check keeps the activity alive while the login screen covers it, because the user is
        // not logged in yet; once logged in, leaving the screen ends it with the current result.
        if (PassportManager.getInstance().isLogin()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login shows the card; cancelling or failing ends with RESULT_FAIL.
        if (RESULT_OK == resultCode) { // 登录成功
            loadAccountInfo();
        } else { // 登录未成功
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // peekDecorView returns null instead of creating a decor view during teardown.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            decorView.removeCallbacks(mCheckLoginTask);
        }
        if (mNetRequest != null) {
            mNetRequest.stop();
        }
    }

    @Override
    public void onSuccess(Map<String, List<String>> headers, byte[] encodedImage) {
        // decode the small bitmap
        final RoundedBitmapDrawable roundedDrawable = MiscUtil.createRoundedDrawable(getResources(), encodedImage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mPortrait != null) {
                    mPortrait.setImageDrawable(roundedDrawable);
                }
            }
        });
    }

    @Override
    public void onFailure(int errorCode) {
        Logger.d(TAG, "Request portrait fail");
    }

    /**
     * Both branches stop the button spinner on the UI thread, set the result before finish() so
     * the caller receives it, and close the screen.
     */
    private ICallback<AuthCodeResult> mAuthCodeRequestCb = new ICallback<AuthCodeResult>() {
        @Override
        public void onSuccess(AuthCodeResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConfirmBtn.stopLoading();
                }
            });

            Intent data = new Intent();
            data.putExtra(AUTH_CODE, result.mAuthCode);
            setResult(RESULT_OK, data);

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
            // The server's code and message travel to the caller under the errno and errMsg
            // extras.
            setResult(RESULT_SERVER_ERROR, data);

            finish();
        }
    };

    /**
     * Runs on AsyncTask's pool because reading the caller's signing-key digest and calling the
     * service are kept off the UI thread; the service receives app id, package, digest and sign
     * together.
     */
    private void requestAuthCode() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String digest = SysUtil.getApkPublicKeyDigest(getApplicationContext(), mAuthAppPkg);
                PassportManager.getInstance().getService().getAuthCode(mAuthCodeRequestCb,
                        mAuthAppId, mAuthAppPkg, digest, mAuthSign);
            }
        });
    }
}
