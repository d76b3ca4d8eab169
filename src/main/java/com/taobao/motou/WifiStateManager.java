/*
 * Tracks the device's Wi-Fi connection and pushes a WifiState snapshot to registered listeners on
 * the main thread. A lazily created singleton registers two broadcast receivers, one for
 * connectivity and Wi-Fi network-state changes and one for location provider changes. Each
 * receiver coalesces bursts into one message delayed 200 ms on mStateHandler, which calls
 * triggerCallBack(null) to notify every listener. triggerCallBack reads the connection, retries up
 * to five times at 100 ms while the SSID still reads as unknown, then attaches a security value.
 * Registering, removing and notifying listeners all run as posts on the main-looper handler, and
 * destroy unregisters the receivers and drops the singleton.
 */
package com.taobao.motou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WifiStateManager {
    static final String TAG = "WifiStateManager";
    /**
     * Compared against the formalized SSID; a match while connected makes triggerCallBack hold
     * back its notification, and isWifiSSIDUnKnown reports it.
     */
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final int MSG_WIFI_STATE_CHANGE = 1;
    /**
     * Not synchronized: getInstance is a plain check-then-create, so it relies on being called
     * from one thread.
     */
    private static WifiStateManager sInstance;
    private ConnectivityManager mConnectivityManager;
    private Context mContext;
    private WifiManager mWifiManager;
    private LocationManager mLocationManager;
    private List<WifiStateListener> mWifiStateListeners;
    /**
     * Shared by every pending triggerCallBack runnable; each new triggerCallBack call resets it to
     * 0, even while an earlier one is still retrying.
     */
    private int readSSIDRetryTime;

    public static WifiStateManager getInstance(Context context) {
        if (sInstance == null) {
            // Holding the application context keeps the singleton from pinning an activity, and
            // both receivers are registered on it.
            sInstance = new WifiStateManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Unregisters both receivers and clears sInstance, so a later getInstance builds a new one.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    //
    // wifi state changed.
    //
    protected final Handler mStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean ret = true;
            switch (message.what) {
                case MSG_WIFI_STATE_CHANGE:
                    // A null listener means broadcast the snapshot to all registered listeners
                    // rather than to one.
                    triggerCallBack(null);
                    break;

                default:
                    ret = false;
                    break;
            }

            return ret;
        }
    });

    private WifiStateManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Field initializers run before this constructor body, so mWifiStateReceiver, mGpsMonitor
        // and mUiHandler already exist here; destroyInternal must unregister both receivers
        // registered below.
        context.registerReceiver(mWifiStateReceiver, filter);

        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(mGpsMonitor, intentFilter);

        Log.i(TAG, "init");
    }

    /**
     * Work is posted to the main looper so the list is only touched there; a listener already
     * present is not added twice but still receives an immediate snapshot of the current state.
     */
    public void registerWifiStateListener(final WifiStateListener listener) {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                checkListeners();
                if (!mWifiStateListeners.contains(listener)) {
                    mWifiStateListeners.add(listener);
                }
                triggerCallBack(listener);
            }
        });
    }

    /**
     * With a non-null listener only that listener is called; with null every listener in
     * mWifiStateListeners is called, and none if the list was never created.
     */
    private void triggerCallBack(final WifiStateListener listener) {
        readSSIDRetryTime = 0;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean connected = isWifiConnected();
                WifiInfo wifiInfo = getWifiInfo();
                // While the SSID still reads as unknown, retry a few times before notifying
                if (connected && wifiInfo != null && UNKNOWN_SSID.equals(DevicesUtils.formalizeWiFiSSID(wifiInfo.getSSID()))
                        && readSSIDRetryTime < 5) {
                    Log.i(TAG, "find \"<unknown ssid>\" delay 100ms");
                    readSSIDRetryTime++;
                    // Reposting this same runnable re-reads the state; after five retries (counter
                    // 0 to 4, about 500 ms) the sixth run notifies even if the SSID is still
                    // unknown.
                    mUiHandler.postDelayed(this, 100);
                    return;
                }
                Log.i(TAG, "triggerCallBack connected:" + connected + " wifiInfo:"
                        + wifiInfo);
                // Stays -1 when Wi-Fi is not connected or no WifiInfo is available.
                int security = -1;
                if (connected && wifiInfo != null) {
                    security = WifiSecurityUtil.getCurrentNetworkSecurity(mWifiManager,
                            wifiInfo);
                }
                // Iterating the live list is fine because register and unregister only post
                // changes, which run after this loop finishes.
                List<WifiStateListener> currentListeners = mWifiStateListeners;
                WifiState wifiState = new WifiState(connected, wifiInfo, security);
                if (null != listener) {
                    listener.onWifiStateChange(wifiState);
                } else if (null != currentListeners) {
                    for (WifiStateListener lis : currentListeners) {
                        lis.onWifiStateChange(wifiState);
                    }
                }
            }
        });
    }

    /**
     * Removal is posted, so a broadcast runnable already queued ahead of it still reaches this
     * listener.
     */
    public void unregisterWifiStateListener(final WifiStateListener listener) {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                checkListeners();
                mWifiStateListeners.remove(listener);
            }
        });
    }

    /**
     * The list is created on first register or unregister; until then broadcasts see null and
     * skip.
     */
    private void checkListeners() {
        if (null == mWifiStateListeners) {
            mWifiStateListeners = new ArrayList<WifiStateManager.WifiStateListener>();
        }
    }

    /**
     * getConnectedSSID returns null when disconnected, so this is true only for a connected
     * network whose SSID formalizes to the unknown marker.
     */
    public boolean isWifiSSIDUnKnown() {
        return UNKNOWN_SSID.equals(getConnectedSSID());
    }

    /**
     * Checks the active network first, then falls back to the Wi-Fi NetworkInfo, so Wi-Fi counts
     * as connected even when another network is the active one.
     */
    public boolean isWifiConnected() {
        boolean connected = false;
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mConnectivityManager != null) {
            NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null
                    && netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected()) {
                connected = true;
                Log.i(TAG, "activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI");
            } else {
                NetworkInfo info = mConnectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && info.isConnected()) {
                    connected = true;
                    Log.i(TAG, "getNetworkInfo.isConnected() true");
                }
            }
        } else {
            Log.w(TAG, "isWifiConnected ConnectivityManager null");
        }
        return connected;
    }

    public boolean isWifiEnabled() {
        boolean b = false;
        if (mWifiManager != null) {
            b = mWifiManager.isWifiEnabled();
        }
        return b;
    }

    public WifiInfo getWifiInfo() {
        WifiInfo info = null;
        if (mWifiManager != null) {
            info = mWifiManager.getConnectionInfo();
        }
        return info;
    }

    /**
     * Returns null when Wi-Fi is not connected or no WifiInfo is available; otherwise the
     * formalized SSID.
     */
    public String getConnectedSSID() {
        boolean connected = isWifiConnected();
        if (!connected) {
            return null;
        }
        String ssid = null;
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            ssid = DevicesUtils.formalizeWiFiSSID(wifiInfo.getSSID());
        }
        return ssid;
    }

    public void openWifi() {
        if (null != mWifiManager) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns 0 without a WifiManager, unlike the -1 used in triggerCallBack, and does not check
     * whether Wi-Fi is connected.
     */
    public int getWifiSecurity() {
        int security = 0;
        if (mWifiManager != null) {
            WifiInfo info = getWifiInfo();
            security = WifiSecurityUtil.getCurrentNetworkSecurity(mWifiManager, info);
        }
        return security;
    }

    /**
     * Same guards as getConnectedSSID, but the BSSID is returned as the framework gives it.
     */
    public String getConnectedBSSID() {
        boolean connected = isWifiConnected();
        if (!connected) {
            return null;
        }
        String bssid = null;
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            bssid = wifiInfo.getBSSID();
        }
        return bssid;
    }

    private void destroyInternal() {
        Log.i(TAG, "destroyInternal");
        mContext.unregisterReceiver(mWifiStateReceiver);
        mContext.unregisterReceiver(mGpsMonitor);
    }

    /**
     * Invokes ConnectivityManager's hidden getMobileDataEnabled by reflection; any failure, such
     * as the method missing, is printed and yields false.
     */
    public boolean isMobileEnableReflex() {
        boolean stmobileDataEnabled = false;
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            stmobileDataEnabled = (Boolean) method.invoke(mConnectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stmobileDataEnabled;
    }

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "receive action:" + intent.getAction());
            // Removing the pending message before sending debounces: a burst of broadcasts yields
            // a single refresh 200 ms after the last one.
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message message = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(message, 200);
        }
    };

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread called.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver mGpsMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The provider states are only logged; any provider change triggers the same debounced
            // Wi-Fi refresh.
            boolean gpsProviderEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProviderEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.i(TAG, "mGpsMonitor gpsProviderEnable:" + gpsProviderEnable + " networkProviderEnable:" + networkProviderEnable);
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message message = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(message, 200);
        }
    };

    public static class WifiState {
        public boolean connected;
        public WifiInfo wifiInfo;
        public int security;

        public WifiState(boolean conned, WifiInfo info, int security) {
            connected = conned;
            wifiInfo = info;
            this.security = security;
        }

        public boolean validConnected() {
            return connected && wifiInfo != null;
        }
    }

    public interface WifiStateListener {
        void onWifiStateChange(WifiState state);
    }

    /**
     * Turns raw snapshots into change events, calling onWifiChange only when the connected flag or
     * SSID differs from the last report.
     */
    public static class AdaptWifiStateListener implements WifiStateListener {

        private Boolean lastConnect;
        private String lastSSID;

        @Override
        public void onWifiStateChange(WifiState state) {
            String ssid = null;
            final boolean conned = state.validConnected();
            if (conned) {
                ssid = DevicesUtils.formalizeWiFiSSID(state.wifiInfo.getSSID());
            }
            // The first callback always passes because lastConnect is null; e.g. connected "Home",
            // then connected "Home" again gives no call, then a disconnect calls
            // onWifiChange(false, null).
            if (lastConnect == null || conned != lastConnect || !TextUtils.equals(ssid, lastSSID)) {
                lastConnect = conned;
                lastSSID = ssid;
                onWifiChange(lastConnect, lastSSID);
            }
        }

        /**
         * Empty hook for subclasses to receive the filtered changes.
         */
        public void onWifiChange(boolean connected, String ssid) {

        }

        /**
         * Forgets the last report so the next snapshot is delivered even if unchanged.
         */
        protected void clearLast() {
            lastSSID = null;
            lastConnect = null;
        }
    }

    /**
     * Unlike getConnectedSSID this skips the connection check, returning whatever SSID the current
     * WifiInfo holds.
     */
    public String getWifiSSid() {
        WifiInfo info = getWifiInfo();
        String ssid = null;
        if (info != null) {
            ssid = DevicesUtils.formalizeWiFiSSID(info.getSSID());
        }
        return ssid;
    }
}
