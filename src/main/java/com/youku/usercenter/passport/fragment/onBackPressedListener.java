/*
 * Callback interface for objects that handle a back-button press.
 */
package com.youku.usercenter.passport.fragment;

public interface onBackPressedListener {
	public void onBackPressed();
}
