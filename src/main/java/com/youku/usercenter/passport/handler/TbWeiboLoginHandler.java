/*
 * Hands Weibo sign-in to SNSAuth: the constructor initializes the Weibo platform with the app id
 * and redirect URL and leaves the second credential null. Login starts sign-in, and
 * onActivityResult forwards the activity result to SNSAuth.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;

/**
 * 第三方登陆：微博
 */
public class TbWeiboLoginHandler implements ISNSLoginHandler {
	
	public TbWeiboLoginHandler(String appId, String url) {
		SNSAuth.init(SNSPlatform.PLATFORM_WEIBO, appId, null, url);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSAuth.onActivityResult(SNSPlatform.PLATFORM_WEIBO, requestCode, resultCode, data);
	}
	
	@Override
	public void Login(Activity activity, String action) {
		SNSAuth.signIn(SNSPlatform.PLATFORM_WEIBO, activity);
	}
	

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
