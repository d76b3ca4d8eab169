/*
 * Starts Taobao sign-in through SNSAuth, but only after AliMemberSDK has been initialized under
 * the name "youku". The constructor initializes the Taobao platform with empty strings. Each Login
 * sets the UCC environment, initializes AliMemberSDK, and signs in from that SDK's success
 * callback.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;

import com.ali.user.open.core.AliMemberSDK;
import com.ali.user.open.core.callback.InitResultCallback;
import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.util.MiscUtil;

public class TbTaobaoLoginHandler implements ISNSLoginHandler {
	
	public TbTaobaoLoginHandler() {
		SNSAuth.init(SNSPlatform.PLATFORM_TAOBAO, "", "", "");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSAuth.onActivityResult(SNSPlatform.PLATFORM_TAOBAO, requestCode, resultCode, data);
		
	}
	
	@Override
	public void Login(final Activity activity, final String action) {
		loginInner(activity, action);
	}
	
	private void loginInner(final Activity activity, final String action) {
		// Runs on every login, ahead of the AliMemberSDK init.
		MiscUtil.setUccEnv();
		AliMemberSDK.init(
				activity, 
				"youku",
				new InitResultCallback() {

					@Override
					public void onSuccess() {
						// Sign-in starts only from this success path; the failure callback starts
						// nothing.
						SNSAuth.signIn(SNSPlatform.PLATFORM_TAOBAO, activity);
					}
					
					@Override
					public void onFailure(int code, String msg) {
						
					}
				});
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}

}
