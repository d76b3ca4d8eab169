/*
 * Holds static helpers for the H5 web pages: string keys for native bridge calls, a user-agent
 * suffix, two JavaScript snippets that define the same callback function, URL comparison that
 * tolerates a trailing slash (and optionally an https scheme), and local-calendar date helpers.
 * getHistoryTime builds on the shared formatter and on getWeek, which indexes WEEK_DAY.
 */
package com.yunos.tvhelper.ui.h5.util;

import android.text.TextUtils;

import com.yunos.lego.LegoApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class H5Util {

    public static final String TVH_COMMON_TOAST = "common.toast";
    public static final String TVH_COMMON_IS_LOGIN = "common.isLogin";
    public static final String TVH_COMMON_GET_APP_INFO = "common.appInfo";
    public static final String TVH_COMMON_GET_NETWORK_TYPE = "common.getNetworkType";
    public static final String TVH_COMMON_GET_CONNECT_DEVICE = "common.getConnectDevice";
    public static final String TVH_COMMON_START_SCAN_CONNECT = "common.startScanConnect";
    public static final String TVH_COMMON_OPEN_NEW_PAGE = "common.openNewPage";
    public static final String TVH_COMMON_OPEN_BIZ_TYPE = "common.openBizType";
    public static final String TVH_COMMON_CLOSE_PAGE = "common.closePage";
    public static final String TVH_COMMON_SET_APP_DOWNLOAD_FRIST = "common.setAppDownloadFirst";
    public static final String TVH_COMMON_IS_APP_DOWNLOAD_FIRST = "common.isAppDownloadFirst";
    public static final String NATIVE_PROXY = "nativeProxy";
    public static final String NATIVE_BACK = "nativeBack";
    public static final String TVH_COMMON_GET_DEVICE_INFO = "common.getDeviceInfo";
    public static final String TVH_COMMON_GET_USER_INFO = "common.getUserInfo";
    public static final String TVH_COMMON_IS_APP_INSTALLED = "common.isAppInstalled";
    public static final String TVH_COMMON_INSTALL_TV_APK = "common.installTvApk";
    public static final String TVH_COMMON_TRY_LOGIN = "common.tryLogin";
    public static final String TVH_COMMON_LOGIN_YOUKU_ACCOUNT = "common.loginYoukuAccount";
    public static final String TVH_COMMON_GET_YOUKU_LOGIN_INFO = "common.getYoukuLoginInfo";
    public static final String TVH_COMMON_NOTIFY_UT_EVENT = "common.notifyUTEvent";
    public static final String TVH_COMMON_GET_TV_SYSTEM_INFO = "common.getTVSystemInfo";

    public static final String MTOP_PROXY = "mtopProxy";

    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so position 0 must stay Sunday and position 6
     * Saturday.
     */
    public static String[] WEEK_DAY = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};

    /**
     * Appends the app token with the version name after a space; a null ua yields the text "null"
     * before the token.
     */
    public static String getAppUa(String ua) {
        return ua + " AliApp(MoTou/" + LegoApp.verName() + ")";
    }

    /**
     * Defines _mt_js_callback, which serializes its argument with JSON.stringify and posts the
     * text to window.MotouApp; when that object is absent the message is dropped.
     */
    public static String JS_CALLBACK =
            "'use strict';\n" +
                    "function _mt_js_callback(msg) { \n" +
                    "    if (window.MotouApp) {\n" +
                    "    var objToStr = JSON.stringify(msg);\n" +
                    "        window.MotouApp.postMessage(objToStr);\n" +
                    "    }\n" +
                    "}";

    /**
     * Uses the same function name as JS_CALLBACK but delivers the JSON text through alert; if both
     * are injected, the one evaluated last defines the function.
     */
    public static String JS_IFRAME_CALLBACK =
            "'use strict';\n" +
                    "function _mt_js_callback(msg) { \n" +
                    "\tvar objToStr = JSON.stringify(msg);\n" +
                    "        alert(objToStr);\n" +
                    "}";

    public static boolean urlEquals(String url_1, String url_2) {
        if (TextUtils.isEmpty(url_1) || TextUtils.isEmpty(url_2)) {
            return false;
        }
        if (!url_1.endsWith("/"))
        url_1 = url_1 + "/";
        if (!url_2.endsWith("/"))
            url_2 = url_2 + "/";
        return TextUtils.equals(url_1, url_2);
    }

    public static boolean urlEqualsIgnoreHttps(String url_1, String url_2) {
        if (TextUtils.isEmpty(url_1) || TextUtils.isEmpty(url_2)) {
            return false;
        }
        if (url_1.startsWith("https://")) {
            url_1 = url_1.replaceFirst("https://", "http://");
        }
        if (url_2.startsWith("https://")) {
            url_2 = url_2.replaceFirst("https://", "http://");
        }

        if (!url_1.endsWith("/"))
            url_1 = url_1 + "/";
        if (!url_2.endsWith("/"))
            url_2 = url_2 + "/";
        return TextUtils.equals(url_1, url_2);
    }

    /**
     * Returns the local midnight starting the day dayCount days from now: 0 is today, -1
     * yesterday; Calendar rolls over month and year boundaries.
     */
    public static long getDayTime(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayCount);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        // Setting HOUR_OF_DAY last is what forces midnight; HOUR alone would leave AM/PM untouched
        // and could give noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    public static String getWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0 to
        // 6.
        int week_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }

        return WEEK_DAY[week_index];
    }

    /**
     * Joins the date and weekday with no separator, both in local time.
     */
    public static String getHistoryTime(long time) {
        return simpleDateFormat.format(new Date(time)) + getWeek(time);
    }
}
