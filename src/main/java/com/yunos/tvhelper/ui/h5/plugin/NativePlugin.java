/*
 * WindVane plugin that passes each bridge call to every registered native listener, in
 * registration order, and always reports it as handled.
 */
package com.yunos.tvhelper.ui.h5.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.ArrayList;

public class NativePlugin extends WVApiPlugin {

    /**
     * Static list shared by all instances of this plugin; the same listener is never added twice.
     */
    public static ArrayList<WVNativeListener> mNativeListener = new ArrayList<WVNativeListener>();

    @Override
    public boolean execute(String action, String params, WVCallBackContext context) {
        LogEx.i("WVApiPlugin", "execute s:" + action + "s1:" + params);
        for (int i = 0; i < mNativeListener.size(); i++) {
            WVNativeListener listener = mNativeListener.get(i);
            listener.onWVAction(action, params, context);
        }
        // true is returned even when the list is empty.
        return true;
    }

    public static void registerNativeListener(WVNativeListener listener) {
        if (!mNativeListener.contains(listener)) {
            mNativeListener.add(listener);
        }
    }

    /**
     * Removes the listener if present; an unknown listener is ignored.
     */
    public static void unregisterNatvieListener(WVNativeListener listener) {
        if (mNativeListener.contains(listener)) {
            mNativeListener.remove(listener);
        }
    }

    public static interface WVNativeListener {
        public void onWVAction(String action, String params, WVCallBackContext context);
    }
}
