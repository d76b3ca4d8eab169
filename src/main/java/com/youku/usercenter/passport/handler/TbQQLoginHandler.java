/*
 * Hands QQ sign-in to SNSAuth: the constructor initializes the QQ platform with the given app id,
 * Login starts sign-in, and onActivityResult forwards the activity result so SNSAuth can finish
 * it.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;

public class TbQQLoginHandler implements ISNSLoginHandler {
	
	public TbQQLoginHandler(String appId) {
		// Only the app id is supplied; the second credential is passed as null.
		SNSAuth.init(SNSPlatform.PLATFORM_QQ, appId, null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSAuth.onActivityResult(SNSPlatform.PLATFORM_QQ, requestCode, resultCode, data);
		
	}
	
	@Override
	public void Login(Activity activity, String action) {
		SNSAuth.signIn(SNSPlatform.PLATFORM_QQ, activity);
		
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
