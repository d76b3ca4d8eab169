/*
 * Turns Android connectivity broadcasts into Wi-Fi state notifications for registered listeners.
 * init(Context) creates a singleton whose receiver listens for connectivity and network-state
 * changes; each broadcast queues a message delayed by 200 ms on mStateHandler, whose callback
 * calls triggerCallBack(null). That posts a runnable to the main-looper handler, which reads the
 * current connection state and WifiInfo at run time and hands one WifiState to the registered
 * listeners. Registration, removal and delivery all run as posts to the main looper, so they
 * happen in order on one thread. AdaptWifiStateListener filters repeated states so subclasses hear
 * only changes of connection or SSID.
 */
package com.youku.dlnadmc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youku.dlnadmc.api.MTDlnaApi;

import java.util.ArrayList;
import java.util.List;

class DlnaWifiStateObserver {

    static final String TAG = "DlnaWifiStateObserver";
    private static final int MSG_WIFI_STATE_CHANGE = 1;
    private Context mContext;
    private WifiManager mWifiManager;
    private static DlnaWifiStateObserver sInstance;
    private Handler mUiHandler;
    private List<WifiStateListener> mWifiStateListeners;
    private ConnectivityManager mConnectivityManager;
    /**
     * Returns true only for MSG_WIFI_STATE_CHANGE to mark it handled; false lets Handler fall back
     * to its own handleMessage, which by default does nothing.
     */
    private final Handler.Callback mStateCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case MSG_WIFI_STATE_CHANGE:
                    triggerCallBack(null);
                    return true;
            }
            return false;
        }
    };
    /**
     * Declared after mStateCallback so the field initializer sees a non-null callback. With no
     * Looper argument it binds to the looper of the thread that constructs the instance, which
     * must have one.
     */
    private final Handler mStateHandler = new Handler(mStateCallback);
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pending messages are never removed, so a burst of three broadcasts yields three
            // separate deliveries, each about 200 ms after its broadcast.
            Message msg = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(msg, 200);
        }
    };

    /**
     * Only the first call builds the instance; later calls, even with another Context, are ignored
     * until destroy() clears it.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DlnaWifiStateObserver(context);
        }
    }

    /**
     * Null before init and after destroy, so callers must check.
     */
    public static DlnaWifiStateObserver getInstance() {
        return sInstance;
    }

    public static void destroy() {
        // Unregisters the receiver and clears sInstance, so a later init() creates a new one.
        if (sInstance != null) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    private DlnaWifiStateObserver(Context context) {
        mUiHandler = new Handler(Looper.getMainLooper());
        // The same Context that registers the receiver is kept, because destroyInternal must
        // unregister through it.
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWifiStateReceiver, filter);
        MTLog.i(TAG, "init");
    }

    /**
     * 注册一个监听的同时还会发送一次反馈
     */
    public void registerWifiStateListener(final WifiStateListener wifiStateListener) {
        // The list is created lazily on the main thread and the contains check keeps one entry per
        // listener. The nested triggerCallBack posts again, so that listener gets its first state
        // after this runnable finishes.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkListeners();
                if (!mWifiStateListeners.contains(wifiStateListener)) {
                    mWifiStateListeners.add(wifiStateListener);
                }
                triggerCallBack(wifiStateListener);
            }
        });
    }

    /**
     * 向指定监听发送一次当前WiFi状态
     */
    public void requestState(final WifiStateListener listener) {
        // Delivers to this listener without registering it; passing null instead reaches every
        // registered listener, as a broadcast does.
        triggerCallBack(listener);
    }

    private void triggerCallBack(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean connected = isWifiConnected();
                WifiInfo wifiInfo = getWifiInfo();
                MTLog.i(TAG, "triggerCallBack connected:" + connected + " wifiInfo:" + wifiInfo);
                List<WifiStateListener> listeners = mWifiStateListeners;
                WifiState wifiState = new WifiState(connected, wifiInfo);
                // A non-null target gets the state alone; with null, nothing happens until at
                // least one listener has been registered and created the list.
                if (wifiStateListener != null) {
                    wifiStateListener.onWifiStateChange(wifiState);
                } else if (listeners != null) {
                    // Safe against a listener unregistering from inside its callback, because
                    // removal is posted and runs after this loop.
                    for (WifiStateListener listener : listeners) {
                        listener.onWifiStateChange(wifiState);
                    }
                }
            }
        });
    }

    public void unregisterWifiStateListener(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkListeners();
                // Removing a listener that was never added leaves the list unchanged.
                mWifiStateListeners.remove(wifiStateListener);
            }
        });
    }

    private void checkListeners() {
        if (mWifiStateListeners == null) {
            mWifiStateListeners = new ArrayList<WifiStateListener>();
        }
    }

    /**
     * wifi是否已连接，要求状态为CONNECTED
     */
    public boolean isWifiConnected() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mConnectivityManager == null) {
            MTLog.w(TAG, "isWifiConnected ConnectivityManager null");
            return false;
        }

        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI && activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                if (MTDlnaApi.isEnableDebug()) {
                    MTLog.i(TAG, "activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI " + activeNetInfo.getDetailedState());
                }
                return true;
            }
        }

        // Fallback for Wi-Fi being connected while a different network type is the active one.
        NetworkInfo wifiNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null && wifiNetInfo.isConnected() && wifiNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
            if (MTDlnaApi.isEnableDebug()) {
                MTLog.i(TAG, "networkInfo.isConnected()");
            }
            return true;
        }

        return false;
    }

    public boolean isWifiEnabled() {
        if (mWifiManager != null) {
            return mWifiManager.isWifiEnabled();
        }
        return false;
    }

    public WifiInfo getWifiInfo() {
        if (mWifiManager != null) {
            return mWifiManager.getConnectionInfo();
        }
        return null;
    }

    /**
     * 获取已连接WiFi的SSID，未连接时返回null
     */
    public String getConnectedSSID() {
        boolean isWifiConnected = isWifiConnected();
        if (!isWifiConnected) {
            return null;
        }
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // The SSID is normalized through Utils.formalizeWiFiSSID, while getConnectedBSSID
            // below returns the BSSID unchanged.
            return Utils.formalizeWiFiSSID(ssid);
        }
        return null;
    }

    public String getConnectedBSSID() {
        boolean isWifiConnected = isWifiConnected();
        if (!isWifiConnected) {
            return null;
        }
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            return wifiInfo.getBSSID();
        }
        return null;
    }

    private void destroyInternal() {
        MTLog.i(TAG, "destroyInternal");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; destroy() clears sInstance right after, so this runs once per instance.
        mContext.unregisterReceiver(mWifiStateReceiver);
    }

    public static class AdaptWifiStateListener implements WifiStateListener {

        private String lastSSID;
        /**
         * A Boolean, so null can mean no state seen yet and the first event always fires.
         */
        private Boolean lastConnect;

        @Override
        public void onWifiStateChange(WifiState wifiState) {
            boolean connected = wifiState.validConnected();
            String ssid = connected ? Utils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID()) : null;
            // Example: states (connected, "Home"), (connected, "Home"), (connected, "Office") call
            // onWifiChange twice, skipping the repeat; TextUtils.equals treats two nulls as equal.
            if (lastConnect == null || connected != lastConnect || !TextUtils.equals(ssid, lastSSID)) {
                lastConnect = connected;
                lastSSID = ssid;
                onWifiChange(lastConnect, lastSSID);
            }
        }

        /**
         * Forces the next onWifiStateChange to reach onWifiChange whatever the state is.
         */
        protected void clearLast() {
            lastConnect = null;
            lastSSID = null;
        }

        /**
         * Empty hook for subclasses; it runs on the main thread with ssid null whenever connect is
         * false.
         */
        public void onWifiChange(boolean connect, String ssid) {
        }

    }

    public static class WifiState {
        public boolean connected;
        public WifiInfo wifiInfo;

        public WifiState(boolean connected, WifiInfo wifiInfo) {
            this.connected = connected;
            this.wifiInfo = wifiInfo;
        }

        /**
         * Also requires wifiInfo, which lets AdaptWifiStateListener call getSSID without a null
         * check.
         */
        public boolean validConnected() {
            return connected && wifiInfo != null;
        }
    }

    interface WifiStateListener {
        void onWifiStateChange(WifiState wifiState);
    }
}
