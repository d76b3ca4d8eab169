/*
 * Public facade for the DLNA control point: stack lifecycle, device discovery and cached lookups,
 * playback and volume control of a renderer addressed by UDN, observer registration, the embedded
 * HTTP server's callbacks and virtual dirs, and private device commands. Many methods match
 * DlnaJni entries by name, yet several signatures differ: startPlay takes and returns a
 * PlayRequest rather than separate strings, privateSetMiracast takes a boolean where the native
 * entry takes a URL string, and add/removeDeviceObserver return boolean instead of int. Play,
 * pause, seek, stopPlay, setSpeed and the track methods have no same-named DlnaJni entry.
 */
package com.youku.dlnadmc;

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

import java.util.List;

/**
 * Public, unlike DlnaJni and DlnaWifiStateObserver, so code outside the package works through this
 * type. Most methods return an int, whose values are given no meaning here.
 */
public interface MTDlna {

    /**
     * Returns nothing, so a failed setup cannot show up in the result; isStackInited is the query
     * for readiness. getDlnaConfig returns the same MTDlnaConfig type.
     */
    public void init(MTDlnaConfig dlnaConfig);

    /**
     * The void counterpart of init, separate from reset, which also takes no arguments.
     */
    public void destroy();

    /**
     * 开始搜索
     */
    public int searchDevice();

    /**
     * Named as the counterpart of startTrackPlayStatus but takes no udn, so it cannot single out
     * one tracked device.
     */
    public int stopTrack();

    /**
     * 开始投射
     */
    public PlayRequest startPlay(PlayRequest playRequest, DlnaActionCallback controlPointCallback);

    /**
     * 停止投射
     */
    public int stopPlay(String udn, DlnaActionCallback controlPointCallback);

    /**
     * 播放
     */
    public int play(String udn, DlnaActionCallback controlPointCallback);

    /**
     * 暂停
     */
    public int pause(String udn, DlnaActionCallback controlPointCallback);

    /**
     * seek到指定的pos
     */
    public int seek(String udn, int pos, DlnaActionCallback controlPointCallback);

    /**
     * 设置播放速度
     */
    public int setSpeed(String udn, String speedStr, DlnaActionCallback controlPointCallback);


    /**
     * 获取设备当前音量
     */
    public int getVolume(String udn, DlnaVolumeCallback dlnaVolumeCallback);

    /**
     * 设置音量
     */
    public int setVolume(String udn, int index, DlnaActionCallback dlnaActionCallback);

    /**
     * 设置扬声器的静音状态
     */
    public int setMute(String udn, boolean mute, DlnaActionCallback stateCallback);

    /**
     * 获取当前扬声器的静音状态
     */
    public int getMute(String udn, DlnaMuteCallback muteCallback);

    /**
     * 获取指定设备的播放状态
     */
    public int getPlayStatus(String udn, PlayStatusCallback callback);

    /**
     * 设置播放速度
     */
    public int setPlaySpeed(String udn, float speed, DlnaActionCallback dlnaActionCallback);

    /**
     * 设置下一集视频
     */
    public int setNextPlayRequests(String udn, List<PlayRequest> nextPlayRequests, DlnaActionCallback dlnaActionCallback);

    /**
     * 获取设备列表更新的消息
     */
    public int addDiscoveryObserver(DiscoveryObserver discoveryObserver);

    /**
     * 删除已经注册的设备列表更新的消息
     */
    public int removeDiscoveryObserver(DiscoveryObserver discoveryObserver);

    /**
     * 新增设备的回调
     */
    public boolean addDeviceObserver(DeviceObserver deviceObserver);

    /**
     * 删除已经注册的设备的回调
     */
    public boolean removeDeviceObserver(DeviceObserver deviceObserver);

    /**
     * 添加监控事件
     */
    public int addDlnaStatObserver(DlnaStatCallback dlnaStatCallback);

    /**
     * 删除已经注册的监控事件
     */
    public int removeDlnaStatObserver(DlnaStatCallback dlnaStatCallback);

    /**
     * http server设置打开流的回调
     */
    public int httpServerSetOpenCallback(ServerOpenCallback serverOpenCallback);

    /**
     * http server获取文件信息的回调
     */
    public int httpServerSetGetInfoCallback(ServerGetInfoCallback serverGetInfoCallback);

    /**
     * 读取回调
     */
    public int httpServerSetReadCallback(ServerReadCallback serverReadCallback);

