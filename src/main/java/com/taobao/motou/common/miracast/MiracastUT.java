package com.taobao.motou.common.miracast;

import android.text.TextUtils;

import com.yunos.tvhelper.support.api.ut.BaseUtUtils;

import java.util.Properties;

/**
 * UT events of the mirroring page: shown, start and stop tapped. Each carries the entry the page
 * was opened from.
 */
public class MiracastUT extends BaseUtUtils {
    private static final String EVT_EXPOSURE = "motou_miracast_exposure";
    private static final String EVT_START = "motou_miracast_start";
    private static final String EVT_CLOSE = "motou_miracast_close";

    private static String sFrom = "";

    /**
     * @param from the entry of the page opened last ("more_miracast", "tool_miracast")
     */
    public static void setFrom(String from) {
        sFrom = null != from ? from : "";
    }

    public static void sendExposureUT() {
        sendCommentUt(EVT_EXPOSURE, props());
    }

    public static void sendStartUT() {
        sendCommentUt(EVT_START, props());
    }

    public static void sendCloseUT() {
        sendCommentUt(EVT_CLOSE, props());
    }

    private static Properties props() {
        Properties p = new Properties();
        if (!TextUtils.isEmpty(sFrom)) {
            p.put("from", sFrom);
        }
        return p;
    }
}
