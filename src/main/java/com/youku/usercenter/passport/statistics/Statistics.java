package com.youku.usercenter.passport.statistics;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Analytics of the login pages. Events are only logged; the login type and the entry the user
 * came from are kept, since later events and pages read them back.
 */
public class Statistics {
    private static final String TAG = "YKLogin.Statistics";

    private static String sLoginType;
    private static String sLoginFrom;

    public static void UIClick(String page, String ctrl, String spm) {
        UIClick(page, ctrl, spm, null);
    }

    public static void UIClick(String page, String ctrl, String spm, Map<String, String> args) {
        Log.d(TAG, "click " + page + "/" + ctrl + " " + spm + " " + args + " from " + sLoginFrom);
    }

    public static void UIShown(String page, String ctrl, String spm) {
        Log.d(TAG, "shown " + page + "/" + ctrl + " " + spm);
    }

    public static void PageSpm(Activity activity, String page, String spm, Map<String, String> args) {
        Log.d(TAG, "page " + page + " " + spm + " " + args);
    }

    public static void skipPage(Activity activity) {
    }

    public static void pageAppearDonotSkip(Activity activity) {
    }

    public static void pageDisAppear(Activity activity) {
    }

    public static void setLoginType(String type) {
        sLoginType = type;
    }

    public static String getLoginType() {
        return sLoginType;
    }

    public static void setLoginFrom(String from) {
        sLoginFrom = from;
    }
}
