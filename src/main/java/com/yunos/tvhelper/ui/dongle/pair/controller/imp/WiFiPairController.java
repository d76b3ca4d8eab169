/*
 * Pairs a dongle with a Wi-Fi network. The phone joins the dongle's own access point, sends the
 * target network's SSID, password, security type and options as one JSON line over a socket, and
 * parses the dongle's reply. It then moves back to the target network and reports the outcome
 * through the pair callback. A step field (prepare, connecting, connected, real pair, end) decides
 * which timeout runnables and Wi-Fi events still act. Timeouts and callbacks run on a main-looper
 * handler; socket work runs on a lazily created background handler thread. Callers set the target
 * network and device, call startPair, and later call destroy.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ali.ott.dongle.wifi.wifiOperation;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;
import com.yunos.tvhelper.ui.dongle.utils.RetrySocketClient;
import com.yunos.tvhelper.ui.dongle.utils.StringUtil;
import com.yunos.tvhelper.ui.dongle.utils.WifiAutoConnectManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Implements the pairing interface and also listens for Wi-Fi state. The listener side only moves
 * the flow from connecting to connected.
 */
public class WiFiPairController implements IWifiPairController, WifiStateManager.WifiStateListener {
    private static final String TAG = "WiFiPairController";

    /**
     * Steps normally rise in order. A retry can move the value back to connecting or connected
     * when it rejoins the dongle access point.
     */
    private static final int STEP_PREPARE = 0;
    private static final int STEP_CONNECTING = 1;
    private static final int STEP_CONNECTED = 2;
    private static final int STEP_REAL_PAIR = 3;
    private static final int STEP_PAIR_END = 4;

    /**
     * Cap checked in retryPair. The global timeout sets the counter to this value when it fires
     * during the connected step, so the next retry gives up.
     */
    private static final int MAX_PAIR_RETRY = 10;

    // connect超时
    private static final int CONNECT_TIME_OUT = 20000;
    // 整个pair流程超时
    private static final int SEND_MSG_TIME_OUT = CONNECT_TIME_OUT * 2;

    /**
     * Divided by 1000 to give a count of one-second polls. The poller runs with mDetectTime 0
     * through 20, and the 22nd run sees 21 > 20, reports code 0 and stops.
     */
    private static final int DETECT_RECONNECT_TIME_OUT = 20000;

    private static final boolean DEBUG = true;
    private static final boolean MOCK_CONNECT_FAIL = false;

    /**
     * Default, in seconds, that realPair puts into motouRespDetectTimeout before parsing the
     * reply; a second reply field overrides it.
     */
    private static final int RESULT_DETECT_TIME_OUT = 65; // second

    /**
     * Set true in the constructor and false in destroy; every timeout and polling runnable checks
     * it before acting.
     */
    private AtomicBoolean isStarted = new AtomicBoolean(false);
    private WifiManager mWifiManager;
    private wifiOperation mWifiOperation;
    private WifiAutoConnectManager mWifiConnectManager;
    private String mTargetApSsid; // 目标AP ＳＳＩＤ
    private String mTargetApSecret; // 目标AP　键值
    private int mTargetApSecurity; // 目标AP 类型
    private String mNewDisplayName; // 用户设置的名字
    private boolean isHotelMode; // 是否酒店模式
    private String mReconnectApSsid; // 配网结束后需要重连的AP
    private String mDongleAPWifiKey;
    private String mTargetDongleName; // 目标ＳＳＩＤ
    private String mTargetDongleMac; // 目标mac
    /**
     * -1 means no result yet; startPair resets it and triggerCallback stores each reported code,
     * so the global timeout reports only when nothing else has.
     */
    private int mPairResult;
    /**
     * Created on first use by runOnPairThread and reused afterwards; all blocking socket work is
     * posted here.
     */
    private Handler mPairHandler;
    private IWifiPairController.PairCallback mCallback;
    private int mPairRetryTime;
    private int mPairStep;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private RetrySocketClient mSocket = null;
    /**
     * Handed to onConfigSucceed; realPair resets it to RESULT_DETECT_TIME_OUT and may replace it
     * with the second field of the dongle's reply.
     */
    private int motouRespDetectTimeout = 60; // 服务器返回结果, 超时检测时间
    /**
     * Counts reconnect polls; it starts at 0 and is only ever incremented.
     */
    private int mDetectTime;
    private ConnectivityManager mConnectivityManager;

