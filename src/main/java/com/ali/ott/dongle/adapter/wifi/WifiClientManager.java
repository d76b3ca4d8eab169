/*
 * Wraps Android Wi-Fi so the app can find and join networks whose SSID contains a configured name
 * fragment, and can send Wi-Fi credentials to such a device over a socket. The constructor
 * registers a receiver that turns network-state and scan-result broadcasts into listener
 * callbacks. Scans are delivered as a filtered, SSID-sorted list, and a finished connection is
 * reported with its unquoted SSID and whether it matches the fragment. Joining is handed to the
 * auto-connect helper, while the credential exchange runs on a private handler thread. create()
 * switches off the hotspot, enables Wi-Fi and scans; destroy() unregisters the receiver, closes
 * the last socket and stops the thread.
 */
package com.ali.ott.dongle.adapter.wifi;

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
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ali.ott.dongle.R;
import com.ali.ott.dongle.bluetoothUtil.BluetoothLog;
import com.ali.ott.dongle.bluetoothUtil.BluetoothTools;
import com.ali.ott.dongle.socket.SocketClient;
import com.ali.ott.dongle.wifi.WifiAutoConnectManager;
import com.ali.ott.dongle.wifi.wifiOperation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class WifiClientManager implements IWifiClientManager {

    private final Context mContext;
    /**
     * Key passed by selectedDongleDivice for every matching network, read from resources once.
     */
    private String mDongleWifiKey;
    /**
     * Fragment an SSID must contain to count as a dongle; see isDongleDevice.
     */
    private String mDongleHead;
    private WifiManager wifiManager;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    /**
     * Holds the most recent socket so destroy can close it; each sendBtMessage task overwrites it.
     */
    private SocketClient client = null;
    private wifiOperation mwifiOperation;
    private WifiAutoConnectManager wac;
    private WifiClientListener mWifiClientConnectListener;
    /**
     * Runs on the main thread, so onWifiConnectSuccess and onWifiFoundDivice arrive there, unlike
     * onBTDataPrepared.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothLog.d("receive action:" +action);
            if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(info == null) {
                    BluetoothLog.i("WifiManager NetworkInfo info is null!");
                    return;
                }else if(info.isConnected()){
                    BluetoothLog.i("wifi connected");
                    WifiInfo wifiInfo = (WifiInfo) intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if(wifiInfo != null){
                        String SSID = exactSSIDFromWifiInfo(wifiInfo);

                        BluetoothLog.i("wifi connect dongle ap ok. now start socket client");

                        if(mWifiClientConnectListener != null) {
                            mWifiClientConnectListener.onWifiConnectSuccess(SSID, isDongleDevice(SSID), true);
                        }
                    }
                }else if(!info.isConnectedOrConnecting()){
                    BluetoothLog.i("wifi disconnected");
                }
            }else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)){
                BluetoothLog.i("wifi scan result is available");
                if (mWifiClientConnectListener != null) {
                    // The full scan list is read from WifiManager and reduced by sortList before
                    // delivery.
                    mWifiClientConnectListener.onWifiFoundDivice(sortList(wifiManager.getScanResults()));
                }
            }
        }
    };

    public WifiClientManager(Context context) {
        mContext = context;
        mDongleWifiKey = mContext.getString(R.string.dongle_ssid_key);
        mDongleHead = mContext.getString(R.string.device_name_head);

        //注册接受指定的动作Intent
        IntentFilter filter = new IntentFilter();
        //监听wifi连接状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //监听wifi列表变化（开启一个热点或者关闭一个热点）
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Registration stays in force until destroy() unregisters it, so every instance needs a
        // matching destroy().
        mContext.registerReceiver(broadcastReceiver, filter);

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the constructor stops here, leaving the operation helper,
        // auto-connect manager and handler thread unset.
        if( wifiManager == null ){
            return;
        }

        mwifiOperation = new wifiOperation(context, wifiManager);
        wac = new WifiAutoConnectManager(context, wifiManager);
        // This handler only logs messages from the auto-connect manager and uses the constructing
        // thread's looper.
        wac.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String string = (String) msg.obj;
                BluetoothLog.d("info");
                return true;
            }
        });
        // Background thread for sendBtMessage's blocking socket work; posted tasks run one at a
        // time in posting order.
        mThread = new HandlerThread("handler-thread");
        mThread.start();
        mThreadHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void setClientConnectListener(WifiClientListener listener) {
        mWifiClientConnectListener = listener;
    }

    /**
     * A TreeMap keyed by SSID keeps only matching networks, in ascending string order, and a later
     * result with the same SSID replaces an earlier one. With fragment "D", input [Dz, home, Da,
     * Dz'] yields [Da, Dz'].
     */
    private List<ScanResult> sortList(List<ScanResult> list) {
        TreeMap<String, ScanResult> map = new TreeMap<String, ScanResult>();
        for(ScanResult s : list) {
            if(isDongleDevice(s.SSID)){
                map.put(s.SSID, s);
            }
        }
        return new ArrayList<ScanResult>(map.values());
    }


    @Override
    public void startWifiSetting() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void startScanDevice() {
        wifiManager.startScan();
    }

    @Override
    public boolean isWifiStateEnable() {
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public boolean isWifiConnectedOrConnecting() {
        ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean isDongleDevice(String SSID) {
        // Null or empty SSIDs never match, and the fragment may appear anywhere in the SSID, not
        // only at its start.
        return !TextUtils.isEmpty(SSID) && SSID.contains(mDongleHead);
    }

    @Override
    public boolean isBlueToothConnect() {
        return false;
    }

    @Override
    public void selectedDongleDivice(String mSSID) {
        wac.connect(mSSID, mDongleWifiKey);
    }

    @Override
    public void selectedDivice(String mSSID, String mWifiKey) {
        wac.connect(mSSID, mWifiKey);
    }

    @Override
    public void sendBtMessage(final String SSID, final String wifiKey) {
        // Socket I/O is posted to the handler thread because it blocks and Android forbids network
        // access on the main thread.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                InetAddress address = null;
                try {
                    address = InetAddress.getByName("192.168.43.1");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                BluetoothLog.d("Start a client.");
                try {
                    // If the socket cannot be created, the task ends without any listener
                    // callback.
                    client = new SocketClient(address, 5556);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                BluetoothLog.d("send the wifi SSID and key to the server...");
                // Fields are joined with no separator: SSID "Home" and key "pw" give
                // "SSID:Homewifikey:pw".
                String wifimsg = "SSID:" + SSID + "wifikey:" + wifiKey;
                client.println(wifimsg);
                // Listen for a reply
                BluetoothLog.d("Got the following message from the server:");
                // Blocks the handler thread until the server sends a line.
                String reply = client.readLine();
                BluetoothLog.d(reply);

                // Success only when the reply exactly equals the receive_ok string; a null reply
                // gives false.
                boolean success = mContext.getString(R.string.receive_ok).equals(reply);

                client.close();

                if (mWifiClientConnectListener != null) {
                    // Called on the handler thread, so a listener that touches UI must switch
                    // threads itself.
                    mWifiClientConnectListener.onBTDataPrepared(reply, success, false);
                }

            }
        });
    }

    @Override
    public boolean isBlueToothEnable() {
        return BluetoothTools.isEnable();
    }

    @Override
    public void destroy() {
        // unregisterReceiver throws if the receiver is already unregistered, so destroy is meant
        // to run once.
        mContext.unregisterReceiver(broadcastReceiver);

        if (client != null) {
            client.close();
        }

        if (mThread != null) {
            // quit() discards queued tasks that have not started yet.
            mThread.quit();
        }
    }

    @Override
    public void create() {
        // 1、关闭热点，打开wifi
        if (mwifiOperation.isWifiApEnabled()) {
            // Wi-Fi is set off while the hotspot is on, and the next check then turns it back on.
            wifiManager.setWifiEnabled(false);
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // 2、 startScan
        BluetoothLog.d("start scan");
        // Results come back asynchronously through the receiver's scan branch.
        wifiManager.startScan();
    }

    @Override
    public void stopScanDevice() {
    }


    public static String exactSSIDFromWifiInfo(WifiInfo info) {
        String SSID = info.getSSID();
        // Quotes are stripped only when both ends have one, e.g. "\"Home\"" becomes Home; below
        // API 17 the SSID is returned unchanged.
        if (BluetoothTools.getAndroidOSVersion() >= 17) {  // RAW SSID IS WRAPPED IN QUOTES ON API 17 and later.
            if (SSID != null && SSID.length() >= 2 && SSID.startsWith("\"") && SSID.endsWith("\"")) {
                return SSID.substring(1, SSID.length()-1);
            }
        }

        return SSID;
    }

    @Override
    public String getSSID() {
        // Reports the current connection's SSID without surrounding quotes.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return exactSSIDFromWifiInfo(wifiInfo);
    }

    @Override
    public boolean isWifApOpen() {
        // Reports whether station Wi-Fi is enabled, by way of WifiManager.isWifiEnabled.
        return wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isWifiConnect() {
        return mwifiOperation.isWifiConnect();
    }
}
