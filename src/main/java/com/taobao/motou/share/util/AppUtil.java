/*
 * Static helpers that launch other apps and screens from a stored application context. They can
 * open the app's own settings screen through a custom scheme, launch an installed package or a
 * scheme URI, or fall back to a store page, with a separate store on Samsung devices. setContext
 * must run before any method that uses mContext. Launches through that non-activity context rely
 * on FLAG_ACTIVITY_NEW_TASK, which startActivity and the scheme form of goToApp add.
 */
package com.taobao.motou.share.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.share.R;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class AppUtil {

    private static final String TAG = "AppUtil";

    private static Context mContext;

    public static final String PACKAGE_YK = "com.youku.phone";

    public static final String PACKAGE_DINGDING = "com.alibaba.android.rimet";

    private static final String MARKET_SCHEMA = "market://details?id=";

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so holding it statically
        // does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    public static void openAppSettingActivity(final Activity caller){
        if (null == caller) {
            LogEx.w(TAG, "The caller is null");
            return;
        }

        Uri.Builder builder = new Uri.Builder().scheme("motou" + DebugUtils.getSchemeSuffix()).authority("app_settings");
        // Started from the caller activity, so no new-task flag is needed here.
        caller.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    public static void startActivity(Intent intent) {
        if (null != intent) {
            // Adds the flag to the caller's own intent object; it is needed because mContext is
            // the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogEx.w(TAG, "startActivity : intent is null!");
        }
    }

    /**
     * 根据包名跳转到应用市场
     * Jump to the app market according to the package name
     * @param packageName package name
     */
    public static void goToMarket(String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            Uri uri = Uri.parse(MARKET_SCHEMA + packageName);
            try {
                if (SysUtils.isSamsung()) {
                    goToSamsungMarket(packageName);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } catch (Throwable e) {
                LogEx.w(TAG, "go to market fail:" + e.getMessage());
            }
        }
    }

    /**
     * Opens whatever handles schemeUri. On failure it shows a short launch-failed toast naming
     * negativeName, unless that name is empty.
     */
    public static void goToApp(String schemeUri, String negativeName) {
        Uri uri = Uri.parse(schemeUri);
        try {
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogEx.w(TAG, "goToApp errMsg=" + e.getMessage());
            if (!TextUtils.isEmpty(negativeName)) {
                ToastUtils.toastShort(ResUtils.getString(R.string.launch_failed, negativeName));
            }
        }
    }

    public static void goToApp(String packageName) {
        // An installed package is launched through its launch intent; otherwise its store page is
        // opened through goToMarket.
        if (SysUtils.isAppInstalled(packageName)) {
            try {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                mContext.startActivity(intent);
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }
        } else {
            goToMarket(packageName);
        }
    }

    /**
     * 根据包名跳转到samsung应用店
     * Jump to the android samsung shop according to the package name
     * @param packageName the package name
     */
    private static void goToSamsungMarket( String packageName){
        // The query URI carries the package name, and the intent names the Samsung store's main
        // activity directly.
        Uri uri = Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId="+packageName);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);

        try {
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
