/*
 * Clickable text span that opens its URL in HtmlActivity and then logs a click event chosen by
 * page name and by which configured document URL it matches. Its text color comes from the
 * constructor, and drawing turns the underline off.
 */
package com.youku.usercenter.passport.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ali.user.mobile.webview.HtmlActivity;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.statistics.Statistics;

public class UrlSpan extends ClickableSpan{
	
	protected Activity mActivity;
	protected String mUrl;
	protected String mText;
	protected int mColor;
	private String mPage;

	public UrlSpan(Activity activity, String url, String text, int color, String page) {
		super();
		mActivity = activity;
		mUrl = url;
		mText = text;
		mColor = color;
		this.mPage = page;
		// The check runs after all fields are assigned. A null activity fails here at construction
		// instead of on click, where onClick needs it to start the page.
		if (mActivity == null) {
			throw new IllegalArgumentException("No activity");
		}
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.setClass(mActivity, HtmlActivity.class);
		// The URL is passed under the "UrlKey" extra.
		intent.putExtra("UrlKey", mUrl);
		mActivity.startActivity(intent);
		// Statistics run after startActivity, so an exception while starting the page skips
		// logging.
		statistics();
	}

	public void statistics(){
		PassportConfig config = PassportManager.getInstance().getConfig();
		if ("page_regpassport".equals(mPage)){
			if (TextUtils.equals(mUrl, config.mAgreementUrl)){
				Statistics.UIClick(mPage, "YKRegisterUserAgreementClick" , "a2h21.8280573.8.1");
			}else if (TextUtils.equals(mUrl, config.mCopyrightUrl) || TextUtils.equals(mUrl, config.mPrivacyUrl)){
				Statistics.UIClick(mPage, "YKRegisterCopyrightAgreementClick" , "a2h21.8280573.9.1");
			}
		}else if ("page_loginpassport".equals(mPage)){
			if (TextUtils.equals(mUrl, config.mAgreementUrl)){
				Statistics.UIClick(mPage, "YKQuickSignInRegistrationAgreementClickUserAgreement" , "a2h21.8280571.30.4");
			}else if (TextUtils.equals(mUrl, config.mCopyrightUrl) || TextUtils.equals(mUrl, config.mPrivacyUrl)){
				Statistics.UIClick(mPage, "YKQuickSignInRegistrationAgreementClickPrivacyPolicies" , "a2h21.8280571.30.5");
			}
		}
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
	    super.updateDrawState(ds);
	    ds.setColor(mColor);
	    // The underline is turned off after the superclass has set its link styling.
	    ds.setUnderlineText(false);
	}
}
