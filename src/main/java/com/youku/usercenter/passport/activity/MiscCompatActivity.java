/*
 * Shows a CustomFingerPrintFragment dialog inside an AppCompat activity, which closes when a
 * Taobao login fails or is cancelled. onCreate applies the same portrait adjustment and finishes
 * if PassportManager is not initialised. It then hides the action bar, opens the dialog from the
 * launch intent and registers as a Taobao login listener, which onDestroy unregisters. The static
 * mSetCallback is shared across instances: when set and finger_type is 0, the dialog runs in
 * set-lead mode.
 */
package com.youku.usercenter.passport.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ali.user.mobile.model.CommonCallback;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportService;
import com.youku.usercenter.passport.fragment.CustomFingerPrintFragment;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.util.MiscUtil;

public class MiscCompatActivity extends AppCompatActivity implements PassportService.TaobaoLoginListener {

	public static final String TAG = "YKLogin.MiscCompat";
	/**
	 * Static, so it must be assigned before the activity is created to take effect, and it stays
	 * set until onDestroy clears it.
	 */
	public static CommonCallback mSetCallback;
	public String mFragment;
	public int mType;
	/**
	 * Tag under which the dialog is added and later looked up.
	 */
	public String flag = "finger";

	// Fragment manager used to show the fingerprint dialog.
	protected FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 提前强制竖屏
		if (PassportManager.getInstance().isInit() && !RollBackSwitch.willRollBack("rollback_pip")) {
			// Same rule as MiscActivity: on API 26 and above, a taller-than-wide display with a
			// non-portrait configuration is forced to portrait, in dp, before super.onCreate.
			if (Build.VERSION.SDK_INT >= 26) {
				Display display = getWindowManager().getDefaultDisplay();
				int height = display.getHeight();
				int width = display.getWidth();
				Log.e(TAG, "height=" + height + ",width=" + width);
				if (height > width) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics metrics = new DisplayMetrics();
					wm.getDefaultDisplay().getMetrics(metrics);
					int physicalWidthPx = metrics.widthPixels;
					int physicalHeightPx = metrics.heightPixels;
					Log.e(TAG, "height=" + physicalHeightPx + ",width=" + physicalWidthPx);
					int densityWidth = (int)(physicalWidthPx / metrics.density);
					int densityHeight = (int)(physicalHeightPx / metrics.density);
					Log.e(TAG, "dp width=" + densityWidth + ",height=" +densityHeight);
					Configuration configuration = getResources().getConfiguration();
					int orientation = getResources().getConfiguration().orientation;
					if (orientation != Configuration.ORIENTATION_PORTRAIT) {
						Log.e(TAG, "force portrait");
						configuration.orientation = Configuration.ORIENTATION_PORTRAIT;

						configuration.screenHeightDp =densityHeight;
						configuration.screenWidthDp = densityWidth;
						onConfigurationChanged(configuration);
					}
				}
			}
		}
		super.onCreate(savedInstanceState);
		if (!PassportManager.getInstance().isInit()) {
			finish();
			return;
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// Must be set before openFragmentByConfig, which uses it to find the earlier dialog and
		// show the new one.
		mFragmentManager = this.getSupportFragmentManager();
		openFragmentByConfig(getIntent());
		PassportManager.getInstance().getService().registerTaobaoLoginListener(this);
	}

	private void openFragmentByConfig(Intent intent) {
		try {
			// Extras come from getIntent(); a missing finger_type reads as 0, which selects
			// set-lead mode whenever mSetCallback is non-null.
			mFragment = getIntent().getStringExtra("fragment");
			mType = getIntent().getIntExtra("finger_type", 0);

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// A still-visible dialog under the same tag is hidden before a new one is shown.
		Fragment fragment = mFragmentManager.findFragmentByTag(flag);
		if (fragment != null) {
			if (fragment.isVisible()) {
				mFragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
			}
		}

		try {
			// Initialize and show the dialog.
			CustomFingerPrintFragment dialog;
			if (mType == 0 && mSetCallback != null) {
				dialog = CustomFingerPrintFragment.newSetLead(mSetCallback);
				final CustomFingerPrintFragment finalDialog = dialog;
				// In set-lead mode the cancel button first dismisses the dialog and then reports
				// success to mSetCallback.
				dialog.setCancelButtonListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finalDialog.dismissAllowingStateLoss();
						mSetCallback.onSuccess();
					}
				});
			} else {
				// Any other finger_type, or no callback, builds a plain dialog by reflection.
				dialog = CustomFingerPrintFragment.class.newInstance();
			}
			// Pass the intent extras to the dialog.
			if (intent != null) {
				dialog.setArguments(intent.getExtras());
			}
			// A failure while building or showing the dialog is printed and swallowed, leaving the
			// activity open with no dialog.
			dialog.show(mFragmentManager, flag);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginSuccess(boolean isNewUser) {
		MiscUtil.handleSuccess(this, isNewUser, false);
	}

	@Override
	public void onLoginFail() {
		finish();
	}

	@Override
	public void onLoginCancel(int subcode) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static callback keeps a later instance from picking up this one's set-lead
		// callback.
		PassportManager.getInstance().getService().unregisterTaobaoLoginListener(this);
		mSetCallback = null;
	}
}
