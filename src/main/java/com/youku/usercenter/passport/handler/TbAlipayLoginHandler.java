/*
 * Sets up Alipay sign-in through the SNSAuth library and sends login and activity results to one
 * of two Alipay platforms. The constructor builds one SNSConfig, keeps it in mAlipayConfig and
 * initializes SNSAuth with it. Login re-runs useAlipayInside on every call; if the stored platform
 * no longer matches the answer, it switches the platform and re-initializes before signing in.
 * onActivityResult picks its platform by the same check, so the two calls agree only while that
 * check gives the same answer.
 */
package com.youku.usercenter.passport.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taobao.android.sns4android.SNSAuth;
import com.taobao.android.sns4android.SNSConfig;
import com.taobao.android.sns4android.SNSPlatform;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.result.SNSAuthResult;

import java.util.Random;

public class TbAlipayLoginHandler implements ISNSLoginHandler {
	
	/**
	 * Kept so Login can swap the platform and re-run SNSAuth.init without rebuilding the app id,
	 * pid and sign type.
	 */
	protected SNSConfig mAlipayConfig;

	public TbAlipayLoginHandler(String appId, String pid, String signType) {
		SNSConfig config = new SNSConfig();
		config.app_id = appId;
		config.pid = pid;
		// A null or empty sign type falls back to "RSA".
		config.sign_type = TextUtils.isEmpty(signType) ? "RSA" : signType;
		// Each handler instance gets a fresh random long, which may be negative, as its target id.
		config.target_id = String.valueOf((new Random()).nextLong());
		if (useAlipayInside()) {
			config.platform = SNSPlatform.PLATFORM_ALIPAYINSIDE;
		} else {
			config.platform = SNSPlatform.PLATFORM_ALIPAY3;
		}
		mAlipayConfig = config;
		SNSAuth.init(config);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (useAlipayInside()) {
			SNSAuth.onActivityResult(SNSPlatform.PLATFORM_ALIPAYINSIDE, requestCode, resultCode, data);
		} else {
			SNSAuth.onActivityResult(SNSPlatform.PLATFORM_ALIPAY3, requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void Login(Activity activity, String action) {
		if (useAlipayInside()) {
			// Re-initializes only when the stored platform differs from the inside platform; a
			// null config or platform skips the switch but still signs in.
			if (mAlipayConfig != null && mAlipayConfig.platform != null && !SNSPlatform.PLATFORM_ALIPAYINSIDE.getPlatform().equals(mAlipayConfig.platform.getPlatform())) {
				mAlipayConfig.platform = SNSPlatform.PLATFORM_ALIPAYINSIDE;
				SNSAuth.init(mAlipayConfig);
			}
			SNSAuth.signIn(SNSPlatform.PLATFORM_ALIPAYINSIDE, activity);
		} else {
			if (mAlipayConfig != null && mAlipayConfig.platform != null && !SNSPlatform.PLATFORM_ALIPAY3.getPlatform().equals(mAlipayConfig.platform.getPlatform())) {
				mAlipayConfig.platform = SNSPlatform.PLATFORM_ALIPAY3;
				SNSAuth.init(mAlipayConfig);
			}
			SNSAuth.signIn(SNSPlatform.PLATFORM_ALIPAY3, activity);
		}
	}

	@Override
	public void getAuthInfo(Activity activity, ICallback<SNSAuthResult> callback) {
		
	}
	
	/**
	 * True only when the AOAuthModel class loads and
	 * RollBackSwitch.willRollBack("rollbackAlipayInside") returns true; any Throwable, including a
	 * missing class, is printed and gives false.
	 */
	public static boolean useAlipayInside() {
		try {
			Class.forName("com.alipay.android.phone.inside.api.model.accountopenauth.AOAuthModel");
			return RollBackSwitch.willRollBack("rollbackAlipayInside");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

}
