package com.taobao.motou.common.occult;

import com.yunos.tvhelper.support.api.ut.BaseUtUtils;

/**
 * UT events of "TV audio on the phone": switched on and off.
 */
public class OccultUT extends BaseUtUtils {
    private static final String EVT_START = "motou_occult_start";
    private static final String EVT_CLOSE = "motou_occult_close";

    public static void sendStartUT() {
        sendCommentUt(EVT_START, null);
    }

    public static void sendCloseUT() {
        sendCommentUt(EVT_CLOSE, null);
    }
}
