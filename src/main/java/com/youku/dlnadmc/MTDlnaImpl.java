/*
 * Manages a DLNA controller engine that is reached through static DlnaJni calls. The engine is
 * brought up or torn down on one background handler thread, following the Wi-Fi connection state.
 * The constructor registers two fan-out observers, one for devices and one for status, with
 * DlnaJni. init stores the config and subscribes to Wi-Fi changes, and each change calls initStack
 * with the new connection state. Most public operations call checkInit first, which posts an init
 * request, and then forward to DlnaJni. Three atomic flags decide whether a new init or uninit
 * task is posted: the requested state, the reached state and whether a task is running. The HTTP
 * server directory and callbacks are kept in httpServerCallbacks so that each init attempt hands
 * them to DlnaJni again.
 */
package com.youku.dlnadmc;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.youku.dlnadmc.api.DlnaSetAVTransportURIStat;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DiscoveryObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaMuteCallback;
import com.youku.dlnadmc.callback.DlnaStatCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MTDlnaImpl implements MTDlna {

    /**
     * Only logged, once per instance, by the constructor.
     */
    static final String VERSION = "1.2.5.2";
    static final String TAG = "MTDlnaApi";
    /**
     * The task loop runs i from 0 through 60 inclusive, so it makes up to 61 attempts with a 20 ms
     * sleep after each failure.
     */
    static final int MAX_INIT_RETRY = 60;

    private Context mContext;
    /**
     * Passed to DlnaJni.init on every init attempt; a null value is replaced by a default
     * MTDlnaConfig.
     */
    private MTDlnaConfig  mDlnaConfig;
    private MultiDeviceObserver mMultiDeviceObserver;
    private MultiDlnaStatObserver mMultiDlnaStatObserver;
    /**
     * The state the engine last reached successfully: set to true when DlnaJni.init returns 0 and
     * to false when DlnaJni.uninit returns 0.
     */
    private AtomicBoolean mInitResult = new AtomicBoolean(false);
    /**
     * True while a posted task's retry loop is running, so initStack can skip posting a duplicate
     * of a request already being worked on.
     */
    private AtomicBoolean mInitTaskRunning = new AtomicBoolean(false);
    /**
     * The state most recently asked for; a running task compares it with its own direction and
     * stops retrying once a newer, opposite request arrives.
     */
    private AtomicBoolean mRequestInited = new AtomicBoolean(false);
    /**
     * Created lazily by the first initStack that posts a task, and set back to null by destroy.
     */
    private Handler mInitTH;
    /**
     * Keeps the virtual directory name and the four server callbacks so they outlive an uninit and
     * can be applied again by the next init.
     */
    private HttpServerCallbacks httpServerCallbacks;

    /**
     * Keeps the application context, not the one passed in, and fails fast if there is none. Both
     * fan-out observers are attached to DlnaJni here, before any init, and are detached only in
     * destroy.
     */
    public MTDlnaImpl(Context context) {
        mContext = context.getApplicationContext();
        if (null == mContext) {
            throw new NullPointerException("MTDlnaApi init getApplicationContext null");
        }
        httpServerCallbacks = new HttpServerCallbacks();
        mMultiDeviceObserver = new MultiDeviceObserver();
        DlnaJni.addDeviceObserver(mMultiDeviceObserver);
        mMultiDlnaStatObserver = new MultiDlnaStatObserver();
        DlnaJni.addDlnaStatObserver(mMultiDlnaStatObserver);
        Log.i(TAG, "init version:" + VERSION);
    }

    /**
     * Called at the start of most operations. It posts an init request asynchronously and does not
     * wait, so the DlnaJni call that follows may run before the engine is up.
     */
    private void checkInit() {
        initStack(true);
    }

    /**
     * 初始化
     *
     * @param config 初始化配置信息
     */
    @Override
    public void init(MTDlnaConfig config) {
        // Must come first, because the lines below and initStack reach the Wi-Fi observer through
        // getInstance.
        DlnaWifiStateObserver.init(mContext);
        mDlnaConfig = config;
        if (mDlnaConfig == null) {
            mDlnaConfig = new MTDlnaConfig();
        }
        // From here on, every Wi-Fi change drives initStack, so init and uninit follow connect and
        // disconnect.
        DlnaWifiStateObserver.getInstance().registerWifiStateListener(wifiStateListener);
        // Without Wi-Fi, startup is left to the listener's next connect event.
        if (DlnaWifiStateObserver.getInstance().isWifiConnected()) {
            initStack(true);
        }
    }

    /**
     * 重置DLNA引擎
     */
    @Override
    public void reset() {
        // The uninit and init tasks go onto the same handler and run in posting order. If the
        // uninit attempt fails, that task sees that the request has switched back to init and
        // stops retrying.
        initStack(false);
        if (DlnaWifiStateObserver.getInstance().isWifiConnected()) {
            initStack(true);
        }
    }

    @Override
    public MTDlnaConfig getDlnaConfig() {
        return mDlnaConfig;
    }

    /**
     * 返回dlna引擎初始化结果
     *
     * @return 是否已初始化
     */
    @Override
    public boolean isStackInited() {
        // Reports the last successful outcome, not whether a task is still pending.
        return mInitResult.get();
    }

    /**
     * 根据设备ip地址获取设备信息
     *
     * @param ip ip地址
     * @return DMR设备信息或null
     */
    @Override
    public DmrDevice getDeviceByIp(String ip) {
        checkInit();
        return DlnaJni.getDeviceByIp(ip);
    }

    /**
     * 通过ip去获取该设备的描述信息
     *
     * @param ip ip地址
     * @return 0代表请求成功
     */
    @Override
    public int downloadDeviceDescByIp(String ip) {
        checkInit();
        return DlnaJni.downloadDeviceDescByIp(ip);
    }

    /**
     * 根据Udn获取dmr设备
     *
     * @param udn 设备Udn
     * @return DMR设备信息或null
     */
    @Override
    public DmrDevice getDeviceByUdn(String udn) {
        checkInit();
        return DlnaJni.getDeviceByUdn(udn);
    }

    /**
     * 获取投屏截图
     *
     * @param udn 投屏的设备udn
     * @param subCmd 子命令
     * @param width 截图宽度
     * @param height 截图高度
     * @param callback 回调函数
     * @return 0表示发送成功
     */
    @Override
    public int privateGetVideoShortCut(String udn, int subCmd, int width, int height, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateGetVideoShortCut(udn, subCmd, width, height, callback);
    }

    /**
     * 设置音量
     *
     * @param udn 设备udn
     * @param volume 音量
     * @param callback 回调函数
     * @return 0代表可以发送
     */
    @Override
    public int setVolume(String udn, int volume, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.setVolume(udn, volume, callback);
    }

    /**
     * 获取音量
     *
     * @param udn 设备udn
     * @param callback 回调函数
     * @return 0代表可以发送
     */
    @Override
    public int getVolume(String udn, DlnaVolumeCallback callback) {
        checkInit();
        return DlnaJni.getVolume(udn, callback);
    }

    /**
     * 设置是否为静音
     *
     * @param udn 设备udn
     * @param mute 是否静音
     * @param callback 回调函数
     * @return 0代表可以发送
     */
    @Override
    public int setMute(String udn, boolean mute, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.setMute(udn, mute,callback);
    }

    /**
     * 获取是否为静音操作
     *
     * @param udn 设备udn
     * @param callback 回调函数
     * @return 0代表可以发送
     */
    @Override
    public int getMute(String udn, DlnaMuteCallback callback) {
        checkInit();
        return DlnaJni.getMute(udn, callback);
    }

    /**
     * 获取系统信息
     *
     * @param udn 要获取系统信息的设备
     * @param callback 回调函数
     * @return 0表示可以发送
     */
    @Override
    public int privateGetSystemInfo(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateGetSystemInfo(udn, callback);
    }

    /**
     * 获取投屏状态
     *
     * @param udn 投屏设备的udn
     * @param callback 回调
     * @return 0表示底层发送请求成功
     */
    @Override
    public int privateGetMiracastStatus(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateGetMiracastStatus(udn, callback);
    }

    /**
     * 设置投屏开关命令
     *
     * @param udn 投屏设备的udn
     * @param subCmd 子命令
     * @param callback 回调
     * @return 0表示底层发送请求成功
     */
    @Override
    public int privateSetOccult(String udn, String subCmd, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateSetOccult(udn, subCmd, callback);
    }

    @Override
    public int privateCommonCMD(String udn, String cmd, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateCommonCMD(udn, cmd, callback);
    }

    @Override
    public int privateRename(String udn, String name, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateRename(udn, name, callback);
    }

    @Override
    public int privateAdjustResolution(String udn, int resolution, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateAdjustResolution(udn, resolution, callback);
    }

    @Override
    public int privateSetMiracast(String udn, boolean enable, DlnaStrCallback callback) {
        checkInit();
        // DlnaJni takes the switch as a string command, so true is sent as "open" and false as
        // "close".
        return DlnaJni.privateSetMiracast(udn, enable ? "open" : "close", callback);
    }

    @Override
    public int privateAdjustSize(String udn, int size, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateAdjustSize(udn, size, callback);
    }

    @Override
    public int privateReboot(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateReboot(udn, callback);
    }

    @Override
    public int privateFactoryReset(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateFactoryReset(udn, callback);
    }

    @Override
    public int privateReconnect(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateReconnect(udn, callback);
    }

    @Override
    public int privateNetDiagnosis(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateNetDiagnosis(udn, callback);
    }

    @Override
    public int privateRemoteDiagnosis(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateRemoteDiagnosis(udn, callback);
    }

    @Override
    public int privateOpenDingMode(String udn, DlnaStrCallback callback) {
        checkInit();
        return DlnaJni.privateOpenDingMode(udn, callback);
    }

    /**
     * 添加状态观察者
     *
     * @param dlnaStatCallback 状态观察者对象
     * @return 0 为成功
     */
    @Override
    public int addDlnaStatObserver(DlnaStatCallback dlnaStatCallback) {
        checkInit();
        // The callback is added to the fan-out observer the constructor attached to DlnaJni, so no
        // further DlnaJni call is made. The method returns 0 in every case.
        mMultiDlnaStatObserver.addDlnaStatCallback(dlnaStatCallback);
        return 0;
    }

    /**
     * 删除状态观察者
     *
     * @param dlnaStatCallback 状态观察者对象
     * @return 0为成功
     */
    @Override
    public int removeDlnaStatObserver(DlnaStatCallback dlnaStatCallback) {
        checkInit();
        mMultiDlnaStatObserver.removeDlnaStatCallback(dlnaStatCallback);
        return 0;
    }

    /**
     * 搜索设备
     *
     * @return 返回是否搜索成功
     */
    @Override
    public int searchDevice() {
        checkInit();
        return DlnaJni.searchDevice();
    }

    /**
     * 强制清除该设备列表
     *
     * @return 0为已执行，非0代表未执行
     */
    @Override
    public int forceClearDeviceList() {
        // Does not call checkInit, so clearing the list never triggers an init.
        return DlnaJni.forceClearDeviceList();
    }

    /**
     * 添加设备观察者对象
     *
     * @param observer 设备观察者对象
     * @return 是否添加成功
     */
    @Override
    public boolean addDeviceObserver(DeviceObserver observer) {
        checkInit();
        // The boolean result comes from the fan-out observer, not from DlnaJni.
        return mMultiDeviceObserver.addDeviceObserver(observer);
    }

    /**
     * 删除设备观察者对象
     *
     * @param observer 设备观察者对象
     * @return 是否删除成功
     */
    @Override
    public boolean removeDeviceObserver(DeviceObserver observer) {
        // Removal skips checkInit, like the other removal and teardown paths.
        return mMultiDeviceObserver.removeDeviceObserver(observer);
    }

    /**
     * 添加发现观察者
     *
     * @param observer 发现观察者对象
     * @return 返回码
     */
    @Override
    public int addDiscoveryObserver(DiscoveryObserver observer) {
        checkInit();
        return DlnaJni.addDiscoveryObserver(observer);
    }

    /**
     * 移除发现观察者
     *
     * @param observer 发现观察者对象
     * @return 返回码
     */
    @Override
    public int removeDiscoveryObserver(DiscoveryObserver observer) {
        return DlnaJni.removeDiscoveryObserver(observer);
    }

    /**
     * 开始播放（同时会执行setAVTransport）
     *
     * @param playRequest DLNA请求对象
     * @param callback        回调函数
     * @return 传入的请求对象
     */
    @Override
    public PlayRequest startPlay(PlayRequest playRequest, DlnaActionCallback callback) {
        checkInit();
        // Measures how long metadata generation takes, in milliseconds, and records it on the
        // request.
        long cfgCreatePlayMetaDataStart = System.currentTimeMillis();
        String metaData = DlnaJni.generateVideoMetadata(playRequest);
        playRequest.setCfgCreatePlayMetaDataTime(System.currentTimeMillis() - cfgCreatePlayMetaDataStart);
        // Stores the wall-clock start time of the set-URI step, not a duration. The request is
        // also wrapped in a DlnaSetAVTransportURIStat that is passed along with the call.
        playRequest.setCfgSetAVTransportURITime(System.currentTimeMillis() );
        int retCode = DlnaJni.startPlay(playRequest.getUdn(), playRequest.getVideoUrl(), playRequest.getStartPosition(),
                metaData, new DlnaSetAVTransportURIStat(playRequest), callback);
        // The method returns the request rather than the code, so a nonzero code from DlnaJni
        // reaches the caller only through this synchronous onFail call.
        if (0 != retCode) {
            callback.onFail(playRequest.getUdn(), retCode);
        }
        return playRequest;
    }

    /**
     * 设置下一次请求
     *
     * @param udn udn
     * @param playRequests 播放请求列表
     * @param callback        回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int setNextPlayRequests(String udn, List<PlayRequest> playRequests, DlnaActionCallback callback) {
        // Unlike the other playback calls, this one does not call checkInit first.
        return DlnaJni.setNextPlayRequests(udn, playRequests, callback);
    }

    /**
     * 播放
     *
     * @param udn    设备udn
     * @param callback 回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int play(String udn, DlnaActionCallback callback) {
        checkInit();
        // play, pause and stop all go through sendCmdToDevice, differing only in the command
        // string.
        return DlnaJni.sendCmdToDevice(udn, "play", callback);
    }

    /**
     * 暂停
     *
     * @param udn    设备udn
     * @param callback 回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int pause(String udn, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.sendCmdToDevice(udn, "pause", callback);
    }

    /**
     * 设置播放速度
     *
     * @param udn    设备udn
     * @param speed    设置的播放速度
     * @param callback 回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int setPlaySpeed(String udn, float speed, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.setPlaySpeed(udn, speed, callback);
    }

    /**
     * 停止播放
     *
     * @param udn    设备udn
     * @param callback 回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int stopPlay(String udn, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.sendCmdToDevice(udn, "stop", callback);
    }

    /**
     * 设置倍速
     *
     * @param udn    设备udn
     * @param speed    倍速
     * @param callback 回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int setSpeed(String udn, String speed, DlnaActionCallback callback) {
        checkInit();
        // The speed is appended to a play command, so a speed of "1.5" sends "play;1.5".
        // setPlaySpeed above uses a separate DlnaJni call that takes a float instead.
        return DlnaJni.sendCmdToDevice(udn, "play;" + speed, callback);
    }


    /**
     * 进度跳转
     *
     * @param udn       设备udn
     * @param seekPosition 跳转位置
     * @param callback    回调函数
     * @return 0表示发送请求成功
     */
    @Override
    public int seek(String udn, int seekPosition, final DlnaActionCallback callback) {
        checkInit();
        // The position is appended as text, so 120 sends "seek;120".
        return DlnaJni.sendCmdToDevice(udn, "seek;" + seekPosition, callback);
    }

    /**
     * 当前DLNA设备列表信息
     *
     * @param ssid  为null时使用当前连接的ssid
     * @param bssid 为null时使用当前连接的bssid
     */

    @Override
    public List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid) {
        // A null argument falls back to the network currently connected; an empty string passed in
        // is kept and leads to the empty result below.
        if (ssid == null) {
            ssid = DlnaWifiStateObserver.getInstance().getConnectedSSID();
        }
        if (bssid == null) {
            bssid = DlnaWifiStateObserver.getInstance().getConnectedBSSID();
        }
        // Without both identifiers, DlnaJni is not called and an empty list is returned.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return new ArrayList<DmrDevice>();
        }
        List<DmrDevice> devices;
        devices = DlnaJni.getDeviceBySsidAndBssid(ssid, bssid);
        // The method never returns null: a null from DlnaJni becomes an empty list.
        if (devices == null) {
            devices = new ArrayList<DmrDevice>();
        }
        return devices;
    }

    @Override
    public int privateSendClickEvent(String udn, String cmd, DlnaActionCallback callback) {
        checkInit();
        return DlnaJni.privateSendClickEvent(udn, cmd, callback);
    }

    /**
     * 开启播放状态跟踪
     *
     * @param udn                         udn
     * @param trackPlayStatusCallback     设备播放状态回调
     * @return 0表示发送请求成功
     */
    @Override
    public int startTrackPlayStatus(String udn, TrackPlayStatusCallback trackPlayStatusCallback) {
        checkInit();
        // Tracking is delegated to the TrackManager singleton, and 0 is returned whatever it does.
        TrackManager.getInstance().startTrack(udn, trackPlayStatusCallback);
        return 0;
    }

    /**
     * 停止跟踪
     *
     * @return 0表示发送请求成功
     */
    @Override
    public int stopTrack() {
        // Stops tracking without a udn and without calling checkInit.
        TrackManager.getInstance().stopTrack();
        return 0;
    }

    /**
     * 查询指定设备播放状态
     *
     * @param udn                         udn
     * @param playStatusCallback          设备播放状态回调
     * @return 0表示发送请求成功
     */
    @Override
    public int getPlayStatus(String udn, PlayStatusCallback playStatusCallback) {
        checkInit();
        return DlnaJni.getDevicePlayStatus(udn, playStatusCallback);
    }

    @Override
    public int httpServerAddVirtualDir(String dirName) {
        checkInit();
        // The name is stored before it is added, so that each later init task adds the same
        // directory again. The stored value is what gets passed to DlnaJni.
        httpServerCallbacks.setDirName(dirName);
        return DlnaJni.httpServerAddVirtualDir(httpServerCallbacks.getDirName());
    }

    @Override
    public int httpServerRemoveVirtualDir(String dirName) {
        checkInit();
        // Clears the stored name so later init tasks no longer add it, then removes the name given
        // here.
        httpServerCallbacks.setDirName(null);
        return DlnaJni.httpServerRemoveVirtualDir(dirName);
    }

    @Override
    public String getHttpServerHostAndPort() {
        checkInit();
        return DlnaJni.getHttpServerHostAndPort();
    }

    @Override
    public int httpServerSetGetInfoCallback(ServerGetInfoCallback getInfoCallback) {
        checkInit();
        // This method makes no DlnaJni call itself. The init task hands the stored callbacks to
        // DlnaJni, so the callback reaches the engine on the next init attempt. The same applies
        // to the open, read and close setters below.
        httpServerCallbacks.setServerGetInfoCallback(getInfoCallback);
        return 0;
    }

    @Override
    public int httpServerSetOpenCallback(ServerOpenCallback openCallback) {
        checkInit();
        httpServerCallbacks.setServerOpenCallback(openCallback);
        return 0;
    }

    @Override
    public int httpServerSetReadCallback(ServerReadCallback readCallback) {
        checkInit();
        httpServerCallbacks.setServerReadCallback(readCallback);
        return 0;
    }

    @Override
    public int httpServerSetCloseCallback(ServerCloseCallback closeCallback) {
        checkInit();
        httpServerCallbacks.setServerCloseCallback(closeCallback);
        return 0;
    }

    @Override
    public int subscribe(String udn, DlnaStrCallback callback) {
        // subscribe and unsubscribe bypass checkInit and forward directly.
        return DlnaJni.subscribe(udn, callback);
    }

    @Override
    public int unsubscribe(String udn, String sid, DlnaStrCallback callback) {
        return DlnaJni.unsubscribe(udn, sid, callback);
    }

    @Override
    public void destroy() {
        // Stops Wi-Fi changes from posting further init or uninit tasks.
        if (null != DlnaWifiStateObserver.getInstance()) {
            DlnaWifiStateObserver.getInstance().unregisterWifiStateListener(wifiStateListener);
        }

        // Detaches the fan-out observers that the constructor attached.
        if (mMultiDeviceObserver != null) {
            DlnaJni.removeDeviceObserver(mMultiDeviceObserver);
        }

        if (mMultiDlnaStatObserver != null) {
            DlnaJni.removeDlnaStatObserver(mMultiDlnaStatObserver);
        }

        if (null != mInitTH) {
            // Quitting the looper drops tasks still queued and ends the thread once any running
            // task finishes. Clearing the field lets a later initStack start a new thread.
            mInitTH.getLooper().quit();
            mInitTH = null;
        }
    }

    /**
     * Records the requested state and posts a retrying init or uninit task, unless that request is
     * already satisfied or already in progress. For example, after a successful init both
     * mRequestInited and mInitResult are true, so every checkInit returns at the second test
     * without posting.
     */
    private void initStack(final boolean requestInit) {
        // Init requests are dropped when Wi-Fi is down, while uninit requests always proceed.
        if (requestInit && !DlnaWifiStateObserver.getInstance().isWifiConnected()) {
            MTLog.i(TAG, "initStack, wifi not connect");
            return;
        }
        // The same direction is already being retried by a running task.
        if (mRequestInited.get() == requestInit && mInitTaskRunning.get()) {
            return;
        } else if (mRequestInited.get() == requestInit && mInitResult.get() == requestInit) {
            return;
        }

        // Set before posting, so a task already running in the opposite direction sees the change
        // and breaks out of its retry loop.
        mRequestInited.set(requestInit);

        MTLog.i(TAG, "initStack init:" + requestInit);

        // One thread is created and then reused, so tasks run one at a time in the order they were
        // posted.
        if (null == mInitTH) {
            HandlerThread thread = new HandlerThread("DLNA_DMC_API");
            thread.start();
            mInitTH = new Handler(thread.getLooper());
        }
        mInitTH.post(new Runnable() {
            @Override
            public void run() {
                // The flag is only set once the task starts. An identical request made before that
                // moment is therefore queued as well, and it exits at the first check if the
                // earlier task has already succeeded.
                mInitTaskRunning.set(true);
                for (int i = 0; i <= MAX_INIT_RETRY; i++) {
                    int ret;
                    // Each pass first checks whether the target state has already been reached,
                    // for example by an earlier task in the queue.
                    if (requestInit == mInitResult.get()) {
                        MTLog.i(TAG, "initStack current already same as request, skip");
                        break;
                    }
                    boolean retSucceed = false;
                    if (requestInit) {
                        // Wi-Fi is checked again on every attempt. If it has dropped, the pass
                        // counts as a failure and is retried unless the request has changed.
                        if (DlnaWifiStateObserver.getInstance().isWifiConnected()) {
                            final String ssid = DlnaWifiStateObserver.getInstance().getConnectedSSID();
                            final String bssid = DlnaWifiStateObserver.getInstance().getConnectedBSSID();

                            MTLog.i(TAG, "initStack start init:" + requestInit);
                            // Guards the case where no config has been stored yet.
                            if (mDlnaConfig == null) {
                                mDlnaConfig = new MTDlnaConfig();
                            }
                            ret = DlnaJni.init(mDlnaConfig);
                            retSucceed = (ret == 0);
                            // The network identifiers and server settings are applied after
                            // DlnaJni.init whatever its result, so they are sent again on each
                            // retry.
                            DlnaJni.changeSsidAndBssid(ssid, bssid);
                            if (!TextUtils.isEmpty(httpServerCallbacks.getDirName())) {
                                DlnaJni.httpServerAddVirtualDir(httpServerCallbacks.getDirName());
                            }
                            DlnaJni.httpServerSetOpenCallback(httpServerCallbacks.getServerOpenCallback());
                            DlnaJni.httpServerSetGetInfoCallback(httpServerCallbacks.getServerGetInfoCallback());
                            DlnaJni.httpServerSetReadCallback(httpServerCallbacks.getServerReadCallback());
                            DlnaJni.httpServerSetCloseCallback(httpServerCallbacks.getServerCloseCallback());
                            MTLog.i(TAG, "initStack end init, action is init:" + requestInit
                                    + " ret:" + retSucceed + ",ssid:" + ssid + " bssid:" + bssid);
                        } else {
                            MTLog.i(TAG, "initStack, wifi not connect");
                        }
                    } else {
                        MTLog.i(TAG, "initStack start uninit");
                        ret = DlnaJni.uninit();
                        retSucceed = (ret == 0);
                        MTLog.i(TAG, "initStack end uninit, action is init:" + requestInit + " ret:" + retSucceed);
                    }

                    // On success, the reached state is recorded and the loop ends. On failure, the
                    // loop stops if a newer opposite request exists; otherwise it retries.
                    if (retSucceed) {
                        mInitResult.set(requestInit);
                        MTLog.i(TAG, "action succeed retry:" + i);
                        break;
                    } else if (requestInit != mRequestInited.get()) {
                        MTLog.i(TAG, "action fail, mRequestInited changed, break");
                        break;
                    } else {
                        MTLog.i(TAG, "action fail retry:" + (i + 1));
                    }
                    try {
                        // Pauses 20 ms between attempts; an interruption is only logged and the
                        // loop goes on.
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                        Log.w(TAG, "init fail", ignored);
                    }
                }
                // Cleared once the loop ends by success, skip, supersession or exhaustion,
                // allowing a later identical request to be posted.
                mInitTaskRunning.set(false);
            }
        });

    }

    /**
     * A connect event requests init and a disconnect event requests uninit.
     */
    private DlnaWifiStateObserver.AdaptWifiStateListener wifiStateListener = new DlnaWifiStateObserver.AdaptWifiStateListener() {
        @Override
        public void onWifiChange(boolean isConnect, String ssid) {
            initStack(isConnect);
        }
    };

    /**
     * Opens an asset under the "tls/" folder and fills a buffer sized by available() with a single
     * read call. Any exception is logged and gives null, and the stream is always closed in
     * finally.
     */
    private byte[] readTlsByte(String file) {
        InputStream is = null;
        try {
            AssetManager asset = mContext.getAssets();
            is = asset.open("tls/" + file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return buffer;
        } catch (Exception e) {
            MTLog.w(TAG, "read tls byte error", e);
            return null;
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Decodes the asset bytes as UTF-8, returning null when the bytes could not be read or
     * decoded.
     */
    private String readTls(String file) {
        byte[] buff = readTlsByte(file);
        if (null == buff) {
            return null;
        }
        try {
            return new String(buff, "utf-8");
        } catch (UnsupportedEncodingException e) {
            MTLog.w(TAG, "read tls string error", e);
            return null;
        }
    }

}
