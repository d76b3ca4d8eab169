// Stand-in for the Weex SDK (not served): the engine's manager, here only its UI-thread poster.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static WXSDKManager sInst;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static synchronized WXSDKManager getInstance() {
        if (null == sInst) {
            sInst = new WXSDKManager();
        }
        return sInst;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        mUiHandler.postDelayed(runnable, delayMillis);
    }
}
