/*
 * Small device queries: a system property read by reflection, whether a package is installed, and
 * manufacturer checks on Build.MANUFACTURER.
 */
package com.taobao.motou.share.util;

import android.content.pm.PackageManager;
import android.os.Build;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.lang.reflect.Method;

public class SysUtils {
    private static final String TAG = "SysUtils";

    /**
     * Reads a system property (android.os.SystemProperties).
     * @return its value, or def if it is unset or cannot be read
     */
    public static String getProperty(String key, String def) {
        try {
            // SystemProperties is not in the public SDK, so its get(key, def) is found and invoked
            // by reflection as a static method, with a null receiver.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            LogEx.w(TAG, "get property " + key + " failed: " + e);
            return def;
        }
    }

    public static boolean isAppInstalled(String pkgName) {
        try {
            LegoApp.ctx().getPackageManager().getPackageInfo(pkgName, 0);
            // Reaching here means the package manager knows the package; only
            // NameNotFoundException is mapped to false.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isHuaWei() {
        // The literal is the receiver, so a null MANUFACTURER yields false instead of throwing.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
