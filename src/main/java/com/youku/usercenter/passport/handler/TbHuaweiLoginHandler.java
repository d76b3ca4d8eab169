/*
 * Hands Huawei sign-in to SNSAuth: the constructor initializes the Huawei platform with empty
 * strings for both credentials, Login starts sign-in, and onActivityResult forwards the activity
 * result so SNSAuth can finish it.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;

public class TbHuaweiLoginHandler implements ISNSLoginHandler {
	
	public TbHuaweiLoginHandler() {
		SNSAuth.init(SNSPlatform.PLATFORM_HUAWEI, "", "");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSAuth.onActivityResult(SNSPlatform.PLATFORM_HUAWEI, requestCode, resultCode, data);
		
	}
	
	@Override
	public void Login(Activity activity, String action) {
		SNSAuth.signIn(SNSPlatform.PLATFORM_HUAWEI, activity);
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
