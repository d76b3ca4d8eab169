/*
 * Tracks Wi-Fi connectivity and delivers WifiState snapshots to listeners on the main thread. A
 * single shared instance listens for connectivity and network-state broadcasts. Each broadcast
 * restarts a 200 ms delayed message on mStateHandler, and when that message fires,
 * triggerCallBack(null) fans a snapshot out to all listeners. Listener changes and deliveries are
 * posted to mUiHandler, so the list is only read and written on the main looper. isWifiConnected
 * falls back on Wi-Fi's own network info and supplicant state, and getWifiState gives callers a
 * synchronous snapshot outside the listener path.
 */
package com.taobao.motou.probe.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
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
     * Placeholder SSID. triggerCallBack compares it against the formalized SSID, and
     * isWifiConnected compares it against the raw SSID.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final int MSG_WIFI_STATE_CHANGE = 1;
    private static WifiStateManager sInstance;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private List<WifiStateListener> mWifiStateListeners;

    /**
     * No Looper is passed, so this binds to the thread that first calls getInstance; Android's
     * Handler constructor throws if that thread has no looper.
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
     * Unsynchronized lazy singleton; only the application context is kept in the static field.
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
     * Instance field initializers have already run here, so mWifiStateReceiver is non-null when
     * registered.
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
     * Registering the same listener twice leaves one list entry. Each call still posts a snapshot
     * addressed only to this listener.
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
     * A non-null listener gets the snapshot alone; null means every registered listener. mRetried
     * lives on this Runnable instance, which reposts itself, so the 500 ms wait happens at most
     * once per trigger.
     */
    private void triggerCallBack(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            private boolean mRetried;

            @Override
            public void run() {
                boolean connected = isWifiConnected();
                WifiInfo wifiInfo = getWifiInfo();
                // While connected, the SSID can briefly read as the placeholder. This re-checks
                // once after 500 ms, then reports whatever state it reads.
                if(!mRetried && connected && wifiInfo != null && UNKNOWN_SSID.equals(DevicesUtils.formalizeWiFiSSID(wifiInfo.getSSID()))){
                    Log.i(TAG, "find <unknown ssid> delay 500s");
                    mRetried = true;
                    mUiHandler.postDelayed(this, 500);
                }else {

                    Log.i(TAG, "triggerCallBack connected:" + connected + " wifiInfo:" + wifiInfo);
                    List<WifiStateListener> wifiStateListeners = mWifiStateListeners;
                    // The security value is fixed at -1.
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
     * Posting defers the removal to a later main-looper turn. An unregister made during the
     * delivery loop at 325 therefore never changes the list mid-iteration.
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
     * The fast path accepts a Wi-Fi active network. The ConnectivityManager is looked up once and
     * cached.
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
        // Reached when the active network is missing or not Wi-Fi. It first checks Wi-Fi's own
        // NetworkInfo, then WifiInfo. Example: active network cellular, Wi-Fi NetworkInfo not
        // connected, SSID "\"Home\"" with supplicant COMPLETED gives true. An empty SSID, or the
        // raw placeholder, gives false.
        boolean connect;
        NetworkInfo wifiInfos = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfos != null && wifiInfos.isConnected()) {
            connect = true;
        } else {
            final WifiInfo wifiInfo = getWifiInfo();
            connect = (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())
                    && !UNKNOWN_SSID.equals(wifiInfo.getSSID()) && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED);
        }
        return connect;
    }

    public WifiInfo getWifiInfo(){
        return mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
    }

    /**
     * Runs on the caller's thread with no retry or debounce, so right after connecting it can
     * report the placeholder SSID that triggerCallBack would wait out.
     */
    public WifiState getWifiState(){
        WifiState wifiState = new WifiState(isWifiConnected(), getWifiInfo(), -1);
        return wifiState;
    }

    /**
     * Null unless isWifiConnected passes and WifiInfo exists. Because of the fallback, this can
     * return an SSID even when Wi-Fi is not the active network.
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
         * True only with both the flag and a WifiInfo, which AdaptWifiStateListener needs before
         * reading the SSID.
         */
        public boolean validConnected(){
            return this.connected && null != this.wifiInfo;
        }
    }

    public interface WifiStateListener {
        public void onWifiStateChange(WifiState wifiState);
    }

    /**
     * Forwards only changes in the (connected, SSID) pair. A null lastConnect makes the first
     * snapshot always pass. Example: (true,"A") fires, a second (true,"A") is skipped, and
     * (false,null) fires.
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
         * No-op; subclasses override it to receive changes.
         */
        public void onWifiChange(boolean connect, String ssid){

        }
    }

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action:" + action);
            // Each broadcast cancels the queued message and schedules a new one 200 ms out.
            // Broadcasts at 0 and 120 ms yield one callback at 320 ms.
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message message = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(message, 200);
        }
    };
    /**
     * Undoes the constructor's registerReceiver; only destroy calls it.
     */
    private void destroyInternal() {
        mContext.unregisterReceiver(mWifiStateReceiver);
    }

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
}
