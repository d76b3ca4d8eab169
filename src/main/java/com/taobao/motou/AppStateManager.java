/*
 * Keeps one lazily built instance that, when first built, registers a listener with
 * AppStatObserver and relays its foreground and background events to every callback registered
 * here, in registration order.
 */
package com.taobao.motou;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AppStatObserver;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tells callbacks when the app goes to the foreground or the background.
 */
public class AppStateManager {
    private static AppStateManager mInst;

    /**
     * Synchronized so that concurrent first calls build only one instance, and so the observer
     * gets only one listener.
     */
    public static synchronized AppStateManager getInst() {
        if (null == mInst) {
            mInst = new AppStateManager();
        }
        return mInst;
    }

    public interface AppStateCallback {
        void onForeground();

        void onBackground();
    }

    private final List<AppStateCallback> mCallbacks = new LinkedList<>();

    private AppStateManager() {
        AppStatObserver.getInst().registerListener(mListener);
    }

    public void registerCallback(AppStateCallback callback) {
        AssertEx.logic(null != callback);
        // A callback already in the list is not added again, so each one gets each event once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(AppStateCallback callback) {
        mCallbacks.remove(callback);
    }

    private final AppStatObserver.IAppStatListener mListener = new AppStatObserver.IAppStatListener() {
        @Override
        public void onAppForeground() {
            // Iterates over a copy so a callback may register or unregister during the loop
            // without a ConcurrentModificationException.
            for (AppStateCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onForeground();
            }
        }

        @Override
        public void onAppBackground() {
            for (AppStateCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onBackground();
            }
        }
    };
}