    /**
     * 关闭的回调
     */
    public int httpServerSetCloseCallback(ServerCloseCallback serverCloseCallback);

    /**
     * 是否初始化完毕
     */
    public boolean isStackInited();

    /**
     * Takes nothing and returns nothing, and is a separate operation from destroy.
     */
    public void reset();

    /**
     * Returns the same MTDlnaConfig type that init accepts.
     */
    public MTDlnaConfig getDlnaConfig();

    // 开始跟踪指定设备的播放状态
    public int startTrackPlayStatus(String udn, TrackPlayStatusCallback callback);

    /**
     * 通过下载设备描述，获取设备具体信息
     */
    public int downloadDeviceDescByIp(String host);

    /**
     * 强制清除设备列表
     */
    public int forceClearDeviceList();

    /**
     * 获取对应的设备
     *
     * @param ip 设备的ip地址
     * @return 设备信息
     */
    public DmrDevice getDeviceByIp(String ip);

    /**
     * 获取对应的设备
     *
     * @param udn 设备的udn
     * @return 设备信息
     */
    public DmrDevice getDeviceByUdn(String udn);

    /**
     * 根据SSID和BSSID获取设备
     */
    public List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid);

    /**
     * 返回当前运行的http server的地址和端口字符串
     */
    public String getHttpServerHostAndPort();

    /**
     * 增加virual dir
     */
    public int httpServerAddVirtualDir(String vpath);

    /**
     * 删除virual dir
     */
    public int httpServerRemoveVirtualDir(String vpath);

    /**
     * Description：私有协议调整分辨率接口
     *
     * @param dstDevice  设备UDN
     * @param resolution 分辨率值
     */
    public int privateAdjustResolution(String dstDevice, int resolution, DlnaStrCallback callback);


    /**
     * Description：私有协议调整尺寸
     * @param dstDevice 设备UDN
     */
    public int privateAdjustSize(String dstDevice, int percent, DlnaStrCallback callback);

    /**
     * Description：私有协议通用指令
     * @param dstDevice 设备UDN
     */
    public int privateCommonCMD(String dstDevice, String msg, DlnaStrCallback callback);

/**********************************TV独立控制项**********************************/

    /**
     * Description：私有协议触发设备投屏动作
     */
    public int privateSetMiracast(String dstDevice, boolean enable, DlnaStrCallback callback);

    /**
     * Description：私有协议获取设备投屏程序状态
     */
    public int privateGetMiracastStatus(String dstDevice, DlnaStrCallback callback);

    /**
     * Description 获取设备系统信息
     */
    public int privateGetSystemInfo(String dstDevice, DlnaStrCallback callback);

    /**
     * Description：私有协议电视恢复出厂设置
     */
    public int privateFactoryReset(String dstDevice, DlnaStrCallback callback);

    /**
     * Description：私有协议进入4KTVDing模式
     */
    public int privateOpenDingMode(String dstDevice, DlnaStrCallback callback);

    /**
     * Description：私有协议TV端网路链接诊断接口
     */
    public int privateNetDiagnosis(String dstDevice, DlnaStrCallback callback);

    /**
     * Description  TV端诊断远端网络接口
     */
    public int privateRemoteDiagnosis(String dstDevice, DlnaStrCallback callback);

    /**
     * Description 重新连接
     */
    public int privateReconnect(String dstDevice, DlnaStrCallback callback);

    /**
     * Description：重启设备
     */
    public int privateReboot(String dstDevice, DlnaStrCallback callback);

    /**
     * Description 重命名设备
     */
    public int privateRename(String dstDevice, String rename, DlnaStrCallback callback);

    /**
     * Description 画面合盖功能
     */
    public int privateSetOccult(String dstDevice, String status, DlnaStrCallback callback);

    /**
     * Description 获取视频缩略图
     */
    public int privateGetVideoShortCut(String dstDevice, int startTime, int nVideoShortCutStatus, int duration, DlnaStrCallback callback);

    /**
     * Description 发送点击指令
     */
    public int privateSendClickEvent(String dstDevice, String msg, DlnaActionCallback callback);

    /**
     * Description 订阅指定设备
     */
    public int subscribe(String udn, DlnaStrCallback callback);

    /**
     * Description 取消订阅
     */
    public int unsubscribe(String udn, String sid, DlnaStrCallback callback);

}
