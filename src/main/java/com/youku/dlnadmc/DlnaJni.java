/*
 * Declares the Java side of a native DLNA control-point library: apart from the static loader
 * block, every member is a static native entry point, so each call passes device identifiers,
 * request data and callback objects straight into the library. The entries cover stack setup and
 * teardown, device discovery and cached lookups, playback and rendering control, observer
 * registration, an embedded HTTP server's virtual dirs and per-stage stream callbacks, and
 * string-addressed private device commands. The class is package-private, so only code in
 * com.youku.dlnadmc can reach these entries.
 */
package com.youku.dlnadmc;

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
import com.youku.dlnadmc.callback.MediaInfoCallback;
import com.youku.dlnadmc.callback.PlayPositionCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TransportInfoCallback;

import java.util.List;

class DlnaJni {

    static {
        // Runs once, when the class is first initialized and before any native method can run; on
        // Android the name resolves to libMoTouDlna.so. If loading fails, an UnsatisfiedLinkError
        // escapes class initialization and every later use of DlnaJni fails as well.
        System.loadLibrary("MoTouDlna");
    }

    /**
     * The whole config object crosses to native code in one call; the counterpart uninit takes no
     * arguments.
     */
    public static native int init(MTDlnaConfig dlnaConfig);

    public static native int uninit();

    public static native int searchDevice();

    /**
     * playMetaData is a plain String; generateVideoMetadata further down builds a String of this
     * kind from a PlayRequest.
     */
    public static native int startPlay(String udn, String uri, long playPosition, String playMetaData, DlnaSetAVTransportURIStat avTransportURIStat, DlnaActionCallback dlnaActionCallback);

    /**
     * Queries take a result-specific callback type (volume, mute, transport info), while setters
     * take a DlnaActionCallback.
     */
    public static native int getVolume(String udn, DlnaVolumeCallback dlnaVolumeCallback);

    public static native int setVolume(String udn, int volume, DlnaActionCallback dlnaActionCallback);

    public static native int getMute(String udn, DlnaMuteCallback dlnaMuteCallback);

    public static native int setMute(String udn, boolean mute, DlnaActionCallback dlnaActionCallback);

    public static native int getDeviceTransportInfo(String udn, TransportInfoCallback callback);

    public static native int setPlaySpeed(String udn, float speed, DlnaActionCallback callback);

    /**
     * The List goes across the JNI boundary as is; because generics are erased, native code sees
     * only the list object and its elements.
     */
    public static native int setNextPlayRequests(String udn, List<PlayRequest> nextPlayRequests, DlnaActionCallback callback);

    public static native int addDiscoveryObserver(DiscoveryObserver discoveryObserver);

    public static native int removeDiscoveryObserver(DiscoveryObserver discoveryObserver);

    public static native int addDeviceObserver(DeviceObserver deviceObserver);

    public static native int removeDeviceObserver(DeviceObserver deviceObserver);

    public static native int addDlnaStatObserver(DlnaStatCallback dlnaStatCallback);

    public static native int removeDlnaStatObserver(DlnaStatCallback dlnaStatCallback);

    // 获得当前设备播放位置信息
    public static native int getDevicePlayingPosition(String udn, PlayPositionCallback callback);

    // 获取正在播放的媒体信息
    public static native int getDevicePlayingMediaInfo(String udn, MediaInfoCallback callback);

    // 获取当前播放状态
    public static native int getDevicePlayStatus(String udn, PlayStatusCallback callback);

    // 添加播放状态监听器
    public static native int addDevicePlayStatusObserver(String udn, PlayStatusCallback callback);

    /**
     * Only the udn is passed, unlike the add method that also takes a callback, so removal cannot
     * pick out one callback object for a device.
     */
    public static native int removeDevicePlayStatusObserver(String udn);

    public static native int downloadDeviceDescByIp(String host);

    /**
     * 根据IP查找缓存的设备
     */
    public static native DmrDevice getDeviceByIp(String ip);

    /**
     * 根据UDN查找缓存的设备
     */
    public static native DmrDevice getDeviceByUdn(String udn);

    /**
     * 根据SSID、bssid查找缓存的设备
     */
    public static native List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid);

    /**
     * http server 增加virtual dir
     */
    public static native int httpServerAddVirtualDir(String vpath);

    /**
     * http server 删除 virtualdir
     */
    public static native int httpServerRemoveVirtualDir(String vpath);

    /**
     * 设置httpserver的回调
     */
    public static native int httpServerSetOpenCallback(ServerOpenCallback serverOpenCallback);

    /**
     * Each HTTP server stage (open, get info, read, close) has its own single-callback setter,
     * with no remove counterpart.
     */
    public static native int httpServerSetGetInfoCallback(ServerGetInfoCallback serverGetInfoCallback);

    public static native int httpServerSetReadCallback(ServerReadCallback serverReadCallback);

    public static native int httpServerSetCloseCallback(ServerCloseCallback serverCloseCallback);

    /**
     * 返回httpserver的uri地址
     */
    public static native String getHttpServerHostAndPort();

    /**
     * DlnaWifiStateObserver.getConnectedSSID and getConnectedBSSID return null when Wi-Fi is not
     * connected, so callers feeding them in here must handle that case.
     */
    public static native int changeSsidAndBssid(String ssid, String bssid);

    /**
     * 私有通用指令
     */
    public static native int privateCommonCMD(String dstDevice, String command, DlnaStrCallback dlnaStrCallback);

    // 投屏
    public static native int privateSetMiracast(String dstDevice, String seturl, DlnaStrCallback dlnaStrCallback);

    public static native int privateGetMiracastStatus(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateGetSystemInfo(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateFactoryReset(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateOpenDingMode(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateNetDiagnosis(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateRemoteDiagnosis(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateReboot(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateReconnect(String dstDevice, DlnaStrCallback dlnaStrCallback);

    public static native int privateAdjustSize(String dstDevice, int size, DlnaStrCallback dlnaStrCallback);

    public static native int privateAdjustResolution(String dstDevice, int resolution, DlnaStrCallback dlnaStrCallback);

    public static native int forceClearDeviceList();

    /**
     * Unlike the other private commands, this one reports through a DlnaActionCallback instead of
     * a DlnaStrCallback.
     */
    public static native int privateSendClickEvent(String dstDevice, String msg, DlnaActionCallback dlnaActionCallback);

    public static native int privateGetVideoShortCut(String dstDevice, int startTime, int nVideoShortCutStatus, int Duration, DlnaStrCallback dlnaStrCallback);

    public static native int sendCmdToDevice(String udn, String cmd, DlnaActionCallback dlnaActionCallback);

    public static native String generateVideoMetadata(PlayRequest playRequest);

    public static native int privateRename(String dstDevice, String name, DlnaStrCallback dlnaStrCallback);

    public static native int privateSetOccult(String dstDevice, String seturl, DlnaStrCallback dlnaStrCallback);

    public static native int subscribe(String uuid, DlnaStrCallback dlnaStrCallback);

    /**
     * Takes a serviceID and sid rather than the uuid passed to subscribe, so callers need those
     * two values to undo a subscription.
     */
    public static native int unsubscribe(String serviceID, String sid, DlnaStrCallback dlnaStrCallback);
}
