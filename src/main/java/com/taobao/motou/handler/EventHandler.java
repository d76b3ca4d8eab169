/*
 * Routes clicks on the user center screen to navigation actions. The host activity is looked up
 * through the fragment on every click, so nothing runs once the fragment is detached or release()
 * has cleared it. onClick dispatches on the view id. List rows carry their model (device, history
 * item or feature) in the view tag, and the tag's type is checked before the click is handed on.
 * Features of type "INTERNAL" go to tool handlers chosen by feature key, and all other features go
 * to Utils.clickAppEnter. The remaining helpers launch a target app, preferring the feature's
 * androidUrl and falling back to the package launch intent, or open the market when the app is not
 * installed; showDialog wraps that flow in a guide dialog.
 */
package com.taobao.motou.handler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.common.app.Utils;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.app.widget.GuideDialog;
import com.taobao.motou.fragment.UserCenterFragment;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.usercenter.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

/**
 * Keeps a fragment reference rather than an activity, so each action uses whatever activity the
 * fragment has at click time.
 */
public final class EventHandler implements View.OnClickListener {

    private static final String TAG = "EventHandler";
    private static final String MARKET_SCHEMA = "market://details?id=";
    private static final String FAQ_URL = "https://help.example/faq";

    /**
     * Set to null by release(); after that getActivity() returns null and onClick logs a warning
     * and returns.
     */
    private UserCenterFragment mUserCenterFragment;

    public EventHandler(UserCenterFragment userCenterFragment) {
        mUserCenterFragment = userCenterFragment;
    }

    @Override
    public void onClick(View view) {
        // The BaseActivity casts in the branches below rely on the host being a BaseActivity;
        // onHistoryClick checks with instanceof instead.
        final Activity activity = getActivity();
        if (activity == null) {
            LogEx.w(TAG, "The attached activity is null");
            return;
        }

        final int id = view.getId();
        if (R.id.user_center_back == id) {
            activity.finish();
        } else if (R.id.user_center_setting == id) {
            SettingActivity.open(activity);
        } else if (R.id.user_center_user_info == id) {
            // A click while already logged in does nothing.
            if (!PassportManager.getInstance().isLogin()) {
                PassportManager.getInstance().startLoginActivity(getActivity(), "MotouUserInfo");
            }
        } else if (R.id.user_center_tuition == id) {
            // Opens the control page on the guide video id read from SupportApiBu's motou
            // settings, titled with the tuition string.
            UiApiBu.video().openControl((BaseActivity) activity,
                    SupportApiBu.api().orange().motou().guideVid,
                    activity.getString(R.string.user_center_tuition), "user",
                    1);
        } else if (R.id.user_center_add_device == id) {
            UiApiBu.dongle().openNewDeviceEntry((BaseActivity) activity);
        } else if (R.id.user_center_history_more == id) {
            UiApiBu.video().openHistory((BaseActivity) activity);
        } else if (R.id.user_center_device == id) {
            // Row views store their model in the view tag; here and in the next two branches, a
            // null tag or a tag of another type makes the click do nothing.
            final Object tag = view.getTag();
            if (tag instanceof LocalDevPublic.LocalDevice) {
                onDeviceClick((LocalDevPublic.LocalDevice)tag);
            }
        } else if (R.id.user_center_history_item == id) {
            final Object tag = view.getTag();
            if (tag instanceof HistoryItem) {
                onHistoryClick((HistoryItem)tag);
            }
        } else if (R.id.user_center_feature_item == id) {
            final Object tag = view.getTag();
            if (tag instanceof FeatureItem) {
                onFeatureClick((FeatureItem)tag);
            }
        } else if (R.id.user_center_faq == id) {
            onFAQClick();
        }
    }

    private void onDeviceClick(LocalDevPublic.LocalDevice device) {
        if (device == null) {
            return;
        }
        LocalDevPublic.LocalDevice fromDevice = LocalDevApiBu.api().getCurrentSelectDevice();
        // Binds the clicked device unless it is already the selected one, then opens the control
        // page.
        if (fromDevice == null || !fromDevice.equals(device)) {
            LocalDevApiBu.api().bindDevice(device);
        }
        // The activity is looked up again rather than reused; if the fragment has detached
        // meanwhile, the device is still bound but no page opens.
        if (getActivity() != null) {
            UiApiBu.video().openControl((BaseActivity)getActivity(), "", "");
        }
    }


