/*
 * WindVane plugin that hands every bridge call to each registered listener, in registration order,
 * and reports it as handled.
 */
package com.yunos.tvhelper.ui.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;

public class H5BridgePlugin extends WVApiPlugin {

    /**
     * Static, so every instance of this plugin shares one listener list; register skips a listener
     * already in it.
     */
    public static ArrayList<WVH5Listener> mH5Listeners = new ArrayList<WVH5Listener>();

    @Override
    public boolean execute(String action, String params, WVCallBackContext context) {
        LogEx.i("WVApiPlugin", "execute s:" + action + "s1:" + params);

        for (int i = 0; i < mH5Listeners.size(); i++) {
            WVH5Listener listener = mH5Listeners.get(i);
            listener.onWVAction(action, params, context);
        }
        // Returns true even when no listener is registered.
        return true;
    }

    public static void registerH5Listener(WVH5Listener listener) {
        if (!mH5Listeners.contains(listener)) {
            mH5Listeners.add(listener);
        }
    }

    public static void unregisterH5Listener(WVH5Listener listener) {
        if (mH5Listeners.contains(listener)) {
            mH5Listeners.remove(listener);
        }
    }

    public static interface WVH5Listener {
        public void onWVAction(String action, String params, WVCallBackContext context);
    }
}
