package com.taobao.motou.share.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (one file). setContext must come first; MyApplication calls it in onCreate,
 * before privacy consent.
 */
public class SharedPreferenceUtils {
    private static final String SP_NAME = "motou_sp";

    /**
     * Written by the config center when it sends newer policy links.
     */
    private static final String SP_PRIVACY_URL = "SP_PRIVACY_URL";
    private static final String SP_USER_URL = "SP_USER_URL";
    private static final String SP_INFO_TITLE = "SP_INFO_TITLE";
    private static final String SP_INFO_LINK = "SP_INFO_LINK";

    private static final String DEFAULT_PRIVACY_URL = "https://www.example.com/privacy";
    private static final String DEFAULT_USER_URL = "https://www.example.com/user";
    private static final String DEFAULT_PRIVACY_HISTORY_URL = "https://www.example.com/privacy_history";

    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static long getLong(String key, long def) {
        return sp().getLong(key, def);
    }

    /**
     * Writes at once (synchronously).
     */
    public static void commit(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    /**
     * Writes in the background.
     */
    public static void apply(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void apply(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void apply(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * @return the privacy policy link the config center sent last, else the built-in one
     */
    public static String getPrivacyUrl() {
        return getString(SP_PRIVACY_URL, DEFAULT_PRIVACY_URL);
    }

    /**
     * @return the user agreement link the config center sent last, else the built-in one
     */
    public static String getUserUrl() {
        return getString(SP_USER_URL, DEFAULT_USER_URL);
    }

    public static String getPrivacyHistoryUrl() {
        return DEFAULT_PRIVACY_HISTORY_URL;
    }

    /**
     * Stores the system info banner: its title and the link it opens.
     */
    public static void setInfo(String title, String link) {
        sp().edit().putString(SP_INFO_TITLE, title).putString(SP_INFO_LINK, link).apply();
    }

    /**
     * @return {title, link} of the system info banner; "" where not set
     */
    public static String[] getInfo() {
        return new String[] {getString(SP_INFO_TITLE, ""), getString(SP_INFO_LINK, "")};
    }
}
