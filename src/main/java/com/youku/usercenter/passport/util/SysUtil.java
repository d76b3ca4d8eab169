/*
 * Helpers that wrap Android system services for the passport screens: toasts, the soft keyboard,
 * the fragment back stack, and facts about installed packages. It also maps third-party login site
 * keys to display names and icons. The name lookup and the icon lookup check the same six
 * SNSLoginData site constants. Unknown sites get the raw key as their name and no icon. The dialog
 * background reads its colour through ThemeUtil, so it follows the configured passport theme. Most
 * package and system lookups catch every Throwable and return null or an empty string instead of
 * throwing.
 */
package com.youku.usercenter.passport.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.login.R;

import java.security.MessageDigest;

/**
 * Small helpers around the Android system: toasts, the keyboard, the fragment stack and
 * information about installed apps.
 */
public class SysUtil {

    public static void showQuickToast(Context context, String msg) {
        // Delegates with Toast.LENGTH_SHORT, so callers get the same main-thread hop as the
        // three-argument form.
        showQuickToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Shows msg as a toast on the main thread, whichever thread calls; an empty message or a
     * missing context shows nothing.
     */
    public static void showQuickToast(final Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Off the main thread, the same call is re-posted to the main looper and this invocation
        // returns at once. When the posted call runs on the main thread, it passes the checks
        // again and falls through to show the toast.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showQuickToast(context, msg, duration);
                }
            });
            return;
        }
        // Any duration other than Toast.LENGTH_LONG, for example an arbitrary millisecond count,
        // is turned into LENGTH_SHORT. The toast is built on the application context, not the one
        // passed in.
        Toast.makeText(context.getApplicationContext(), msg,
                duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every fragment the activity has on its back stack.
     */
    public static void popAllFragments(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once rather than only
            // the top one.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so with nothing focused
        // there is no token to use and nothing is done.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Label of an installed app, or null when the package is unknown.
     */
    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence label = pm.getApplicationLabel(info);
            // A null label falls back to the package name. An unknown package or a null context
            // lands in the catch and yields null instead.
            return label == null ? pkg : label.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Hex MD5 of the first signing certificate of an installed app, or null.
     */
    public static String getApkPublicKeyDigest(Context context, String pkg) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // Packages reported without signatures give null rather than a digest of nothing.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature signature = info.signatures[0];
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255, so each byte becomes exactly two
                // lowercase hex digits. For example, byte -1 becomes 255, which is "ff". A 16-byte
                // MD5 therefore yields a 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            // Any failure reading ANDROID_ID gives an empty string, not null.
            return "";
        }
    }

    /**
     * Top picture of the passport dialogs in the current theme's main colour.
     */
    public static Drawable getDialogBgRes(Activity activity) {
        // ThemeUtil.getMainColor ignores the resources it is given, so the colour comes from the
        // passport theme alone.
        return new ColorDrawable(ThemeUtil.getMainColor(activity.getResources()));
    }

    /**
     * Name of a third-party site as shown to the user.
     */
    public static String getTlName(Context context, String tlsite) {
        int res = tlNameRes(tlsite);
        // 0 means tlNameRes knew no resource for the site, so the raw site key itself is shown.
        // For example, an unlisted key "foo" is returned as "foo".
        return res == 0 ? tlsite : context.getString(res);
    }

    public static Drawable getTlIcon(Context context, String tlsite) {
        int res;
        if (SNSLoginData.TLSITE_QQ.equals(tlsite)) {
            res = R.drawable.passport_login_qq_youku;
        } else if (SNSLoginData.TLSITE_WECHAT.equals(tlsite)) {
            res = R.drawable.passport_login_mm_youku;
        } else if (SNSLoginData.TLSITE_WEIBO.equals(tlsite)) {
            res = R.drawable.passport_login_weibo_youku;
        } else if (SNSLoginData.TLSITE_TAOBAO.equals(tlsite)) {
            res = R.drawable.passport_login_dialog_taobao_middle;
        } else if (SNSLoginData.TLSITE_ALIPAY.equals(tlsite)) {
            res = R.drawable.passport_login_dialog_alipay_middle;
        } else if (SNSLoginData.TLSITE_HUAWEI.equals(tlsite)) {
            res = R.drawable.passport_login_dialog_huawei_small;
        } else {
            // Unknown sites get no icon, so callers must handle null.
            return null;
        }
        return context.getResources().getDrawable(res);
    }

    private static int tlNameRes(String tlsite) {
        if (SNSLoginData.TLSITE_QQ.equals(tlsite)) {
            return R.string.passport_tl_name_qq;
        } else if (SNSLoginData.TLSITE_WECHAT.equals(tlsite)) {
            return R.string.passport_tl_name_wechat;
        } else if (SNSLoginData.TLSITE_WEIBO.equals(tlsite)) {
            return R.string.passport_tl_name_weibo;
        } else if (SNSLoginData.TLSITE_TAOBAO.equals(tlsite)) {
            return R.string.passport_tl_name_taobao;
        } else if (SNSLoginData.TLSITE_ALIPAY.equals(tlsite)) {
            return R.string.passport_tl_name_alipay;
        } else if (SNSLoginData.TLSITE_HUAWEI.equals(tlsite)) {
            return R.string.passport_tl_name_huawei;
        }
        // 0 is never a valid resource id, so getTlName uses it as the "not found" marker.
        return 0;
    }

    /**
     * Which process and thread a call runs in, for the logs (e.g. "[pid 1234, main]").
     */
    public static String getRunningInfo() {
        return "[pid " + android.os.Process.myPid() + ", " + Thread.currentThread().getName() + "]";
    }
}
