/*
 * Runs the screen where the signed-in user authorizes another app to log in with this account.
 * onCreate reads the request values from the intent and then runs mCheckLoginTask, which waits for
 * PassportManager to finish initializing. Once it has, the task either launches login for a result
 * or, if a user is already signed in, shows that user and verifies the auth sign on a pool thread.
 * A successful verification fills in the app name and consent text and enables the confirm button.
 * Confirming fetches a union token, and every ending, including cancellation, returns through
 * onResult.
 */
package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.passport.result.UnionTokenInfo;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.net.NetRequest;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.result.VerifyAuthSignResult;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.List;
import java.util.Map;

public class PassportYKAuthActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PassportYKAuthActivity.class.getSimpleName();

    /**
     * Request code for the login screen started by mCheckLoginTask, matched again in
     * onActivityResult.
     */
    private static final int YK_AUTH_LOGIN_REQUEST_CODE = 1;
    /**
     * Delay in milliseconds between checks for initialization; with CHECK_MAX_COUNT of 40 the
     * screen waits about 40 × 500 ms = 20 seconds before giving up.
     */
    private static final int CHECK_INTERVAL = 500;
    private static final int CHECK_MAX_COUNT = 40;

    /**
     * Request values from initData; any extra missing from the intent stays null and is passed to
     * the service as is.
     */
    private String mAuthSign;
    private String mAuthAppId;
    private String mAuthAppPkg;
    private String mAuthAppSign;
    private String mUnitId, mFrom;
    /**
     * mAppName is resolved only after verification succeeds, falling back to mIntentAppName when
     * the server returns no name.
     */
    private String mAppName, mIntentAppName;

    /**
     * Held so onDestroy can detach and stop an avatar download that is still running.
     */
    private NetRequest mNetRequest;
    /**
     * Number of retries posted so far; reset to 0 both when initialization is seen and on timeout.
     */
    private int mCheckCount;
    private View mLoadingView, mAuthLayout;

    private ImageView mIvClose, mAuthAvatar;
    private TextView mUserName, mAuthContent,
                    mYKAuthInfo, mYKAuthInfoCustom1, mYKAuthInfoCustom2;
    private Button mAuthLoginBtn;
    /**
     * The first run comes straight from onCreate; each later run is posted on the decor view, so
     * onDestroy can cancel a pending retry with removeCallbacks.
     */
    private Runnable mCheckLoginTask = new Runnable() {
        @Override
        public void run() {
            if (PassportManager.getInstance().isInit()) {
                mLoadingView.setVisibility(View.GONE);
                // The user must be logged in before the app can be authorized, so login is started
                // and the flow resumes in onActivityResult.
                if (!PassportManager.getInstance().isLogin()) {
                    PassportManager.getInstance().startLoginActivityForResult(PassportYKAuthActivity.this, YK_AUTH_LOGIN_REQUEST_CODE);
                } else {
                    showUserInfo();
                    verifyAuthSign();
                }
                mCheckCount = 0;
                return;
            }
            // Example: after 40 posted retries mCheckCount is 40, the test fails, and the next run
            // takes the timeout branch.
            if (mCheckCount < CHECK_MAX_COUNT) {
                View decorView = getWindow().getDecorView();
                if (decorView != null) {
                    decorView.postDelayed(mCheckLoginTask, CHECK_INTERVAL);
                }
                mCheckCount++;
            } else {
                // 超时，直接退出
                finish();
                mCheckCount = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_yk_auth_layout);

        mIvClose = (ImageView) findViewById(R.id.passport_titlebar_close);
        mIvClose.setImageResource(R.drawable.passport_back_black);
        mIvClose.setOnClickListener(this);

        mAuthAvatar = (ImageView) findViewById(R.id.passport_yk_auth_avater);

        mUserName = (TextView) findViewById(R.id.passport_yk_auth_user_name);

        mAuthContent = (TextView) findViewById(R.id.passport_yk_auth_content);

        mAuthLoginBtn = (Button) findViewById(R.id.passport_yk_auth_btn_login);
        mAuthLoginBtn.setOnClickListener(this);

        mYKAuthInfo = (TextView) findViewById(R.id.passport_yk_auth_info);
        mYKAuthInfoCustom1 = (TextView) findViewById(R.id.passport_yk_auth_info_custom1);
        mYKAuthInfoCustom2 = (TextView) findViewById(R.id.passport_yk_auth_info_custom2);

        mLoadingView = findViewById(R.id.yk_auth_waiting);
        mAuthLayout = findViewById(R.id.passport_auth_layout);

        // Must run before the polling task, because verifyAuthSign reads the fields that initData
        // sets.
        initData();

        // onCreate already runs on the UI thread, so runOnUiThread runs the task at once instead
        // of queueing it.
        runOnUiThread(mCheckLoginTask);
    }

    /**
     * Makes the auth layout visible even when no UserInfo is available; in that case the avatar
     * and nickname are left as laid out.
     */
    private void showUserInfo() {
        mAuthLayout.setVisibility(View.VISIBLE);

        UserInfo userInfo = PassportManager.getInstance().getUserInfo();
        if (userInfo == null) return;

        // 头像
        if (!TextUtils.isEmpty(userInfo.mAvatarUrl)) {
            loadAvatarImage(userInfo.mAvatarUrl);
        }
        // 昵称
        if (!TextUtils.isEmpty(userInfo.mNickName)) {
            mUserName.setText(userInfo.mNickName);
        }

        // Confirm stays disabled until showAuthContent re-enables it after a successful
        // verification, so a token cannot be requested for an unverified sign.
        mAuthLoginBtn.setEnabled(false);
    }

    /**
     * A Throwable from reading the extras is printed and ignored, and any fields not yet read stay
     * null.
     */
    private void initData() {
        Intent intent =  getIntent();
        if (intent == null) return;

        try {
            mAuthSign = intent.getStringExtra("authSign");
            mAuthAppId = intent.getStringExtra("authAppId");
            mAuthAppPkg = intent.getStringExtra("mAuthAppPkg");
            mAuthAppSign = intent.getStringExtra("authAppSign");
            mUnitId = intent.getStringExtra("unitId");
            mFrom = intent.getStringExtra("from");
            mIntentAppName = intent.getStringExtra("appName");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.PageSpm(this, "page_AuthorizeAccountLogin", "a2h21.11761601", null);
    }

    @Override
    public void onClick(View v) {
        // The close button reports code -105, the same code the back key reports.
        if (v == mIvClose) {
            Statistics.UIClick("page_AuthorizeAccountLogin", "page_AuthorizeAccountLoginClickBack", "a2h21.11761601.1.2");
            onResult(-105, getResources().getString(R.string.passport_yk_auth_user_cancel_msg));
            finish();
        } else if (v == mAuthLoginBtn) {
            Statistics.UIClick("page_AuthorizeAccountLogin", "AuthorizeAccountLoginClickConfirmLogin", "a2h21.11761601.1.1");
            getUnionToken();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login started by mCheckLoginTask is handled here; other request codes are
        // ignored.
        if (YK_AUTH_LOGIN_REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                showUserInfo();
                verifyAuthSign();
            } else {
                // -106 lets the caller tell a cancelled login apart from a back or close press
                // (-105).
                onResult(-106, getResources().getString(R.string.passport_yk_auth_user_cancel_msg));
                finish();
            }
        }
    }

    /**
     * verifyAuthSign is started from a pool thread, so both callbacks move their view changes onto
     * the UI thread.
     */
    private final ICallback<VerifyAuthSignResult> mVerifyAuthSignCallback = new ICallback<VerifyAuthSignResult>() {
        @Override
        public void onSuccess(final VerifyAuthSignResult aResult) {
            Logger.d(TAG, "aResult.mAppName : " + aResult.mAppName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                    // Example: a server name of "" with an intent name of "Foo" gives "Foo"; a
                    // server name of "Bar" always wins over the intent name.
                    if (TextUtils.isEmpty(aResult.mAppName) && !TextUtils.isEmpty(mIntentAppName)) {
                        mAppName = mIntentAppName;
                    } else {
                        mAppName = aResult.mAppName;
                    }
                    showAuthContent(aResult.mAuthInfoCustom);
                }
            });
        }

        @Override
        public void onFailure(final VerifyAuthSignResult aResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            // On failure the confirm button stays disabled, so close or back is the only way out.
            SysUtil.showQuickToast(PassportYKAuthActivity.this, aResult.getResultMsg());
        }
    };

    private void verifyAuthSign() {
        mLoadingView.setVisibility(View.VISIBLE);

        // 后台线程执行
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                PassportManager.getInstance().getService().verifyAuthSign(mVerifyAuthSignCallback, mAuthAppId, mAuthAppPkg, mAuthAppSign, mAuthSign);
            }
        });
    }

    /**
     * Builds the consent text with the app name in a highlight color, fills in the info lines, and
     * is the only place that re-enables confirm.
     */
    private void showAuthContent(String authInfoCustom) {
        // Replacing null with "" lets the indexOf and length calls below run without a null check.
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = "";
        }
        String authContent = getString(R.string.passport_yk_auth_content, mAppName);
        // Example: if the formatted text were "Authorize Foo login" with mAppName "Foo",
        // startIndex would be 10 and endIndex 13, and only "Foo" would be colored.
        int startIndex = authContent.indexOf(mAppName);
        int endIndex = startIndex + mAppName.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(authContent);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.passport_yk_auth_user_name));
        builder.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAuthContent.setText(builder);
        mAuthLoginBtn.setEnabled(true);

        mYKAuthInfo.setText(getString(R.string.passport_yk_auth_info_0, mAppName));
        if (!TextUtils.isEmpty(authInfoCustom)) {
            // The pattern is escaped because split takes a regex. "A|B|C" sets A and B and drops
            // C, "A" sets A and clears the second line, and "|" splits to an empty array, so
            // neither line changes.
            String[] infoCustoms = authInfoCustom.split("\\|");
            if (infoCustoms.length > 0) {
                mYKAuthInfoCustom1.setText(infoCustoms[0]);
                if (infoCustoms.length > 1) {
                    mYKAuthInfoCustom2.setText(infoCustoms[1]);
                } else {
                    mYKAuthInfoCustom2.setText(null);
                }
            }
        }
    }

    /**
     * The downloaded bytes are turned into a rounded drawable on the callback's thread, and only
     * setting the image is posted to the UI thread; a failed download leaves the avatar view
     * unchanged.
     */
    private void loadAvatarImage(String url) {
        mNetRequest = new NetRequest(getApplicationContext());
        mNetRequest.startRequest(url, new NetRequest.IRequestCallback() {
            @Override
            public void onSuccess(Map<String, List<String>> headers, byte[] data) {
                final Activity activity = PassportYKAuthActivity.this;
                if (activity != null) {
                    final RoundedBitmapDrawable roundedDrawable =
                            MiscUtil.createRoundedDrawable(activity.getResources(), data);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAuthAvatar != null) {
                                mAuthAvatar.setImageDrawable(roundedDrawable);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
    }

    /**
     * Requests a union token for mUnitId with the "authLogin" scene and hands the outcome to
     * onResult, which closes the screen.
     */
    private void getUnionToken() {
        ICallback<UnionTokenInfo> callback = new ICallback<UnionTokenInfo>() {
            @Override
            public void onSuccess(UnionTokenInfo aValue) {
                String unionToken = "";
                try {
                    // If serialization throws, the error is logged and code 0 is still returned,
                    // with an empty message.
                    unionToken = aValue.toJson().toString();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                onResult(0, unionToken);
            }

            @Override
            public void onFailure(UnionTokenInfo aValue) {
                // Passes the service's own result code and message through to the caller.
                onResult(aValue.getResultCode(), aValue.getResultMsg());
            }
        };
        PassportManager.getInstance().getService().getUnionToken(callback, mUnitId, "authLogin");
    }

    /**
     * Always sets RESULT_OK; the real outcome is in the "resultCode" extra: 0 for a token, -105
     * for back or close, -106 for a cancelled login, or the service's code on failure.
     */
    private void onResult(int resultCode, String msg) {
        Intent reslutIntent = new Intent();
        reslutIntent.putExtra("resultCode", resultCode);
        reslutIntent.putExtra("resultMsg", msg);
        setResult(Activity.RESULT_OK, reslutIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // peekDecorView does not create a decor view during teardown; if one exists, any retry
        // still pending from mCheckLoginTask is removed.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            decorView.removeCallbacks(mCheckLoginTask);
        }

        // Clears the listener, stops the request and drops the reference, so a later onDestroy
        // does nothing more.
        if (mNetRequest != null) {
            mNetRequest.setListener(null);
            mNetRequest.stop();
            mNetRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key reports the same statistics and -105 result as the close button.
        Statistics.UIClick("page_AuthorizeAccountLogin", "page_AuthorizeAccountLoginClickBack", "a2h21.11761601.1.2");
        onResult(-105, getResources().getString(R.string.passport_yk_auth_user_cancel_msg));
        super.onBackPressed();
    }
}
