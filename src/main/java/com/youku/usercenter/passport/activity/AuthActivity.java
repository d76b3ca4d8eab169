package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.android.nav.Nav;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.SysUtil;

public class AuthActivity extends BaseActivity {

    public static final String AUTH_CODE = "auth_code";
    public static final String AUTH_URL = "auth_url";
    public static final String SHORT_URL = "short_url";

    public static final int RESULT_FAIL = 1000;

    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_ERROR = 1;

    private String mAuthCode;
    private String mAuthUrl;
    private String mShortUrl;

    private int mStatus = STATUS_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ends without setting a result when the passport layer is not ready, so the caller sees
        // the default result rather than RESULT_FAIL.
        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (null == intent) {
            setResult(RESULT_FAIL);
            finish();
            return;
        }

        Bundle extras = intent.getExtras();

        try {
            // Fails only when all three keys are empty or absent; one non-empty value is enough,
            // and the other two stay null and are forwarded as null.
            if (null == extras
                || (TextUtils.isEmpty(extras.getString(AuthActivity.AUTH_CODE)) && TextUtils
                    .isEmpty(extras.getString(AuthActivity.AUTH_URL)) && TextUtils
                    .isEmpty(extras.getString(SHORT_URL)))) {
                setResult(RESULT_FAIL);
                finish();
                return;
            }

            mAuthCode = extras.getString(AuthActivity.AUTH_CODE);
            mAuthUrl = extras.getString(AuthActivity.AUTH_URL);
            mShortUrl = extras.getString(SHORT_URL);

        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        Bundle bundle = new Bundle();
        bundle.putString(SHORT_URL, mShortUrl);
        bundle.putString(AUTH_CODE, mAuthCode);
        bundle.putString(AUTH_URL, mAuthUrl);
        Nav.from(this).withExtras(bundle).withFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            .toUri("youku://passport/qrlogin");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.PageSpm(this, "page_loginbyqrcodeconfirm", "a2h21.8281911", null);
    }

    @Override
    public void onBackPressed() {
        if (mStatus == STATUS_ERROR) {
            setResult(RESULT_FAIL);
        }
        super.onBackPressed();
    }
}