    /**
     * Delegates to HistoryManager, which decides what a history entry opens; a host that is not a
     * BaseActivity ignores the click.
     */
    private void onHistoryClick(HistoryItem item) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            HistoryManager.getInstance().onHistoryClick((BaseActivity)activity, item);
        }
    }

    private void onFeatureClick(FeatureItem feature) {
        if (feature == null) {
            return;
        }

        // Exact, case-sensitive match; any other type, including null, is passed to
        // Utils.clickAppEnter.
        if ("INTERNAL".equals(feature.type)) {
            handleToolClick(feature);
        } else {
            Utils.clickAppEnter(getActivity(), feature);
        }
    }

    private void onFAQClick() {
        if (getActivity() != null) {
            // The FAQ page opens in an external browser, not inside the app.
            UiApiBu.h5().openExtBrowser(getActivity(), FAQ_URL);
        } else {
            LogEx.w(TAG, "onFAQClick : activity is null!");
        }
    }

    private void handleToolClick(FeatureItem feature) {
        final Activity activity = getActivity();
        if (activity == null) {
            LogEx.w(TAG, "handleToolClick activity is null!");
            return;
        }
        // The keys are tested in separate ifs, not else-if. SCAN and MIRRORING match
        // case-sensitively, but PHOTO ignores case: "photo" opens photo casting, while "scan" does
        // nothing. An unknown key does nothing.
        if ("SCAN".equals(feature.key)) {
            UiApiBu.trunk().openQrcode(activity, null);
        }

        if ("MIRRORING".equals(feature.key)) {
            UiApiBu.trunk().openMiracast(activity, "tool_miracast");
        }

        if ("PHOTO".equalsIgnoreCase(feature.key)) {
            UiApiBu.video().openCastPhoto((BaseActivity)activity);
        }
    }

    private void handleFeatureClick(FeatureItem aFeatureModel) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Relies on the stored isTargetAppInstalled flag, not on a package manager check; when the
        // flag is false the user is sent to the market page for pkg.
        if (aFeatureModel.isTargetAppInstalled) {
            Intent launchIntent = getLaunchIntent(aFeatureModel);
            if (launchIntent != null) {
                try {
                    // Any launch failure, such as no matching activity, is logged and swallowed.
                    activity.startActivity(launchIntent);
                } catch (Throwable e) {
                    LogEx.w(TAG, "launch target app fail:" + e.getMessage());
                }
            } else {
                LogEx.w(TAG, "Cannot get launch intent");
            }
        } else {
            goToMarket(aFeatureModel.pkg);
        }
    }

    /**
     * Prefers a deep link: an intent carrying only androidUrl as data is kept if some activity
     * resolves it. Otherwise it falls back to the package's launch intent. It returns null when
     * both fields are empty or neither resolves. For example, with an empty androidUrl and an
     * installed pkg, the result is that package's launch intent.
     */
    private Intent getLaunchIntent(FeatureItem aFeatureModel) {
        if (aFeatureModel == null) {
            return null;
        }
        final PackageManager pm = LegoApp.ctx().getPackageManager();
        Intent intent = null;
        if (!TextUtils.isEmpty(aFeatureModel.androidUrl)) {
            Intent tmp = new Intent();
            try {
                tmp.setData(Uri.parse(aFeatureModel.androidUrl));
                // resolveActivity returns null when no activity matches the data; the flag only
                // asks for the matched filter as well.
                if (pm.resolveActivity(tmp, PackageManager.GET_RESOLVED_FILTER) != null) {
                    intent = tmp;
                }
            } catch (Throwable e) {
                // A failure leaves intent null, so the package fallback below still runs.
                LogEx.w(TAG, "resolve activity fail:" + e.getMessage());
            }
        }

        if (intent == null) {
            if (!TextUtils.isEmpty(aFeatureModel.pkg)) {
                try {
                    intent = pm.getLaunchIntentForPackage(aFeatureModel.pkg);
                } catch (Throwable e) {
                    LogEx.w(TAG, "get launch intent fail:" + e.getMessage());
                }
            }
        }

        return intent;
    }

    private void goToMarket(String pkg) {
        AppUtil.goToMarket(pkg);
    }

    /**
     * An empty name returns false without querying; a NameNotFoundException from the package
     * manager also means false.
     */
    private boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        final PackageManager pm = LegoApp.ctx().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showDialog(final FeatureItem aFeatureModel) {
        final Activity activity = getActivity();
        // A dialog cannot be shown on a missing or finishing activity, so nothing is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final GuideDialog dialog = new GuideDialog(activity);
        dialog.setData(aFeatureModel);
        dialog.setPositiveText(R.string.user_center_cast_screen);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores true under the feature key in the version preferences; apply() writes
                // asynchronously.
                SpMgr.getInst().versionSp().edit().putBoolean(aFeatureModel.key, true).apply();
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button runs the launch-or-market flow before dismissing.
                handleFeatureClick(aFeatureModel);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private Activity getActivity() {
        // Null both after release() and while the fragment is not attached to an activity.
        return mUserCenterFragment == null ? null : mUserCenterFragment.getActivity();
    }

    public void release() {
        // Drops the fragment reference so this handler no longer keeps it reachable; all later
        // clicks are ignored.
        mUserCenterFragment = null;
    }
}
