/*
 * Draws debug behaviour from two sources. A static initializer reads a boolean DEBUG_MODE field
 * from a build config class by reflection, and that flag only sets the URI scheme suffix.
 * isDebugMode and getServerEnv read system properties through SysUtils. The server environment
 * moves away from online only when the log-level property turns debug mode on.
 */
package com.taobao.motou.share.util;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoPublic;

import java.lang.reflect.Field;

public class DebugUtils {
    private final static String TAG = "DebugUtils";
    public static final String PROP_SERVER_ENV = "debug.server.env";
    public static final String PROP_MOTOU_LOG_LEVEL = "debug.log.level";
    /**
     * Log-level values kept as strings; only VERBOSE turns debug mode on, and WARN is the default
     * when the property is unset.
     */
    private static final String VERBOSE = "2";
    private static final String DEBUG = "3";
    private static final String INFO = "4";
    private static final String WARN = "5";
    private static final String SCHEME_SUFFIX = "_debug";

    /**
     * Set once by the static initializer and separate from isDebugMode.
     */
    private static boolean mIsDebug = false;

    public static class ServerEnv {
        public static final int ENV_ONLINE = 0;
        public static final int ENV_PREPARE = 1;
        public static final int ENV_DAILY = 2;
    }

    static {
        // Any failure, such as the class or field being absent, leaves mIsDebug false.
        try {
            Class cls = Class.forName("com.yunos.tvhelper.BuildConfig");
            if (null != cls) {
                Field field = cls.getDeclaredField("DEBUG_MODE");
                if (null != field) {
                    field.setAccessible(true);
                    mIsDebug = field.getBoolean(null);
                    LogEx.w(TAG, "debug=" + mIsDebug);
                }
            }
        } catch (Exception e) {
            LogEx.w("LegoApp", "error=" + e.getMessage());
        }
    }

    public static boolean isDebugMode() {
        // True only when the log-level property is exactly "2"; an unset property falls back to
        // "5", which gives false.
        return VERBOSE.equals(SysUtils.getProperty(PROP_MOTOU_LOG_LEVEL, WARN));
    }

    public static LegoPublic.LegoAppEnv getServerEnv() {
        LegoPublic.LegoAppEnv env = LegoPublic.LegoAppEnv.ONLINE;
        if (isDebugMode()) {
            // The default is the text of ONLINE, which matches neither branch, so unset or unknown
            // values keep ONLINE. "1" gives PREPARE and "2" gives DAILY, the same numbers as in
            // ServerEnv.
            String value = SysUtils.getProperty(PROP_SERVER_ENV, "" + env);
            if ("1".equals(value)) {
                env = LegoPublic.LegoAppEnv.PREPARE;
            } else if ("2".equals(value)) {
                env = LegoPublic.LegoAppEnv.DAILY;
            }
        }

        return env;
    }

    public static String getSchemeSuffix() {
        return mIsDebug ? SCHEME_SUFFIX : "";
    }
}
