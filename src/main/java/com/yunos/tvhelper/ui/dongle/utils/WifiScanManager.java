/*
 * Shared singleton that tracks Wi-Fi connection state and fans scan results out to registered
 * listeners. A broadcast receiver feeds network changes into handler, which updates connected
 * after a 100 ms debounce. Scan-result broadcasts are forwarded to every listener and followed by
 * another scan two seconds later, so scanning keeps cycling while enabled. Registering a listener
 * turns scanning on, delivers the cached results at once and starts a polling runnable every three
 * seconds as a fallback until a real broadcast arrives. Listener callbacks always run on the main
 * thread via mUiHandler; destroy unregisters the receiver and clears queued work.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiSecurityUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiScanManager {
    static final String TAG = "WifiScanManager";
    private WifiManager mWifiManager;
    private Context mContext;
    /**
     * One of the STATE_SCAN_ values, set by hasScanResultPermission and raised to SUCCEED when a
     * broadcast brings non-empty results.
     */
    private int mScanState;
    private static final int STATE_SCAN_INIT = 0;
    private static final int STATE_SCAN_NO_CALLBACK = 1;
    private static final int STATE_SCAN_NO_PERMISSION = 2;
    private static final int STATE_SCAN_SUCCEED = 3;
    private static final int MSG_WIFI_STATE_CHANGE = 1;
    private static final int MSG_WIFI_SCAN_RESULT = 2;
    private static final int MSG_START_WIFI_SCAN = 3;
    /**
     * Wi-Fi connection state as of the last debounced state change.
     */
    private boolean connected;
    private List<WifiScanListener> mWifiScanListeners;
    private static WifiScanManager sInstance;
    /**
     * Gates scan-broadcast forwarding and the polling runnable; cleared by stopScan, by the last
     * listener leaving, or by destroy.
     */
    private boolean isWifiScanEnable;

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that first calls
     * getInstance, which therefore needs one.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE:
                    notifyWiFiStateChange();
                    return true;

                case MSG_WIFI_SCAN_RESULT:
                    Object result = msg.obj;
                    onWiFiScanResult((List<ScanResult>) result);
                    return true;
                case MSG_START_WIFI_SCAN:
                    // This rescan does not check isWifiScanEnable; with it off the next result
                    // broadcast stops at that flag and the cycle ends.
                    mWifiManager.startScan();
                    return true;
            }
            return false;
        }
    });

    public static WifiScanManager getInstance (Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton holds no activity.
            sInstance = new WifiScanManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    private WifiScanManager(Context context){
        mContext = context;
        mWifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiStateReceiver, filter);
        // Queues an initial state read so connected is set before any broadcast.
        handler.sendEmptyMessage(MSG_WIFI_STATE_CHANGE);
        Log.i(TAG, "init");
    }

    /**
     * Treats a non-empty cached result list as proof that results are readable: when connected it
     * starts a scan, marks NO_CALLBACK, then SUCCEED if getScanResults already has entries. When
     * disconnected it resets to INIT and returns false.
     */
    public boolean hasScanResultPermission() {
        if (connected) {
            startScan();
            mScanState = STATE_SCAN_NO_CALLBACK;
            List<ScanResult> list = mWifiManager.getScanResults();
            if (!list.isEmpty()) {
                mScanState = STATE_SCAN_SUCCEED;
            }
        } else {
            mScanState = STATE_SCAN_INIT;
        }
        return mScanState == STATE_SCAN_SUCCEED;
    }

    public void startScan(){
        isWifiScanEnable = true;
        mWifiManager.startScan();
    }

    public void stopScan(){
        isWifiScanEnable = false;
    }

    /**
     * Counts polling runs since the last registration, which resets it to 0.
     */
    private int manualScanIndex;
    /**
     * Polls the cached results every 3 s. It gives up once manualScanIndex passes 5 or once
     * isWifiScanEnable is cleared. If no listeners remain it turns scanning off.
     */
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Incrementing before the test gives polls at 3, 6, 9, 12 and 15 s; the sixth run sees
            // 6 and stops.
            manualScanIndex++;
            if (manualScanIndex > 5 || !isWifiScanEnable) return;
            if (mWifiScanListeners == null || mWifiScanListeners.isEmpty()) {
                isWifiScanEnable = false;
                return;
            }
            triggerCallBack(mWifiManager.getScanResults(), null);
            mUiHandler.postDelayed(this, 3000);
            Log.i(TAG, "triggerCallBack from runnable " + manualScanIndex);
        }
    };

    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public void registerWifiScanListener(WifiScanListener listener){
        checkListeners();
        startScan();
        // A duplicate is not added twice but still receives the immediate callback below.
        if (!mWifiScanListeners.contains(listener)) {
            mWifiScanListeners.add(listener);
        }
        // Only the new listener gets this cached list, which may be stale or empty.
        triggerCallBack(mWifiManager.getScanResults(), listener);
        mUiHandler.postDelayed(mScanRunnable, 3000);
        manualScanIndex = 0;
    }

    /**
     * Posts delivery to the main thread: a non-null listener receives the list alone, null means
     * every registered listener gets it.
     */
    private void triggerCallBack(final List<ScanResult> results, final WifiScanListener wifiScanListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiScanListener != null) wifiScanListener.onScanResult(results);
                else if (mWifiScanListeners != null) {
                    for (WifiScanListener listener : mWifiScanListeners) {
                        listener.onScanResult(results);
                    }
                }
            }
        });
    }

    public void unregisterWifiStateListener(WifiScanListener listener){
        checkListeners();
        // Removing an unknown listener changes nothing; removing the last one switches off
        // forwarding and polling.
        mWifiScanListeners.remove(listener);
        if (mWifiScanListeners.isEmpty()) isWifiScanEnable = false;
    }

    private void checkListeners(){
        if (mWifiScanListeners==null){
            mWifiScanListeners = new ArrayList<>();
        }
    }

    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) ||
                    ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handler.removeMessages(MSG_WIFI_STATE_CHANGE);
                // A burst of state and connectivity broadcasts collapses into one
                // notifyWiFiStateChange 100 ms after the last.
                handler.sendEmptyMessageDelayed(MSG_WIFI_STATE_CHANGE, 100);
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Any real result cancels the polling fallback, even while scanning is disabled.
                mUiHandler.removeCallbacks(mScanRunnable);
                if (!isWifiScanEnable) return;
                Log.i(TAG, "triggerCallBack from BroadcastReceiver");
                List<ScanResult> result = mWifiManager.getScanResults();
                if (!result.isEmpty()) mScanState = STATE_SCAN_SUCCEED;
                if (mWifiScanListeners == null || mWifiScanListeners.isEmpty()) {
                    // With no listeners scanning is switched off, yet this batch is still queued
                    // and a rescan still scheduled.
                    isWifiScanEnable = false;
                }
                // Only the newest pending batch is kept.
                handler.removeMessages(MSG_WIFI_SCAN_RESULT);
                Message msg = Message.obtain(handler, MSG_WIFI_SCAN_RESULT, result);
                handler.sendMessage(msg);
                handler.sendEmptyMessageDelayed(MSG_START_WIFI_SCAN, 2000);
            }
        }
    };

    private void notifyWiFiStateChange() {
        boolean connected = false;
        ConnectivityManager connManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Connected only when ConnectivityManager reports the Wi-Fi network connected; otherwise
        // the state is set to disconnected.
        if (network != null && network.isConnected()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            onWiFiConnected(DevicesUtils.formalizeWiFiSSID(wifiInfo.getSSID()),
                    WifiSecurityUtil.getCurrentNetworkSecurity(mWifiManager, wifiInfo));
            connected = true;
        }
        if (!connected) {
            onWiFiDisconnected();
        }
    }

    private void onWiFiConnected(String ssid, int security) {
        Log.i(TAG, "onWiFiConnected:" + ssid);
        connected = true;
    }

    private void onWiFiDisconnected() {
        Log.i(TAG, "onWiFiDisconnected");
        connected = false;
    }

    private void onWiFiScanResult(final List<ScanResult> results){
        Log.i(TAG, "onWiFiScanResult:" + (results == null ? "null" : results.size()));
        triggerCallBack(results, null);
    }

    public void destroyInternal(){
        // After this the instance gets no broadcasts; destroy also clears sInstance so the next
        // getInstance builds and registers a fresh one.
        mContext.unregisterReceiver(wifiStateReceiver);
        handler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
        isWifiScanEnable = false;
    }

    public interface WifiScanListener {
        void onScanResult(List<ScanResult> list);
    }
}
