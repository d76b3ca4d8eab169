package com.yunos.tvhelper.support.api.ut;

import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

/**
 * Base of the static UT helper classes of the app's modules.
 */
public class BaseUtUtils {

    /**
     * Commits a common UT event. UT takes events on the main thread, so a call from another
     * thread is handed over to it.
     */
    public static void sendCommentUt(final String evt, @Nullable final Properties prop) {
        if (ThreadUtil.isMainThread()) {
            SupportApiBu.api().ut().commitEvt(evt, prop);
        } else {
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    SupportApiBu.api().ut().commitEvt(evt, prop);
                }
            });
        }
    }
}
