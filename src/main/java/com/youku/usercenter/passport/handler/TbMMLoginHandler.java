/*
 * Starts WeChat sign-in through SNSAuth, but only after the WeChat open SDK reports that the
 * WeChat app is installed. The constructor's app id is both passed to SNSAuth.init and kept for
 * that install check. When the app is missing, Login shows a toast and sends a login-fail
 * broadcast with code 707 and the same text instead of signing in.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.ali.user.mobile.base.helper.BroadCastHelper;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.login.R;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.util.SysUtil;

public class TbMMLoginHandler implements ISNSLoginHandler {
	
	private String mAppId;
	
	public TbMMLoginHandler(String appId) {
		mAppId = appId;
		SNSAuth.init(SNSPlatform.PLATFORM_WEIXIN, appId, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSAuth.onActivityResult(SNSPlatform.PLATFORM_WEIXIN, requestCode, resultCode, data);
		
	}
	
	@Override
	public void Login(Activity activity, String action) {
		// Resets the shared static sOnlyBind flag to false on every call, including when the app
		// turns out to be missing.
		MMLoginHandler.sOnlyBind = false;
		if (!isAppExist(activity)) {
			SysUtil.showQuickToast(activity, activity.getResources().getString(R.string.passport_remind_download_mm));
			BroadCastHelper.sendLoginFailBroadcast(707, activity.getResources().getString(R.string.passport_remind_download_mm));
			
		} else {
			SNSAuth.signIn(SNSPlatform.PLATFORM_WEIXIN, activity);
		}
		
	}
	
	private boolean isAppExist(Activity activity) {
		String mmAppId = mAppId;
		// Creates a WeChat API object for the stored app id and registers it before asking whether
		// the app is installed.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, mmAppId, true);
		wxapi.registerApp(mmAppId);
		boolean appInstalled =  wxapi.isWXAppInstalled();
		return appInstalled;
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
