/*
 * Hosts passport screens chosen from the launch intent. onCreate may first rewrite the
 * configuration to portrait. Once PassportManager reports it is initialised, getData merges the
 * intent extras with any data URI, and init picks a fragment from the bundle's phone number or
 * type. Web pages, SNS binding, one-key login and any Fragment class named by reflection are shown
 * through MiscUtil. The activity finishes whenever the input names nothing it can show. Activity
 * results go to the topmost back listener, and the static showFragment helpers start screens
 * through LoginActivity.buildIntent.
 */
package com.youku.usercenter.passport.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ali.user.mobile.log.UserTrackAdapter;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportUrls;
import com.youku.usercenter.passport.fragment.OneKeyFragment;
import com.youku.usercenter.passport.fragment.SNSBindFragment;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.fragment.onBackPressedListener;
import com.youku.usercenter.passport.orange.RollBackSwitch;
import com.youku.usercenter.passport.util.Logger;
import com.youku.usercenter.passport.util.MiscUtil;
import com.youku.usercenter.passport.util.SysUtil;

import java.util.ArrayList;

public class MiscActivity extends BaseActivity {

    public static final String TAG = "YKLogin.PassportManager";

    public static final String TYPE = "type";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ARGUMENT = "argument";
    public static final String EXTRA_TARGET = "target";

    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_COMMON = "common";
    public static final String TYPE_VERIFY_DEVICE = "verifydevice";
    public static final String TYPE_BIND_MOBILE = "bindmobile";
    public static final String TYPE_BIND_SNS = "bind_sns";
    public static final String TYPE_QQ_OAUTH = "qq_oauth";

    private boolean mShouldDismissNewLoginFragment = false;

    public static final String EXTRA__ADD_FRAGMENT_WITH_ANIMATION = "add_fragment_with_animation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // 提前强制竖屏
	    if (PassportManager.getInstance().isInit() && !RollBackSwitch.willRollBack("rollback_pip")) {
		    // On API 26 and above, a display taller than wide with a non-portrait configuration
		    // gets that configuration rewritten to portrait, with screen sizes in dp. It is passed
		    // to onConfigurationChanged before super.onCreate runs.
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
				    // Pixels divided by density give dp; for example 1080 px at density 3.0 gives
				    // 360 dp, with the fraction cut off by the int cast.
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
        // If the configuration is still not portrait here, for example because the rollback switch
        // is on or the display is wider than tall, fullscreen is requested before super.onCreate.
        if ((getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)) {
            MiscUtil.fullscreen(this, true);
        }
        super.onCreate(savedInstanceState);
        // Without an initialised PassportManager no screen is built: fragments are popped and the
        // activity closes.
        if (!PassportManager.getInstance().isInit()) {
            SysUtil.popAllFragments(this);
            finish();
            return;
        }
        doInit();
    }

