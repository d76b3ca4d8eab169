/*
 * Closes at once when PassportManager is not initialized, or when the previous accepted launch was
 * less than REPEAT_CLICK_GAP ago. Otherwise it reads the site and origin extras, has
 * SNSLoginHelper dispatch the login for that site, and registers itself as the service's login
 * listener. Activity results are forwarded to the helper. Failure and cancel close the activity,
 * cancel also shows a toast, and success goes to MiscUtil.handleSuccess. onDestroy destroys the
 * helper and unregisters the listener.
 */
package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ali.user.mobile.log.TLogAdapter;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.component.SNSLoginHelper;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

/**
 * 第三方登录的中转页，统一处理登录回调
 */
public class SNSActivity extends BaseActivity implements PassportService.TaobaoLoginListener {

    /**
     * Minimum time in milliseconds between two accepted launches.
     */
    public static final int REPEAT_CLICK_GAP = 1000 ;

    private SNSLoginHelper mSNSLoginHelper;

    protected String mTLSite;

    protected String mFrom;

    /**
     * Static, so it is shared by every instance; it is updated only when a launch is accepted, so
     * rejected launches do not extend the window.
     */
    private static long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            finish();
            return;
        }

        // 防止短时间内重复发起登录
        long curClickTime = System.currentTimeMillis() ;
        // Example: if the last accepted launch was at 10000 ms, a launch at 10600 gives 600 < 1000
        // and is rejected, while one at 11000 gives 1000 and is accepted.
        if (curClickTime - mLastClickTime < REPEAT_CLICK_GAP){
            Log.e("YKLogin.PassportManager", "click login many times") ;
            TLogAdapter.e("YKLogin.PassportManager","click login many times,just return");
            finish();
            return;
        }else{
            mLastClickTime = curClickTime ;
        }



        try {
            Intent intent = getIntent();
            if (intent != null) {
                // 获取第三方登录站点.
                mTLSite = intent.getStringExtra("tl_site");
                // 获取来自哪个页面的Login请求.
                mFrom = intent.getStringExtra("from");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mFrom and mTLSite stay null if the intent or its extras are missing, and are passed on
        // as null.
        mSNSLoginHelper = new SNSLoginHelper(this, mFrom);
        mSNSLoginHelper.dispatchSNSLogin(mTLSite);
        try {
            // If registering throws, the activity closes even though the helper has already
            // dispatched the login.
            PassportManager.getInstance().getService().registerTaobaoLoginListener(this);
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper is null when onCreate returned early, so those paths skip forwarding here and
        // cleanup in onDestroy.
        if (mSNSLoginHelper != null) {
            mSNSLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSNSLoginHelper != null) {
            mSNSLoginHelper.destroy();
        }
        // Runs on every destroy, including after an early return in onCreate that never registered
        // the listener.
        PassportManager.getInstance().getService().unregisterTaobaoLoginListener(this);
    }

    @Override
    public void onLoginSuccess(boolean isFast) {
        // third login success
        MiscUtil.handleSuccess(this, isFast);
    }

    @Override
    public void onLoginFail() {
        finish();
    }

    @Override
    public void onLoginCancel(int failCode) {
        // login canceled by user
        SysUtil.showQuickToast(this, getResources().getString(R.string.passport_sns_login_cancel));
        finish();
    }
}
