package com.taobao.motou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * Helpers about the phone: screen, soft keyboard, Wi-Fi names, location service.
 */
public class DevicesUtils {
    private static final String TAG = "DevicesUtils";

    /**
     * The Wi-Fi access point a dongle opens for pairing is named with this prefix.
     */
    public static final String DONGLE_NAME_PREFIX = "MagicCast";

    /**
     * @return the SSID without the quotes Android puts around it; null for null
     */
    public static String formalizeWiFiSSID(String ssid) {
        if (null != ssid && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * @return whether the SSID is a real name (not empty, not Android's unknown SSID)
     */
    public static boolean validSSID(String ssid) {
        return !TextUtils.isEmpty(ssid) && !WifiManager.UNKNOWN_SSID.equals(ssid);
    }

    /**
     * @return whether the SSID is the access point of a dongle
     */
    public static boolean isDongleName(String ssid) {
        return null != ssid && ssid.startsWith(DONGLE_NAME_PREFIX);
    }

    /**
     * @return the screen as a rect at (0, 0), in pixels
     */
    public static Rect getScreenSize() {
        DisplayMetrics dm = LegoApp.ctx().getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static int dip2px(int dip) {
        return Math.round(dip * LegoApp.ctx().getResources().getDisplayMetrics().density);
    }

    public static void showIME(Context ctx, View view) {
        if (null == ctx || null == view) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(View view, Context ctx) {
        if (null == ctx || null == view) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the system Wi-Fi settings.
     */
    public static void gotoWifiSetting(Context ctx) {
        if (null == ctx) {
            return;
        }
        try {
            ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            LogEx.w(TAG, e);
        }
    }

    /**
     * @return whether GPS or network location is on
     */
    public static boolean isLocationServiceEnable(Context ctx) {
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return null != lm && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
