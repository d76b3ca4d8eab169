/*
 * Tracks whether the device is on Wi-Fi, mobile data or no network, and tells registered listeners
 * when that changes. A lazily created singleton computes the initial state in its constructor,
 * then registers a receiver for connectivity broadcasts with the application context. Each
 * broadcast recomputes the type through a probe chosen by API level and notifies every listener.
 * Listeners also get the current type at once when they register.
 */
package com.taobao.motou.share.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.List;

public class NetConnectivityMgr {
    private final String TAG = "NetConnectivityMgr";
    /**
     * Numeric value of the Lollipop API level, compared with Build.VERSION.SDK_INT to choose which
     * probe runs.
     */
    private final int LOLLIPOP = 21;

    public static enum ConnectivityType {
        WIFI,
        MOBILE,
        NONE
    }
    private ConnectivityManager mConnectivityMgr;
    private BroadcastReceiver mConnectivityReceiver;
    /**
     * Starts as NONE and is overwritten in the constructor before getInstance can hand the object
     * to anyone.
     */
    private ConnectivityType mCurrentType = ConnectivityType.NONE;

    private NetConnectivityMgr() {
        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter admits only CONNECTIVITY_ACTION, so the else branch just logs
                // anything unexpected.
                if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
                    handleConnectivityChanged();
                } else {
                    LogEx.i(TAG, "action=" + action + " is not " + ConnectivityManager.CONNECTIVITY_ACTION);
                }
            }
        };
        mConnectivityMgr = (ConnectivityManager) LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Computed before the receiver is registered so getCurrentType is correct right after
        // construction; no listeners exist yet, so nobody is notified here.
        handleConnectivityChanged();

        registerReceiver();
    }

    public static NetConnectivityMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ConnectivityType getCurrentType() {
        return mCurrentType;
    }

    public static interface IConnectivityChangeListener {
        void onConnectivityChanged(ConnectivityType type);
    }

    /**
     * Created lazily on first registration and null until then, which handleConnectivityChanged
     * checks before notifying.
     */
    private List<IConnectivityChangeListener> mConnectivityListeners;

    public void registerConnectivityListener(IConnectivityChangeListener listener) {
        if (mConnectivityListeners == null) {
            mConnectivityListeners = new ArrayList<>();
        }

        // Null and duplicate listeners are not added, so a listener registered twice is still
        // notified once per change.
        if (listener != null && !mConnectivityListeners.contains(listener)) {
            mConnectivityListeners.add(listener);
        }

        // Even a repeat registration gets the current type again, so the caller can sync its state
        // without waiting for a broadcast.
        if (listener != null) {
            listener.onConnectivityChanged(mCurrentType);
        }
    }

    public void unregisterConnectivityListener(IConnectivityChangeListener listener) {
        if (mConnectivityListeners != null) {
            // Removing a listener that was never added leaves the list unchanged.
            mConnectivityListeners.remove(listener);
        }
    }

    public boolean isWiFiConnected() {
        return mCurrentType == ConnectivityType.WIFI;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        LegoApp.ctx().registerReceiver(mConnectivityReceiver, filter);
    }

    private void handleConnectivityChanged() {
        if (Build.VERSION.SDK_INT < LOLLIPOP) {
            mCurrentType = getConnectivityTypeUnderApi21();
        } else {
            mCurrentType = getConnectivityTypeApi21OrNewer();
        }

        if (mConnectivityListeners != null) {
            // Iterates over a copy so a listener may register or unregister inside its callback
            // without a ConcurrentModificationException.
            for (IConnectivityChangeListener listener: new ArrayList<IConnectivityChangeListener>(mConnectivityListeners)) {
                listener.onConnectivityChanged(mCurrentType);
            }
        }
    }

    private ConnectivityType getConnectivityTypeUnderApi21() {
        // Wi-Fi is checked first, so with both Wi-Fi and mobile connected the result is WIFI.
        NetworkInfo wifiInfo = mConnectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return ConnectivityType.WIFI;
        } else {
            NetworkInfo mobileInfo = mConnectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null && mobileInfo.isConnected()) {
                return ConnectivityType.MOBILE;
            }
        }
        return ConnectivityType.NONE;
    }

    // android.os.Build.VERSION_CODES.LOLLIPOP and newer
    private ConnectivityType getConnectivityTypeApi21OrNewer() {
        boolean hasWiFi = false;
        boolean hasMobile = false;
        // The first connected Wi-Fi network ends the loop, while a connected mobile one only sets
        // a flag so a later Wi-Fi entry can still win. For example, [mobile, wifi] gives WIFI,
        // [mobile] gives MOBILE, and an empty or null array gives NONE.
        Network[] netArray = mConnectivityMgr.getAllNetworks();
        if (netArray != null) {
            for(Network net: netArray) {
                NetworkInfo info = mConnectivityMgr.getNetworkInfo(net);
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        hasWiFi = true;
                        break;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
                        hasMobile = true;
                    }
                }
            }
        }

        if (hasWiFi) {
            return ConnectivityType.WIFI;
        } else if (hasMobile) {
            return ConnectivityType.MOBILE;
        } else {
            return ConnectivityType.NONE;
        }
    }

    /**
     * Holder idiom: the JVM builds INSTANCE, and so registers the receiver, on the first
     * getInstance call, and class initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final NetConnectivityMgr INSTANCE = new NetConnectivityMgr();
    }
}
