package com.youku.usercenter.passport.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Cookies of the passport web pages.
 */
public class CookieUtil {
    private static final String MARK_DOMAIN = ".youku.com";
    private static final String MARK_COOKIE = "passport_sdk=android; path=/";

    /**
     * Marks requests of the passport web pages as coming from the native passport, so those pages
     * answer through the web bridge.
     */
    public static void checkMarkSDK(Context context) {
        if (context == null) {
            return;
        }
        try {
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            manager.setCookie(MARK_DOMAIN, MARK_COOKIE);
            CookieSyncManager.getInstance().sync();
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }
    }
}
