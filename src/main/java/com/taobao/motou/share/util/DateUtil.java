/*
 * Converts between epoch milliseconds, Date objects and strings in the yyyy-MM-dd HH:mm:ss and
 * yyyy-MM-dd patterns, using the default time zone and locale. Parse failures give null or 0
 * instead of exceptions.
 */
package com.taobao.motou.share.util;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date function tool class
 */
public class DateUtil {
    private static final String TAG = "DateUtil";
    /**
     * Shared by longToDate and stringTimeToLong; the other methods build a new formatter on each
     * call.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * Long to date
     */
    public static String longToDate(long time) {
        Date date = new Date(time);
        return mDateFormat.format(date);
    }

    /**
     * string to specified format date type
     */
    public static Date stringToDate(String strDate, String format) {
        // Uses the caller's pattern; an unparseable or null strDate is swallowed and gives null.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date rtnDate = null;
        try {
            rtnDate = sdf.parse(strDate);
        }catch (Exception e) {
        }
        return rtnDate;
    }

    /**
     * date to string
     * @param date Date
     * @return String
     */
    public static String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = null;

        try {
            result = sdf.format(date);
        }catch (Exception e) {
            // If formatting fails, for example for a null date, the current epoch milliseconds as
            // text are returned, so the result is never null.
            result = System.currentTimeMillis() + "";
        }
        return result;
    }

    /**
     * time element less than the day removed
     * @param date Date
     * @return Date
     */
    public static Date truncatToDay(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
        // Formatting to yyyy-MM-dd and parsing back drops the hours, minutes, seconds and
        // milliseconds in the default time zone.
        String strRe = sdf.format(date);
        Date rtnDate = null;
        try {
            rtnDate = sdf.parse(strRe);
        }catch (Exception e) {
        }
        return rtnDate;
    }

    public static long stringTimeToLong(String time) {
        // Returns 0 when the text does not match yyyy-MM-dd HH:mm:ss, so 0 is both the error value
        // and the epoch itself.
        long ret = 0;
        try {
            Date date = mDateFormat.parse(time);
            ret = date.getTime();
        } catch (Exception e) {
            LogEx.e(TAG, "error=" + e.getMessage());
        }
        return ret;
    }

}
