/*
 * Decides from a device's description string whether the app is too old for that device and
 * whether the device lacks speed control. setVersionConf loads a JSON map from device version code
 * to minimum app version and keeps the codes sorted newest first. The device code comes from the
 * first text in parentheses, and the highest configured code not above it selects the minimum app
 * version. That minimum and the app's own version name are both turned into comparable numbers
 * before they are compared.
 */
package com.taobao.motou.share.util;

import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * Version names with at least this many dot-separated parts are padded part by part; shorter
     * ones are parsed as a plain number.
     */
    private static final int VER_COUNT = 3;
    private static final String ZERO = "0";
    /**
     * Regex for a literal dot, since String.split takes a pattern.
     */
    private static final String DOT = "\\.";
    private static final String NEW_DLNA_VER_PREFIX = "V";

    // devices with a dlna version below this one do not support speed up/down
    private static final Long SUPPORT_SPEED_DLNA_VERSION = 2100300237L;

    /**
     * Both collections are refilled together by setVersionConf, and mDevVersions holds the keys of
     * mDevToApp in descending order.
     */
    private static Map<Long, String> mDevToApp = new HashMap<>();
    private static List<Long> mDevVersions = new ArrayList<>();
    /**
     * Descending order: compare(5, 9) returns 1, so 9 sorts before 5.
     */
    private static Comparator<Long> mSortIntDesc = new Comparator<Long>() {
        // int sort from max to min
        @Override
        public int compare(Long lhs, Long rhs) {
            if (rhs > lhs) {
                return 1;
            } else if (rhs < lhs) {
                return -1;
            }
            return 0;
        }
    };

    /** {"2100300084":"1.4.1","2100300208":"1.12.16"}*/
    public static void setVersionConf(String result) {
        // Clearing first means a malformed or empty result leaves no configuration. getAppVerByDev
        // then returns 0, and no upgrade is suggested.
        mDevToApp.clear();
        mDevVersions.clear();
        LogEx.i(TAG, "setVersionConf conf="+result);

        try {
            JSONObject obj = new JSONObject(result);
            Iterator<String> it = obj.keys();
            if (it != null) {
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        // A key that is not a number is logged and skipped without dropping the
                        // other entries.
                        Long k = Long.parseLong(key);
                        mDevVersions.add(k);
                        mDevToApp.put(k, obj.getString(key));
                    } catch (Exception e) {
                        LogEx.w(TAG, "setVersionConf errMsg=" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LogEx.w(TAG, "setVersionConf errMsg=" + e.getMessage());
        }
        Collections.sort(mDevVersions, mSortIntDesc);
    }

    public static boolean shouldUpgradeApp(String devla) {
        // Log: com.youku.tv.lephone/tvlauncher/1.13.12.041200(2100300237)
        // V101-6-405-4-AA112(2100300423)
        if (!TextUtils.isEmpty(devla)) {
            // Lookbehind and lookahead capture the text inside the first pair of parentheses, such
            // as 2100300237 in the log sample above.
            Pattern pt = Pattern.compile("(?<=\\()(.+?)(?=\\))");
            Matcher mc = pt.matcher(devla);
            if (mc != null && mc.find()) {
                try {
                    // Content that is not numeric makes parseLong throw, which falls through to
                    // false.
                    Long verCode = Long.parseLong(mc.group());
                    return shouldUpgradeApp(verCode);
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     *
     * @param devla
     * @return true if the dlna version of the device is older than the one supporting speed up/down
     */
    public static boolean shouldSeek(String devla) {
        if (TextUtils.isEmpty(devla)) {
            return false;
        }
        // A description without a numeric code gives 0, which is below the threshold and returns
        // true. For example, (2100300237) returns false and (2100300084) returns true.
        Long version = getDevDlnaVersion(devla);
        return version < SUPPORT_SPEED_DLNA_VERSION;
    }

    private static Long getDevDlnaVersion(String devla) {
        Long version = 0L;
        if (!TextUtils.isEmpty(devla)) {
            Pattern pt = Pattern.compile("(?<=\\()(.+?)(?=\\))");
            Matcher mc = pt.matcher(devla);
            if (mc != null && mc.find()) {
                try {
                    version = Long.parseLong(mc.group());
                } catch (Exception e) {
                }
            }
        }
        return version;
    }

    private static boolean shouldUpgradeApp(Long devVer) {
        // devVer=0 means device hasn't support dlna API
        if (devVer > 0) {
            Long minAppVer = getAppVerByDev(devVer);
            // The app's version name goes through the same conversion as the minimum. For example,
            // 1.12.16 becomes 11216 and 1.4.1 becomes 10401, so 1.4.1 is below a 1.12.16 minimum.
            final Long ver = convertToLong(LegoApp.verName());
            if (ver < minAppVer) {
                return true;
            }
        }
        return false;
    }

    private static Long getAppVerByDev(long dev) {
        Long ver = 0L;
        // Because the list is descending, the first key not above dev is the closest configured
        // code at or below it. With keys 2100300208 and 2100300084, device 2100300200 gets 1.4.1.
        // A device older than every key gets 0, so no upgrade is suggested.
        for (Long key : mDevVersions) {
            if (key <= dev) {
                String val = mDevToApp.get(key);
                ver = convertToLong(val);
                break;
            }
        }
        return ver;
    }

    private static Long convertToLong(String verName) {
        Long ver = 0L;
        StringBuilder num = new StringBuilder();
        if (!TextUtils.isEmpty(verName)) {
            String[] items = verName.split(DOT);
            if (items != null && items.length >= VER_COUNT) {
                for (String i : items) {
                    // 1.4.5 got "010405"
                    if (i.length() < 2) {
                        num.append(ZERO + i);
                    } else {
                        num.append(i);
                    }
                }
                try {
                    ver = Long.parseLong(num.toString());
                } catch (Exception e) {
                }
            } else {
                // Fewer than three parts, such as 2.1, fails parseLong and stays 0, while a bare
                // number such as 12 is used as it is.
                try {
                    ver = Long.parseLong(verName);
                } catch (Exception e) {
                }
            }
        }
        return ver;
    }
}
