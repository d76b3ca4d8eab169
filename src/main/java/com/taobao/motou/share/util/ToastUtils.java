/*
 * Shows short or long toasts from a string or a string resource. Every overload funnels into show,
 * which displays the toast at once on the main thread or posts it to LegoApp's handler from any
 * other thread.
 */
package com.taobao.motou.share.util;

import android.widget.Toast;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ThreadUtil;
import com.yunos.lego.LegoApp;

/**
 * Toasts on the app context; callable from any thread (shown on the main thread).
 */
public class ToastUtils {
    public static void toastShort(int resId) {
        // The resource is resolved on the calling thread, before any posting.
        show(ResUtils.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toastShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void toastLong(int resId) {
        show(ResUtils.getString(resId), Toast.LENGTH_LONG);
    }

    public static void toastLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        if (ThreadUtil.isMainThread()) {
            Toast.makeText(LegoApp.ctx(), msg, duration).show();
        } else {
            // msg and duration are final so the posted Runnable can capture them; the toast
            // appears only after the handler runs it.
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LegoApp.ctx(), msg, duration).show();
                }
            });
        }
    }
}
