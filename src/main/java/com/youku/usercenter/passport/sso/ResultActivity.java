/*
 * Short-lived activity that reads an SSO token from its launch extras, starts token login through
 * PassportService and closes itself once a login outcome is broadcast. A local broadcast receiver
 * is registered before the login starts. Any of four actions (success, failure, network error, web
 * view cancel) finishes the activity, and onDestroy unregisters the receiver. Without a token, the
 * activity finishes at once and sends a failure broadcast with code -1.
 */
package com.youku.usercenter.passport.sso;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;

/**
 * SSO调用Activity
 *
 *
 */
public class ResultActivity extends Activity {

    private BroadcastReceiver mLoginReceiver;
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and an empty or absent ssoToken both take the failure branch.
        if(bundle != null && !TextUtils.isEmpty(bundle.getString("ssoToken"))){
            // Registering first means a broadcast sent while loginWithToken is still running
            // already reaches the receiver.
            registerLoginStatus();
            PassportManager.getInstance().getService();
            PassportService.loginWithToken(mActivity,bundle,new ISsoRemoteParam(){
                @Override
                public String getAppKey() {
                    return DataProviderFactory.getDataProvider().getAppkey();
                }

                @Override
                public String getAtlas() {
                    // Env type 1 yields the "daily" label; every other type returns null, leaving
                    // the label unset for signing.
                    if (DataProviderFactory.getDataProvider().getEnvType() == 1) {
                        return "daily";
                    } else {
                        return null;
                    }
                }
            });
        }else{
            finish();
            PassportService.sendFailBroadcast(-1, "failed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLoginReceiver is only assigned on the token path, so this check covers the early-finish
        // path, where nothing was registered.
        if(mLoginReceiver != null){
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(mLoginReceiver);
        }
    }

    private void registerLoginStatus(){
        // Every handled action does the same thing and finishes the activity; the filter below
        // admits only these four actions.
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.ali.user.sdk.login.SUCCESS".equals(intent.getAction())){//登录成功
                    finish();
                }else if ("com.ali.user.sdk.login.FAIL".equals(intent.getAction())) {//登录失败
                    finish();
                }else if("com.ali.user.sdk.login.NETWORK_ERROR".equals(intent.getAction())){//网络错误
                    finish();
                }else if("com.ali.user.sdk.webview.cancel".equals(intent.getAction())){//webview操作取消
                    finish();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ali.user.sdk.login.SUCCESS");
        intentFilter.addAction("com.ali.user.sdk.login.FAIL");
        intentFilter.addAction("com.ali.user.sdk.login.NETWORK_ERROR");
        intentFilter.addAction("com.ali.user.sdk.webview.cancel");
        // Registered through the application context's LocalBroadcastManager, the same instance
        // onDestroy unregisters from.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mLoginReceiver,intentFilter);
    }
}