    // 超过连接超时时间
    private Runnable mGlobalConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by startPair for SEND_MSG_TIME_OUT (2 × 20000 = 40000 ms) and removed by
            // realPair once the socket phase begins. Before the dongle is joined it reports 103 if
            // no result exists yet. In the connected step it only exhausts the retry budget. Later
            // steps are left alone.
            if (WiFiPairController.this.isStarted.get()) {
                LogEx.i(TAG, "force Timeout, mPairStep : " + mPairStep + " mPairRetryTime:"
                        + mPairRetryTime);
                if (mPairStep == STEP_CONNECTING || mPairStep == STEP_PREPARE) {
                    if (WiFiPairController.this.mPairResult == -1) {
                        triggerCallback(103, mTargetDongleName);
                    }
                } else if (mPairStep == STEP_CONNECTED) {
                    mPairRetryTime = MAX_PAIR_RETRY;
                }
            }
        }
    };
    // 连接超时
    private Runnable mConnectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-armed for 20 s by startConnectTimeoutTick and cancelled when pair() starts, so it
            // fires only if the dongle network never came up while still connecting.
            if (mPairStep == STEP_CONNECTING && WiFiPairController.this.isStarted.get()) {
                LogEx.i(TAG, "connect to dongle Timeout");
                triggerCallback(103, mTargetDongleName);
            }
        }
    };
    // 发送信号超时
    private Runnable mSendMsgTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Armed by realPair and cancelled by retryPair and after a result. It reports 104 only
            // while connected or sending; in any other step it just logs.
            if (WiFiPairController.this.isStarted.get()) {
                if (mPairStep != STEP_CONNECTED && mPairStep != STEP_REAL_PAIR) {
                    LogEx.w(TAG, "send msg to dongle Timeout, mPairStep not match : " + mPairStep);
                } else {
                    LogEx.i(TAG, "send msg to dongle Timeout");
                    triggerCallback(104, mTargetDongleName);
                }
            }
        }
    };
    // 检测配网后是否重连到目标AP
    private Runnable mDetectReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted once on the UI handler after a successful reply, then re-posts itself on the
            // pair thread every second. It stops when the step leaves pair end or destroy has run.
            if (mPairStep != STEP_PAIR_END || !WiFiPairController.this.isStarted.get()) {
                LogEx.i(TAG, "reconnect result end, time " + mDetectTime);
                return;
            }
            if (mDetectTime > DETECT_RECONNECT_TIME_OUT / 1000) {
                triggerCallback(0, mTargetDongleName);
                LogEx.i(TAG, "reconnect result fail, time " + mDetectTime);
                return;
            }

            mDetectTime++;

            String currentSSID = null;
            WifiInfo currentWifiInfo = WifiStateManager.getInstance(mContext).getWifiInfo();
            if (currentWifiInfo != null) {
                // Only a completed supplicant state yields an SSID; during association currentSSID
                // stays null and the poll repeats.
                if (currentWifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    currentSSID = DevicesUtils.formalizeWiFiSSID(currentWifiInfo.getSSID());
                }
            }

            // Matching the phone's SSID against the target network is what ends the flow with
            // success.
            if (mTargetApSsid != null && mTargetApSsid.equals(currentSSID)) {
                triggerCallback(0, mTargetDongleName);
                LogEx.i(TAG, "reconnect succeed" + " time:" + mDetectTime + " currentSSID:" + currentSSID);
            } else {
                LogEx.i(TAG, "reconnect next when wifi" +
                        " mSSIDBeforePair:" + mTargetApSsid + " currentSSID:" + currentSSID);
                runOnPairThread(this, 1000);
            }
        }
    };
    private Context mContext;

    /**
     * Marks the controller started and registers for Wi-Fi events right away. onWifiStateChange
     * ignores events until a target device and network are set and the step is connecting.
     */
    public WiFiPairController(Context context) {

        LogEx.i(TAG, "init_start");
        this.mContext = context;

        // The application context is used for WifiManager so the service is not tied to the passed
        // context.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiOperation = new wifiOperation(context, mWifiManager);
        mWifiConnectManager = new WifiAutoConnectManager(context, mWifiManager);
        mDongleAPWifiKey = "12345678";
        isStarted.compareAndSet(false, true);
        WifiStateManager.getInstance(context).registerWifiStateListener(this);
        WifiStateManager.getInstance(mContext).registerWifiStateListener(this);
        mPairStep = STEP_PREPARE;

        LogEx.i(TAG, "init_end");
    }

    @Override
    public void setTargetNetworkConfiguration(String ssid, String passwd, int security, boolean isHotelMode) {
        this.mTargetApSsid = ssid;
        this.mTargetApSecret = TextUtils.isEmpty(passwd) ? "" : passwd;
        this.mTargetApSecurity = security;
        this.isHotelMode = isHotelMode;
    }


    @Override
    public void onWifiStateChange(WifiStateManager.WifiState wifiState) {
        // Only a validly connected state can mean the dongle access point was joined.
        if (!wifiState.validConnected()) {
            return;
        }
        if (!isStarted.get()) {
            LogEx.w(TAG, "receive onWifiStateChange, not start");
            return;
        }

        if (TextUtils.isEmpty(mTargetDongleName) || TextUtils.isEmpty(mTargetApSsid)) {
            LogEx.w(TAG, "receive onWifiStateChange, target dongle ssid / ap is null");
            return;
        }

        String ssid = DevicesUtils.formalizeWiFiSSID(wifiState.wifiInfo.getSSID());

        LogEx.i(TAG, "wifi connect change: " + ssid);

        // On joining the dongle SSID while connecting, the step becomes connected and the listener
        // is removed, so later changes such as returning to the home network cannot re-enter this
        // path. Pairing then starts after 500 ms.
        if (isTargetDevice(ssid) && mPairStep == STEP_CONNECTING) {
            LogEx.i(TAG, "wifi connect dongle ap ok. now start socket client");
            mPairStep = STEP_CONNECTED;
            WifiStateManager.getInstance(mContext).unregisterWifiStateListener(this);
            pair(500);
        }
    }

    @Override
    public void setTargetDevice(String deviceSsid, String deviceName, String mac) {
        this.mTargetDongleName = deviceSsid;
        this.mNewDisplayName = deviceName;
        this.mTargetDongleMac = mac;
    }

    @Override
    public boolean startPair(IWifiPairController.PairCallback callback) {
        if (TextUtils.isEmpty(mTargetApSsid)) {
            LogEx.w(TAG, "ensure setTargetNetworkConfiguration before startPair");
            return false;
        }

        LogEx.i(TAG, "startPair,connect");
        mCallback = callback;
        // Clears a send timeout and a global timeout left from an earlier run, so they cannot
        // report against this one.
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        mUiHandler.removeCallbacks(mGlobalConnectTimeoutRunnable);
        mUiHandler.postDelayed(mGlobalConnectTimeoutRunnable, SEND_MSG_TIME_OUT);
        startConnectTimeoutTick();
        mPairStep = STEP_CONNECTING;
        startConnectTargetDevice();
        mPairRetryTime = 0;
        mPairResult = -1;
        return true;
    }

    /**
     * If the phone is already on the dongle SSID, it goes straight to pair(0). Otherwise it asks
     * WifiAutoConnectManager to join with the dongle key, and success arrives through
     * onWifiStateChange. Returns false only after destroy.
     */
    private boolean startConnectTargetDevice() {
        if (!isStarted.get()) { return false; }
        mPairStep = STEP_CONNECTING;
        String deviceSsid = this.mTargetDongleName;
        LogEx.i(TAG, "startConnectTargetDevice:" + deviceSsid);

        boolean localNetwork = false;
        if (mWifiOperation.isWifiConnect()) {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            ssid = DevicesUtils.formalizeWiFiSSID(ssid);

            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.equals(deviceSsid)) {
                    localNetwork = true;
                }
            }
            if (!localNetwork) {
                LogEx.i(TAG, "the local network ap is before pair: " + ssid);
            }
        }

        if (localNetwork) {
            LogEx.i(TAG, "already connect dongle ap, start pair");
            mPairStep = STEP_CONNECTED;
            pair(0);
        } else {
            LogEx.i(TAG, "start connect to dongle ap");
            mWifiConnectManager.connect(deviceSsid, mDongleAPWifiKey);
        }

        return true;
    }

    /**
     * Cancels the connect timeout because the dongle network is up. On API 21+, when the active
     * network is not Wi-Fi, it requests a Wi-Fi network with internet capability and binds the
     * process to it in onAvailable before running checkPair. In that case the delay argument is
     * unused.
     */
    private void pair(int delay) {
        mUiHandler.removeCallbacks(mConnectTimeoutRunnable);
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();

        LogEx.i(TAG, "pair delay:" + delay + " networkInfo:" + activeNetInfo);

        boolean isPaired = false;
        boolean needRequestNetWork = false;
        // The loop body always ends in a break, so it runs once; the loop only allows an early
        // exit below API 21.
        do {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                needRequestNetWork = false;
                break;
            }

            // 当前活动网络不是wifi时, 需要单独请求wifi网络
            if (activeNetInfo != null && activeNetInfo.getType() != (ConnectivityManager.TYPE_WIFI)) {
                needRequestNetWork = true;
            }

            if (needRequestNetWork) {
                LogEx.i(TAG, "pair network type:" + activeNetInfo.getType() + ", requestNetwork wifi net type");
                try {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    NetworkRequest req = builder.build();
                    mConnectivityManager.requestNetwork(req, new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            try {
                                // bindProcessToNetwork exists from API 23; older releases use the
                                // static setProcessDefaultNetwork.
                                if (android.os.Build.VERSION.SDK_INT >= 23) {
                                    mConnectivityManager.bindProcessToNetwork(network);
                                } else {
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "bindProcessToNetwork", ex);
                            }

                            // checkPair starts only if the flow is still in the connected step
                            // when the network becomes available.
                            if (mPairStep == STEP_CONNECTED) {
                                LogEx.i(TAG, "pair bindProcessToNetwork,start checkPair");
                                runOnPairThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPair();
                                    }
                                }, 0);
                            }
                        }
                    });
                    // Marks the request as issued so the fallback below is skipped; if
                    // requestNetwork throws, the flag stays false and the delayed checkPair runs
                    // instead.
                    isPaired = true;
                } catch (Throwable e) {
                    Log.w(TAG, "requestNetwork", e);
                }
            }
            break;
        } while (true);

        if (!isPaired) {
            LogEx.i(TAG, "pair current wifi , real start mPairStep:" + mPairStep);
            runOnPairThread(new Runnable() {
                @Override
                public void run() {
                    checkPair();
                }
            }, delay);
        }
    }

    /**
     * Runs on the pair thread. If the phone has drifted off the dongle SSID, it re-arms the
     * connect timeout and reconnects, which puts the step back to connecting. Otherwise it
     * performs the blocking exchange.
     */
    private void checkPair() {
        if (mPairStep != STEP_CONNECTED) {
            LogEx.i(TAG, "checkPair return mPairStep:" + mPairStep);
            return;
        }

        String currentSSID = WifiStateManager.getInstance(mContext).getConnectedSSID();
        if (!isTargetDevice(currentSSID)) {
            LogEx.i(TAG, "checkPair current wifi:" + currentSSID + " retry");
            startConnectTimeoutTick();
            startConnectTargetDevice();
        } else {
            if (mPairStep == STEP_CONNECTED) {
                LogEx.i(TAG, "checkPair ok");
                realPair();
            }
        }
    }

    private void startConnectTimeoutTick() {
        mUiHandler.removeCallbacks(mConnectTimeoutRunnable);
        mUiHandler.postDelayed(mConnectTimeoutRunnable, CONNECT_TIME_OUT);
    }

    private void startSendMsgTimeoutTick() {
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        mUiHandler.postDelayed(mSendMsgTimeoutRunnable, SEND_MSG_TIME_OUT);
    }

    /**
     * Undoes the process network binding made in pair(). Below API 21 there is nothing to undo,
     * and exceptions are ignored.
     */
    private void clearNetWorkState() {
        try {
            LogEx.i(TAG, "clearNetWorkState");
            if (Build.VERSION.SDK_INT >= 23) {
                mConnectivityManager.bindProcessToNetwork(null);
            } else if (Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Exception ex) {
        }
    }

    private boolean isTargetDevice(String ssid) {
        return ssid != null && ssid.equals(mTargetDongleName);
    }

    private void runOnPairThread(Runnable runnable) {
        runOnPairThread(runnable, 0);
    }

    /**
     * The first call creates and starts the "PairThread" handler thread. Later calls reuse its
     * handler, so all posted work runs in order on one thread.
     */
    private void runOnPairThread(Runnable runnable, int delayMs) {
        if (mPairHandler == null) {
            HandlerThread pairThread = new HandlerThread("PairThread");
            pairThread.start();
            mPairHandler = new Handler(pairThread.getLooper());
        }
        mPairHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Must run off the main looper because socket connect, write and read block. It arms the send
     * timeout, opens the socket, sends the config, parses the reply, and then either retries,
     * reports failure, or starts reconnect polling.
     */
    private boolean realPair() {
        LogEx.i(TAG, "realPair: start");

        AssertEx.logic(Looper.getMainLooper() != Looper.myLooper());

        startSendMsgTimeoutTick();
        mPairStep = STEP_REAL_PAIR;

        InetAddress address = null;
        try {
            // The dongle's address on its access point; the setting points runs and tests at a
            // local stand-in.
            address = InetAddress.getByName(System.getProperty("motou.dongle.pair.host", "192.168.49.1"));
        } catch (UnknownHostException e) {
            Log.e(TAG, "realPair:InetAddress.getByName", e);
        }

        try {
            // The port comes from the motou.dongle.pair.port system property, defaulting to 5556.
            mSocket = new RetrySocketClient(address, Integer.getInteger("motou.dongle.pair.port", 5556));
        } catch (Exception e) {
            Log.e(TAG, "realPair:create RetrySocketClient", e);
        }

        // A missing or unconnected socket triggers a retry. If retryPair refuses because the cap
        // is reached, the flow continues and the send attempt below decides the result.
        if (mSocket == null || !mSocket.isSocketConnectSucceed()) {
            LogEx.w(TAG, "realPair: mSocket error, retry");
            if (retryPair()) {
                return false;
            }
        }

        // From here the send-msg timeout guards the exchange, so the global timeout is removed.
        mUiHandler.removeCallbacks(mGlobalConnectTimeoutRunnable);

        String outputStr = null;
        boolean sendSuccess = false;
        boolean receiveSuccess = false;
        LogEx.i(TAG, "realPair:send the wifi SSID and key to the server...");
        String key =  this.mTargetApSecret;
        String ssid = DevicesUtils.formalizeWiFiSSID(this.mTargetApSsid);
        // The ssid field uses the formalized SSID, while encode is computed from the raw stored
        // SSID. rename is included only when a display name was given.
        JSONObject message = new JSONObject();
        try {
            message.put("ssid", ssid);
            message.put("password", key);
            message.put("security",  this.mTargetApSecurity);
            message.put("hotelMode",  this.isHotelMode);
            if (!TextUtils.isEmpty(mNewDisplayName)) {
                message.put("rename", mNewDisplayName);
            }
            message.put("encode", StringUtil.getEncoding(this.mTargetApSsid));
            outputStr = new String(message.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "realPair:write msg error", e);
            outputStr = "";
        }

        String serverMessage = null;
        // Up to five passes, with i from 4 down to 0. The config is sent once, and after that only
        // the read is repeated. The loop exits early when both succeed or destroy clears
        // isStarted. A null line from readLine still counts as received.
        for (int i = 5; -- i >= 0;) {
            LogEx.i(TAG, "realPair:start socket connect, retry time:" + (3 - 1 - i));

            // Sending data to Server
            if (!sendSuccess) {
                try {
                    mSocket.println(outputStr);
                    LogEx.i(TAG, "realPair:send msg succeed");
                    sendSuccess = true;
                } catch (Exception ex) {
                    Log.e(TAG, "realPair:socket println", ex);
                    sendSuccess = false;
                }
            }

            // Verification of the server message
            if (sendSuccess) {
                try {
                    serverMessage = mSocket.readLine();
                    LogEx.i(TAG, "realPair:Got the following message from the server:" + serverMessage);
                    receiveSuccess = true;
                } catch (Exception e) {
                    Log.e(TAG, "realPair:socket readLine", e);
                    serverMessage = null;
                    receiveSuccess = false;
                }
            }

            if ((sendSuccess && receiveSuccess) || !isStarted.get()) {
                break;
            }
        }
        // The socket is closed and the field cleared whatever happened above, so destroy finds
        // nothing left to close.
        try {
            LogEx.i(TAG, "realPair:socket close");
            mSocket.close();
            mSocket = null;
        } catch (Exception e) {
            Log.e(TAG, "realPair:socket close", e);
        }

        motouRespDetectTimeout = RESULT_DETECT_TIME_OUT; // reset timeout
        // Parser notify message
        int result = sendSuccess ? 0 : 104;
        if (!TextUtils.isEmpty(serverMessage)) {
            LogEx.i(TAG, "realPair: sendSucceed and receiveSucceed");
            try {
                if (!serverMessage.contains(";")) {
                    result = Integer.parseInt(serverMessage.substring(0, 1));
                } else {
                    String[] notifyArray = serverMessage.split(";");
                    if (notifyArray.length > 0) {
                        result = Integer.parseInt(notifyArray[0]);
                    }
                    if (notifyArray.length > 1) {
                        motouRespDetectTimeout = Integer.parseInt(notifyArray[1]);
                    }
                }
            } catch (Exception ex) {
                LogEx.e(TAG, "realPair:parser result notifyStr error");
            }
        } else {
            LogEx.i(TAG, "realPair:receive msg null");
        }

        // Unbinding before switching back means process traffic is no longer pinned to the
        // dongle's network when the phone rejoins the target network.
        clearNetWorkState();

        // Code 104 starts a retry when budget remains; once retries are exhausted, 104 is reported
        // below like any other failure.
        if (result == 104) {
            if (retryPair()) {
                LogEx.w(TAG, "realPair:send msg fail, retry");
                return false;
            }
        }

        // Setting the end step makes the send and global timeouts inert and lets the reconnect
        // poller pass its step check.
        mPairStep = STEP_PAIR_END;

        LogEx.i(TAG, "realPair:reconnectToCurrentSsid after pair");

        // Switching back to the target network is posted to the UI handler; the pair thread
        // continues without waiting for it.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                reconnectToCurrentSsid(mTargetApSsid);
            }
        });

        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        // A non-zero code is reported at once. A zero code is reported later by the reconnect
        // poller, after the phone is seen on the target network or the polls run out.
        if (result != 0) {
            LogEx.i(TAG, "realPair: result " + result + ", triggerCallback");
            triggerCallback(result, mTargetDongleName);
            return false;
        }

        LogEx.i(TAG, "realPair: result CODE_RECEIVE_CONFIGURATION_OK start wifi check");

        mUiHandler.post(mDetectReconnectRunnable);

        return true;
    }

    /**
     * Returns true when a new attempt was started and false once MAX_PAIR_RETRY attempts have been
     * used. If the phone is still on the dongle SSID, it calls checkPair directly on the current
     * thread, which can run realPair again. Otherwise it re-arms the connect timeout and rejoins
     * the access point.
     */
    private boolean retryPair() {
        mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
        if (mPairRetryTime >= MAX_PAIR_RETRY) {
            LogEx.w(TAG, "retryPair: max");
            return false;
        }

        mPairRetryTime++;
        String currentSSID = WifiStateManager.getInstance(mContext).getConnectedSSID();
        LogEx.w(TAG, "retryPair: currentSSID : " + currentSSID);
        if (isTargetDevice(currentSSID)) {
            mPairStep = STEP_CONNECTED;
            checkPair();
        } else {
            startConnectTimeoutTick();
            startConnectTargetDevice();
        }
        return true;
    }

    /**
     * Stores the code first, so the global timeout sees a result and does not report again. The
     * callback is captured before posting, so destroy clearing mCallback does not affect a call
     * already queued. On success, the dongle name and detect timeout are read when the post runs.
     */
    private void triggerCallback(final int resultCode, final String deviceSsid) {
        mPairResult = resultCode;
        if (mCallback != null) {
            LogEx.i(TAG, "triggerCallback succeed :" + (resultCode == 0) + " resultCode:" + resultCode);
            final IWifiPairController.PairCallback pairCallback = mCallback;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultCode == 0) {
                        pairCallback.onConfigSucceed(mTargetDongleName, motouRespDetectTimeout);
                    } else {
                        pairCallback.onConfigFail(resultCode, deviceSsid);
                    }
                }
            });
        }
    }

    @Override
    public void setReconnectAP(String reconnectAP) {
        this.mReconnectApSsid = reconnectAP;
    }

    /**
     * Returns false for an empty SSID and true without acting when the phone is already on that
     * SSID. Otherwise it calls connectOnlyExist, and an exception from that call yields false.
     */
    private boolean reconnectToCurrentSsid(String currentSsid) {
        boolean ret = true;
        if (TextUtils.isEmpty(currentSsid)) {
            LogEx.i(TAG, "reconnectToCurrentSsid null");
            return false;
        }
        LogEx.i(TAG, "reconnectToCurrentSsid reconnectTo:" + currentSsid);

        boolean localNetwork = false;
        if (mWifiOperation.isWifiConnect()) {
            String ssid = mWifiManager.getConnectionInfo().getSSID();
            ssid = DevicesUtils.formalizeWiFiSSID(ssid);

            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.equals(currentSsid)) {
                    localNetwork = true;
                }
            }
            if (localNetwork) {
                LogEx.i(TAG, "reconnectToCurrentSsid : the local network : " + currentSsid);
                return true;
            }
        }

        try {
            mWifiConnectManager.connectOnlyExist(currentSsid);
        } catch (Exception ex) {
            LogEx.i(TAG, "connect local ap fail");
            ret = false;
        }

        return ret;
    }

    @Override
    public void destroy() {
        // Only the first call while started does anything. Runnables already queued see isStarted
        // false and stop, including the global timeout left on the UI handler.
        if (isStarted.get()) {
            isStarted.compareAndSet(true, false);
            if (mSocket != null) {
                runOnPairThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSocket != null) {
                            try {
                                mSocket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            // Drops queued pair-thread work, such as a pending checkPair or reconnect poll.
            if (mPairHandler != null) {
                mPairHandler.removeCallbacksAndMessages(null);
            }

            // With the callback cleared, later triggerCallback calls store the code but post
            // nothing.
            mCallback = null;
            mUiHandler.removeCallbacks(mConnectTimeoutRunnable);
            mUiHandler.removeCallbacks(mSendMsgTimeoutRunnable);
            // Returns the phone to the network given through setReconnectAP; an empty value does
            // nothing.
            reconnectToCurrentSsid(mReconnectApSsid);
            WifiStateManager.getInstance(mContext).unregisterWifiStateListener(this);
            clearNetWorkState();

            LogEx.i(TAG, "destroy");
        }
    }
}