    /**
     * A null intent leaves the activity open with nothing shown, while a null bundle from getData
     * finishes it.
     */
    private void doInit() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getData(intent);
            if (bundle != null) {
                init(bundle);
            } else {
                finish();
            }
        }
    }

    /**
     * Branch order matters: a non-empty "number" extra wins over any type, so a bundle with both a
     * number and type webview shows OneKeyFragment. A null or unknown type reaches the final else
     * and finishes.
     */
    private void init(Bundle bundle) {
        String type = getBundleString(bundle, TYPE);
        String mPhoneNumber = getBundleString(bundle, "number");
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            UserTrackAdapter.sendUT("MOBILE_AUTH_MASK_SUCCESS");
            // The animation flag defaults to true when the extra is absent.
            MiscUtil.showFragment(this, OneKeyFragment.class, bundle, bundle.getBoolean(EXTRA__ADD_FRAGMENT_WITH_ANIMATION, true));
        } else if (TextUtils.equals(type, TYPE_WEBVIEW)) {
            String url = getBundleString(bundle, EXTRA_URL);
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            showWebFragment(url, null);
        } else if (TYPE_BIND_SNS.equals(type)) {
            MiscUtil.showFragment(this, SNSBindFragment.class, bundle, false);
        } else if (TYPE_COMMON.equals(type)) {
            String target = getBundleString(bundle, EXTRA_TARGET);
            Class clazz = null;
            try {
                // A null or unknown target makes forName throw; the error is caught and clazz
                // stays null, so the check below finishes the activity.
                clazz = Class.forName(target);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (clazz == null || !Fragment.class.isAssignableFrom(clazz)) {
                finish();
                return;
            }
            try {
                // DialogFragment is tested first because it is itself a Fragment subclass, so the
                // order of these checks decides which helper runs.
                if (DialogFragment.class.isAssignableFrom(clazz)) {
                    MiscUtil.showDialogFragment(this, clazz, bundle);
                } else {
                    MiscUtil.showFragment(this, clazz, bundle, bundle.getBoolean(EXTRA__ADD_FRAGMENT_WITH_ANIMATION, true));
                }
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }
        } else {
            finish();
        }
    }

    /**
     * Reads a string extra and turns any Throwable thrown while reading into a logged null, so
     * init treats it like a missing key.
     */
    private String getBundleString(Bundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (Throwable throwable) {
            Logger.printStackTrace(throwable);
        }
        return null;
    }

    @Override
    public void addOnBackListener(onBackPressedListener listener) {
        super.addOnBackListener(listener);
    }

    @Override
    public void removeOnBackListener(onBackPressedListener listener) {
        super.removeOnBackListener(listener);
    }

    @Override
    public void onAllFragmentsRemoved() {
        super.onAllFragmentsRemoved();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ArrayList<onBackPressedListener> mFragmentBackStack = this.mFragmentBackStack;
            if (mFragmentBackStack != null && mFragmentBackStack.size() > 0) {
                onBackPressedListener listener = mFragmentBackStack.get(mFragmentBackStack.size() - 1);
                if (listener instanceof Fragment) {
                    ((Fragment) listener).onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while finishing or for an empty URL. The title is stored even when null, as it
     * always is from init.
     */
    private void showWebFragment(String url, String title) {
        if (isFinishing()) return;
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bd = new Bundle();
        bd.putString("url", url);
        bd.putString("title", title);
        MiscUtil.showFragment(this, WebViewFragment.class, bd);
    }

    /**
     * A data URI overrides the extras' type and url: its last path segment is looked up in
     * PassportUrls and the result is stored as a webview request. That request still loses to a
     * "number" extra in init.
     */
    private Bundle getData(Intent intent) {
        if (intent == null) return null;
        Bundle bundle = intent.getExtras();
        Uri uri = intent.getData();
        if (uri != null) {
            String url = PassportUrls.getUrl(uri.getLastPathSegment());
            // A data URI that maps to no known page yields no data.
            if (TextUtils.isEmpty(url)) return null;
            if (bundle == null) bundle = new Bundle();
            bundle.putString(TYPE, TYPE_WEBVIEW);
            bundle.putString(EXTRA_URL, url);
        }
        return bundle;
    }

    /**
     * Uses no intent flags and removePreFragment true.
     */
    public static <T extends Fragment> void showFragment(Context context, Class<T> clazz, Bundle bundle) {
        showFragment(context, clazz, bundle, 0, true);
    }

    /**
     * Opens the fragment in a newly started activity instead of this one. A null intent from
     * LoginActivity.buildIntent means nothing starts.
     */
    public static <T extends Fragment> void showFragment(Context context, Class<T> clazz, Bundle bundle, int flags, boolean removePreFragment) {
        Intent intent = LoginActivity.buildIntent(context, clazz, bundle, flags, removePreFragment);
        if (intent == null) return;
        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = getData(intent);
            if (b != null) {
                outState.putBundle("save", b);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
