/*
 * Formats ratings and episode badges: getScore splits a score into an integer part and a fraction
 * part, and getEpisodeCorner picks a badge label for a video.
 */
package com.taobao.motou.utils;

import android.text.TextUtils;

import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ResUtils;

public class CommonUtils {
    private static final String DOT = ".";
    private static final String DOT_REG = "\\.";

    /**
     * Returns the integer part with a trailing dot and the fraction. For example, 8.5 gives 8. and
     * 5, 7 gives 7. and 0, and null or empty gives 0. and 0. A lone dot splits to an empty array,
     * which also gives 0. and 0. Only the first two pieces are kept, so 1.2.3 gives 1. and 2.
     */
    public static String[] getScore(String score) {
        String[] socres = new String[2];
        if (!TextUtils.isEmpty(score)) {
            String[] result = score.split(DOT_REG);
            if (null != result && result.length > 0) {
                if (result.length >= 2) {
                    socres[0] = result[0] + DOT;
                    socres[1] = result[1];
                } else {
                    socres[0] = result[0] + DOT;
                    socres[1] = "0";
                }
            } else {
                socres[0] = "0" + DOT;
                socres[1] = "0";
            }
        } else {
            socres[0] = "0" + DOT;
            socres[1] = "0";
        }

        return socres;
    }

    /**
     * Pay takes precedence over ticket, and ticket over VIP; a null video, or one with none of
     * these, gives an empty string.
     */
    public static String getEpisodeCorner(SRVideo video) {
        String corner = "";
        if (video != null) {
            if (video.isPay()) {
                corner = ResUtils.getString(R.string.corner_pay);
            } else if (video.isTicket()) {
                corner = ResUtils.getString(R.string.corner_ticket);
            } else if (video.isVip()) {
                corner = ResUtils.getString(R.string.corner_vip);
            }
        }
        return corner;
    }
}
