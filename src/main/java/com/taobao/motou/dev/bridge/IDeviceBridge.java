package com.taobao.motou.dev.bridge;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.util.List;

/**
 * One facade over the TV box or dongle in use: finding renderers (DLNA), casting to them and
 * following what they play, their remote keys and private commands, and the inter-device link
 * (IDC) to the device being polled. Callbacks run on the main thread.
 */
public interface IDeviceBridge {
    // ------------------------------------------------------------ renderers of the network

    /** Asks the renderers of the current network to announce themselves. */
    void search();

    /** Reads the description of the renderer at this address, as a search would find it. */
    void searchDlnaByIp(String ip);

    /** Forgets every renderer found so far; observers hear onRemove for each. */
    void clearDlnaDevices();

    /** Restarts the DLNA stack. */
    void resetDlnaSDK();

    /** @return the renderer with this udn, or null when none was found */
    DeviceClient getDeviceByUuid(String udn);

    /** @return the renderer at this address on the current network, or null */
    DeviceClient getDeviceByIP(String ip);

    void registerDeviceObserver(IDeviceObserver observer);

    void unregisterDeviceObserver(IDeviceObserver observer);

    // ------------------------------------------------------------ the device in use

    /**
     * Watches this device: until it is found it is searched for by its address, and once found the
     * inter-device link to it is kept up.
     */
    void pollDevice(DeviceKey key);

    /** @return the watched device if it is found, else null */
    DeviceClient getPollDevice();

    /** Stops watching for a while; the watched device stays the same. */
    void pausePollDevice();

    void resumePollDevice();

    // ------------------------------------------------------------ casting

    /** Casts the request to its client. The request becomes req() at once. */
    void start(HurlRequest request, HurlScreenCallback callback);

    /** Stops what the device plays. */
    void stop();

    void seek(int ms);

    /** Drops the request, its state and the last play status, as for another device. */
    void reset();

    /** @param factor 1 is normal speed */
    void setPlaySpeed(float factor);

    /** @return the speed the device reports, 1 when unknown */
    float getPlayerPlaySpeed();

    /** Gives the device the requests to play after the current one. */
    void setNextPlayRequestList(List<HurlRequest> requests);

    /** @return the latest request: cast by start or describing a tracked play; null after reset */
    HurlRequest req();

    /** Makes the request describe what the device plays, without casting it. */
    void setCurRequest(HurlRequest request);

    DevProjStat stat();

    /** @return the device's transport state: 1 stopped, 2 playing, 3 transitioning, 4 paused */
    int getTransportState();

    /** @return the latest play status of the tracked device, or null */
    PlayStatus getPlayStatus();

    /** Asks the device once for its play status. */
    void getPlayStatus(String udn, PlayStatusCallback callback);

    /** Follows the play status of this device, about once a second, for the listeners. */
    void startTrackPlayStatus(String udn);

    void stopTrackPlayStatus();

    void registerTrackPlayStatusListener(TrackPlayStatusCallback listener);

    void unregisterTrackPlayStatusListener(TrackPlayStatusCallback listener);

    /** @return true when the watched device supports the capability in at least this version */
    boolean isSupport(String capability, int ver);

    // ------------------------------------------------------------ remote keys

    /** @return true when the watched device takes key clicks */
    boolean supportClickEvent();

    /** @return true when the click was sent */
    boolean sendClickEventIf(IBKey key);

    /** Sends a key going down or up over the inter-device link, if it is up. */
    void sendKeyEventIf(IBKey key, boolean down);

    // ------------------------------------------------------------ private commands

    void startMiracast();

    void stopMiracast();

    /** Reads the watched device's system info for the system info callbacks. */
    void getSysInfo();

    /**
     * Gives the watched device a new name; the rename callbacks hear it once the device took it.
     *
     * @return false when no device is watched
     */
    boolean rename(String newName);

    void registerSystemInfoCallback(DevInfocallback callback);

    void unregisterSystemInfoCallback(DevInfocallback callback);

    void registerRenameCallback(DevRenameCallback callback);

    void unregisterRenameCallback(DevRenameCallback callback);

    // ------------------------------------------------------------ inter-device link

    boolean isIdcEstablished();

    /** @return the device at the other end of the link, or null when it is not established */
    DevIdc.IdcInfo getEstablishedDevIdcInfo();

    /** Sends the screenshot request over the link; the answer goes to the callback. */
    void sendIdcCmdReq(DevIdc.IdcCmdPackageScreenShotReq req, IIdcCmdCallback callback);

    /** Drops the callback's pending requests. */
    void cancelIdcReqIf(IIdcCmdCallback callback);
}
