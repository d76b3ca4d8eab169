// Stand-in for the Baichuan trade SDK (not served; no trade service): init completes at once,
// reported on the main thread.
package com.alibaba.baichuan.android.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    private static boolean sDebug;

    public static void trunOnDebug() {
        sDebug = true;
    }

    public static void asyncInit(Context ctx, final AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
