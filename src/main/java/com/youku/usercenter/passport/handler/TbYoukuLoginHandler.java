/*
 * Logs in through the installed Youku app's single sign-on. Login stores the activity, checks that
 * the app supports V2 SSO, and launches it with the app key and environment. The app's reply comes
 * back in onActivityResult, which requires an ssoToken in the extras and passes the whole bundle,
 * with the stored activity, to PassportService.loginWithToken. Failed steps are reported as fail
 * broadcasts with codes -1, -3 or -4.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.taobao.login4android.constants.LoginEnvType;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.sso.ISsoRemoteParam;
import com.youku.usercenter.passport.sso.YoukuSsoLogin;
import com.youku.usercenter.passport.util.SysUtil;

public class TbYoukuLoginHandler implements ISNSLoginHandler {

	public static final String TAG = "YKLogin.TbYoukuLoginHandler";
	
	/**
	 * Set by Login and read in onActivityResult, so Login must run first on the same instance.
	 */
	private Activity mActivity;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No intent or no extras gives code -4; extras without a non-empty ssoToken give code -3.
		if (null == data || null == data.getExtras()) {
			PassportService.sendFailBroadcast(-4, "申请token失败");
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null || TextUtils.isEmpty(bundle.getString("ssoToken"))) {
			PassportService.sendFailBroadcast(-3, "申请token失败");
			return;
		}
		PassportManager.getInstance().getService();
		PassportService.loginWithToken(mActivity, bundle, new ISsoRemoteParam() {
			@Override
			public String getAppKey() {
				return DataProviderFactory.getDataProvider().getAppkey();
			}

			@Override
			public String getAtlas() {
				// Here env type 1 maps to "daily" and any other type to null, while Login compares
				// against LoginEnvType.DEV and returns an empty string otherwise.
				if (DataProviderFactory.getDataProvider().getEnvType() == 1) {
					return "daily";
				}
				return null;
			}

		} );
	}

	@Override
	public void Login(Activity activity, String action) {
		mActivity = activity;
		// 应用中版本的检查
		boolean isSupportSsoExt = YoukuSsoLogin.isSupportYoukuSsoV2(activity);
		// Without V2 SSO support, the user gets a toast and a code -1 broadcast, and the Youku app
		// is not launched.
		if (!isSupportSsoExt) {
			SysUtil.showQuickToast(activity, activity.getString(R.string.passport_youku_uninstall));
			PassportService.sendFailBroadcast(-1, "请安装新版本优酷App");
			return;
		}
		// Any Throwable from launching is printed and swallowed, and no fail broadcast is sent in
		// that case.
		try {
			YoukuSsoLogin.launchYouku(activity, new ISsoRemoteParam() {

               @Override
               public String getAppKey() {
                   return DataProviderFactory.getDataProvider().getAppkey();
               }

               @Override
               public String getAtlas() {
                   if (DataProviderFactory.getDataProvider().getEnvType() == LoginEnvType.DEV.getSdkEnvType()) {
                       return "daily";
                   } else {
                       return "";
                   }
               }

           }, PassportManager.getInstance().getConfig().youkuAuthResultActivity );
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
