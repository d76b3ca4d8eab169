/*
 * Tracks whether the device is on Wi-Fi and pushes WifiState snapshots to listeners on the main
 * thread. One shared instance registers a receiver for connectivity and network-state broadcasts.
 * Each broadcast restarts a 200 ms timer on mStateHandler, and when it fires,
 * triggerCallBack(null) sends one snapshot to every listener. Adding listeners, removing them and
 * delivering snapshots all run as posts on mUiHandler, so the listener list is only touched from
 * the main looper. destroy unregisters the receiver and drops the instance, so the next
 * getInstance builds and registers a fresh one.
 */
package com.taobao.motou.localdev.biz;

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
import android.util.Log;

import com.taobao.motou.DevicesUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiStateManager {
    static final String TAG = "WifiStateManager";
    /**
     * Placeholder SSID text; triggerCallBack compares the formalized SSID against it to decide
     * whether to wait and re-read.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final int MSG_WIFI_STATE_CHANGE = 1;
    private static WifiStateManager sInstance;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private List<WifiStateListener> mWifiStateListeners;

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that first calls
     * getInstance; Android's Handler constructor throws if that thread has none.
     */
    protected final Handler mStateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE:
                    triggerCallBack(null);
                    handled = true;
                    break;
            }
            return handled;
        }
    });

    /**
     * Lazy singleton with no locking; the static field keeps the application context rather than
     * the caller's context.
     */
    public static WifiStateManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new WifiStateManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void destroy() {
        if (null != sInstance) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    private Context mContext;

    /**
     * Field initializers, including mWifiStateReceiver and both handlers, run before this body, so
     * the receiver is already built when it is registered.
     */
    private WifiStateManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(mWifiStateReceiver, filter);
    }

    /**
     * contains() keeps a listener from being listed twice. Each call still sends an immediate
     * snapshot, and that first snapshot goes only to this listener.
     */
    public void registerWifiStateListener(final WifiStateListener wifiStateListener) {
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
     * A null listener means the snapshot goes to every registered listener; a non-null one
     * receives it alone. On retry the Runnable reposts itself, so mRetried survives into the
     * second run of the same instance.
     */
    private void triggerCallBack(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            private boolean mRetried;

            @Override
            public void run() {
                boolean connected = isWifiConnected();
                WifiInfo wifiInfo = getWifiInfo();
                // Right after connecting, the SSID can still read as the placeholder. This retries
                // once after 500 ms while wifi is active, then reports whatever state it reads.
                if(!mRetried && connected && wifiInfo != null && UNKNOWN_SSID.equals(DevicesUtils.formalizeWiFiSSID(wifiInfo.getSSID()))){
                    Log.i(TAG, "find \""+UNKNOWN_SSID+"\" delay 500s");
                    mRetried = true;
                    mUiHandler.postDelayed(this, 500);
                }else {

                    Log.i(TAG, "triggerCallBack connected:" + connected + " wifiInfo:" + wifiInfo);
                    List<WifiStateListener> wifiStateListeners = mWifiStateListeners;
                    // security is always -1 here.
                    WifiState currentWifiState = new WifiState(connected, wifiInfo, -1);
                    if (null != wifiStateListener) {
                        wifiStateListener.onWifiStateChange(currentWifiState);
                    } else if (null != wifiStateListeners) {
                        for (WifiStateListener itemStateListener : wifiStateListeners) {
                            itemStateListener.onWifiStateChange(currentWifiState);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removal is posted rather than done in place. A listener that unregisters inside
     * onWifiStateChange therefore cannot change the list while the loop at 107 is iterating over
     * it.
     */
    public void unregisterWifiStateListener(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkListeners();
                mWifiStateListeners.remove(wifiStateListener);
            }
        });
    }

    private void checkListeners() {
        if (null == mWifiStateListeners) {
            mWifiStateListeners = new ArrayList<>();
        }
    }

    /**
     * ConnectivityManager is fetched once and cached. The result is true only when the active
     * network's type is Wi-Fi; with no active network, or another type active, it returns false.
     */
    public boolean isWifiConnected() {
        if (null == mConnectivityManager) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (null != mConnectivityManager) {
            NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (null != networkInfo && ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
                return true;
            }
        }
        return false;
    }

    public WifiInfo getWifiInfo(){
        return mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
    }

    /**
     * Returns null when not on Wi-Fi or when no WifiInfo is available; otherwise returns the
     * formalized SSID, which can still equal UNKNOWN_SSID.
     */
    public String getConnectedSSID(){
        String ssid = null;
        if (isWifiConnected()) {
            WifiInfo connectionInfo = getWifiInfo();
            if (null != connectionInfo) {
                ssid = DevicesUtils.formalizeWiFiSSID(connectionInfo.getSSID());
            }
        }
        return ssid;
    }

    public static class WifiState {
        public boolean connected;
        public WifiInfo wifiInfo;
        public int security;


        public WifiState(boolean connected, WifiInfo wifiInfo, int security) {
            this.connected = connected;
            this.wifiInfo = wifiInfo;
            this.security = security;
        }

        /**
         * Needs both the flag and a WifiInfo, since callers read the SSID from wifiInfo.
         */
        public boolean validConnected(){
            return this.connected && null != this.wifiInfo;
        }
    }

    public interface WifiStateListener {
        public void onWifiStateChange(WifiState wifiState);
    }

    /**
     * Reduces snapshots to (connected, SSID) pairs and forwards only changes. lastConnect starts
     * null, so the first snapshot is always forwarded. Example: (true,"A"), then (true,"A") is
     * dropped, then (true,"B") fires. Two disconnected snapshots in a row both carry a null SSID,
     * so the second is dropped.
     */
    public static class AdaptWifiStateListener implements WifiStateListener{
        private String lastSSID;
        private Boolean lastConnect;

        @Override
        public void onWifiStateChange(WifiState wifiState) {
            boolean connect = wifiState.validConnected();
            String ssid = connect ? DevicesUtils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID()) : null;
            if(null == lastConnect || connect != lastConnect || (!TextUtils.equals(ssid, lastSSID))){
                lastConnect = connect;
                lastSSID = ssid;
                onWifiChange(lastConnect, lastSSID);
            }
        }

        /**
         * Empty hook for subclasses to override.
         */
        public void onWifiChange(boolean connect, String ssid){

        }
    }

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action:" + action);
            // Debounce: removing the pending message before queuing a new one collapses a burst
            // into a single callback. Broadcasts at 0, 100 and 150 ms produce one triggerCallBack
            // at 350 ms.
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message message = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(message, 200);
        }
    };
    /**
     * Counterpart of the registerReceiver call in the constructor; reached only through destroy.
     */
    private void destroyInternal() {
        mContext.unregisterReceiver(mWifiStateReceiver);
    }

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
}
