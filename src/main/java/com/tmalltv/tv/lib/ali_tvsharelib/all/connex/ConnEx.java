/*
 * Singleton that merges two signals into one available/unavailable state for its listeners: the
 * connectivity type from ConnectivityMgr and the Wi-Fi hotspot state from a broadcast. createInst
 * must run before getInst, and freeInstIf tears it down once all listeners have unregistered. Each
 * source's callback updates its own field and, only when the value really changed, calls
 * onStatChanged. onStatChanged then notifies every listener with the combined state.
 */
package com.tmalltv.tv.lib.ali_tvsharelib.all.connex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Extended connectivity: available while there is a network connection or the hotspot is on.
 * Needs WifiApMgr. Listeners are called at once on registration if available, then on every change.
 */
public class ConnEx {
    private static ConnEx mInst;

    public static void createInst() {
        // Creating twice is a logic error; an existing instance is never replaced.
        AssertEx.logic(null == mInst);
        mInst = new ConnEx();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static reference is cleared before closeObj runs, so haveInst already reports
            // false during teardown; with no instance this does nothing.
            ConnEx tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static ConnEx getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private final List<ConnExDef.IConnExListener> mListeners = new LinkedList<>();
    /**
     * Starts as NONE and changes only when ConnectivityMgr calls mConnListener.
     */
    private ConnectivityMgr.ConnectivityType mConnType = ConnectivityMgr.ConnectivityType.NONE;
    private boolean mApEnabled;

    private String tag() {
        return LogEx.tag(this);
    }

    private ConnEx() {
        // The hotspot state is read once up front; after that only the broadcast updates it.
        mApEnabled = WifiApMgr.getInst().isWifiApEnabled();
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        SharelibCtx.ctx().registerReceiver(mApReceiver, new IntentFilter(WifiApMgr.WIFI_AP_STATE_CHANGED_ACTION));
    }

    private void closeObj() {
        // Every listener must have unregistered before teardown; the receiver and the connectivity
        // listener are then released.
        AssertEx.checkEmptyArr(mListeners.toArray(), "connex listeners");
        SharelibCtx.ctx().unregisterReceiver(mApReceiver);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    private boolean isAvailable() {
        // Available means either a network connection or an enabled hotspot. For example, type
        // NONE with the hotspot on still counts as available.
        return ConnectivityMgr.ConnectivityType.NONE != mConnType || mApEnabled;
    }

    private void notifyListener(ConnExDef.IConnExListener listener) {
        if (isAvailable()) {
            listener.onConnExAvailable(mConnType, mApEnabled);
        } else {
            listener.onConnExUnavailable();
        }
    }

    private void onStatChanged() {
        LogEx.i(tag(), "conn type: " + mConnType + ", ap enabled: " + mApEnabled);
        // Iterates a copy so a listener may register or unregister from inside its callback
        // without breaking the loop.
        for (ConnExDef.IConnExListener listener : new ArrayList<>(mListeners)) {
            notifyListener(listener);
        }
    }

    public void registerListener(ConnExDef.IConnExListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        // A new listener hears only an available state; if the state is unavailable, it gets no
        // call until the state changes.
        if (isAvailable()) {
            listener.onConnExAvailable(mConnType, mApEnabled);
        }
    }

    public void unregisterListenerIf(ConnExDef.IConnExListener listener) {
        // Removing a listener that is not registered is a no-op.
        mListeners.remove(listener);
    }

    private final ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            // Repeated reports of the same type are dropped, so listeners see only real changes.
            if (type != mConnType) {
                mConnType = type;
                onStatChanged();
            }
        }
    };

    private final BroadcastReceiver mApReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is re-read from WifiApMgr rather than from the intent, and a broadcast
            // that leaves it unchanged notifies no one.
            boolean apEnabled = WifiApMgr.getInst().isWifiApEnabled();
            if (apEnabled != mApEnabled) {
                mApEnabled = apEnabled;
                onStatChanged();
            }
        }
    };
}
