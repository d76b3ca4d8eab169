/*
 * Drives TV devices through the MTDlna control point and through the IDC link, and turns their
 * callbacks into main-thread events. It keeps one DeviceClient per udn, along with a watched
 * device key that a 5-second main-thread poll searches for and links to over IDC. It also holds
 * casting state (the current request, its stat and speed), play-status tracking for one udn, and
 * listener lists for devices, tracking, system info and rename. Commands go to targetUdn: the
 * watched device if it is found, else the client of the current request. Private-command answers
 * pass through MainStrCallback, which turns failure into a null result; screenshot requests are
 * kept per callback so a cancel or a link drop can end them.
 */
package com.taobao.motou.dev.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_CmdRespBase;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_KeyEvent;
import com.tmalltv.tv.lib.ali_tvidclib.packet.IdcPacket_LoginReq;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device bridge over the DLNA control point (MTDlnaApi) and the inter-device link (IDC
 * bundle). DLNA results may come on a stack thread; everything the bridge hands out runs on the
 * main thread.
 */
class DeviceBridge implements IDeviceBridge {
    /** How often the watched device is looked for, and its link checked. */
    static final int POLL_INTERVAL = 5000;

    /**
     * The application context is kept so this long-lived object does not hold an activity.
     */
    private final Context mCtx;
    /**
     * Created by MTDlnaApi.init in the constructor; every DLNA call here goes through it.
     */
    private final MTDlna mDlna;
    /**
     * Drives the poll loop and the posting of callbacks that must not run inline.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** One client per udn, so what is stored on a client (its system info) stays with it. */
    private final Map<String, DeviceClient> mClients = new HashMap<>();
    /**
     * Observers are called over a copy of this list, so an observer may unregister from inside its
     * own callback.
     */
    private final List<IDeviceObserver> mDeviceObservers = new ArrayList<>();

    /**
     * Set by pollDevice; null means no device is watched. Lookups use its UUID when that is valid,
     * else its IP.
     */
    private DeviceKey mPollKey;
    /**
     * While this is true, the poll loop stops and checkPollDevice reports no device and opens no
     * link.
     */
    private boolean mPollPaused;

    private HurlRequest mCurRequest;
    /**
     * Set to PREPARING by start, to PROJECTING by a successful start or by setCurRequest, and to
     * IDLE by stop, reset or a failed start.
     */
    private DevProjStat mStat = DevProjStat.IDLE;
    /**
     * The speed last requested, used by getPlayerPlaySpeed when tracking gives no positive speed.
     */
    private float mSpeed = 1f;

    /**
     * Only tracking answers for this udn are accepted; stopTrackPlayStatus sets it to null so late
     * answers are dropped.
     */
    private String mTrackUdn;
    /**
     * The latest tracked status. It is cleared by reset and when tracking switches to another udn.
     */
    private PlayStatus mPlayStatus;
    private final List<TrackPlayStatusCallback> mTrackListeners = new ArrayList<>();

    private final List<DevInfocallback> mSysInfoCallbacks = new ArrayList<>();
    private final List<DevRenameCallback> mRenameCallbacks = new ArrayList<>();

    /**
     * Pending screenshot handlers, grouped by the caller's callback, so that cancelIdcReqIf and a
     * link drop can reach every one of them.
     */
    private final Map<IIdcCmdCallback, List<IdcPublic.IIdcCmdRespHandler>> mIdcPending = new HashMap<>();
    /**
     * Makes sure the comm listener is registered once, on the first screenshot request.
     */
    private boolean mIdcListening;

    private String tag() {
        return LogEx.tag(this);
    }

    DeviceBridge(Context ctx) {
        AssertEx.logic(null != ctx);
        mCtx = ctx.getApplicationContext();
        // init has to run before the observer is added, because the observer is added to the
        // instance that init returns.
        mDlna = MTDlnaApi.init(mCtx);
        mDlna.addDeviceObserver(mDlnaDeviceObserver);
    }

    // ------------------------------------------------------------ renderers of the network

    @Override
    public void search() {
        // The return code is only logged; devices that are found arrive through
        // mDlnaDeviceObserver.
        int ret = mDlna.searchDevice();
        LogEx.i(tag(), "search ret:" + ret);
    }

    @Override
    public void searchDlnaByIp(String ip) {
        if (!StrUtil.isValidStr(ip)) {
            return;
        }
        // This asks the stack for the device description at one IP; the result also arrives
        // through the observer.
        int ret = mDlna.downloadDeviceDescByIp(ip);
        LogEx.i(tag(), "searchDlnaByIp " + ip + " ret:" + ret);
    }

    @Override
    public void clearDlnaDevices() {
        LogEx.i(tag(), "clearDlnaDevices");
        mDlna.forceClearDeviceList();
    }

    @Override
    public void resetDlnaSDK() {
        LogEx.i(tag(), "resetDlnaSDK");
        mDlna.reset();
    }

    @Override
    public DeviceClient getDeviceByUuid(String udn) {
        if (!StrUtil.isValidStr(udn)) {
            return null;
        }
        // wrap gives null when the stack has no device for that udn, or when the device has no
        // valid udn.
        return wrap(mDlna.getDeviceByUdn(udn));
    }

    @Override
    public DeviceClient getDeviceByIP(String ip) {
        if (!StrUtil.isValidStr(ip)) {
            return null;
        }
        return wrap(mDlna.getDeviceByIp(ip));
    }

    @Override
    public void registerDeviceObserver(IDeviceObserver observer) {
        AssertEx.logic(null != observer);
        // The same observer is added only once, even when registered again.
        if (!mDeviceObservers.contains(observer)) {
            mDeviceObservers.add(observer);
        }
    }

    @Override
    public void unregisterDeviceObserver(IDeviceObserver observer) {
        mDeviceObservers.remove(observer);
    }

    private DeviceClient wrap(DmrDevice dev) {
        if (null == dev || !StrUtil.isValidStr(dev.getUdn())) {
            return null;
        }
        // The same DeviceClient is handed out for each udn on every lookup, so system info stored
        // on it stays with it. setClient refreshes the DmrDevice it wraps each time.
        DeviceClient client = mClients.get(dev.getUdn());
        if (null == client) {
            client = new DeviceClient();
            mClients.put(dev.getUdn(), client);
        }
        client.setClient(dev);
        return client;
    }

    private final DeviceObserver mDlnaDeviceObserver = new DeviceObserver() {
        @Override
        public void onDeviceAdded(final DmrDevice device) {
            // The stack may report from its own thread, while the maps and observers here are used
            // on the main thread.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    DeviceClient client = wrap(device);
                    if (null == client) {
                        return;
                    }
                    LogEx.i(tag(), "device added: " + device);
                    for (IDeviceObserver observer : new ArrayList<>(mDeviceObservers)) {
                        observer.onAdded(client);
                    }
                    // If the added device is the watched one, its IDC link starts now instead of
                    // at the next poll.
                    checkPollDevice();
                }
            });
        }

        @Override
        public void onDeviceRemoved(final DmrDevice device) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (null == device || !StrUtil.isValidStr(device.getUdn())) {
                        return;
                    }
                    LogEx.i(tag(), "device removed: " + device);
                    // The client is removed from the map, so the next wrap for that udn creates a
                    // fresh client without the stored system info. A temporary client is made only
                    // so observers receive the device.
                    DeviceClient client = mClients.remove(device.getUdn());
                    if (null == client) {
                        client = new DeviceClient();
                    }
                    client.setClient(device);
                    for (IDeviceObserver observer : new ArrayList<>(mDeviceObservers)) {
                        observer.onRemove(client);
                    }
                }
            });
        }

        @Override
        public void onDeviceUpdated(final DmrDevice device) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    DeviceClient client = wrap(device);
                    if (null == client) {
                        return;
                    }
                    LogEx.i(tag(), "device updated: " + device);
                    for (IDeviceObserver observer : new ArrayList<>(mDeviceObservers)) {
                        observer.onUpdate(client);
                    }
                    // An update may change the device's IP, and checkPollDevice reconnects the
                    // link when the address differs.
                    checkPollDevice();
                }
            });
        }
    };

    // ------------------------------------------------------------ the device in use

    @Override
    public void pollDevice(DeviceKey key) {
        LogEx.i(tag(), "pollDevice " + key);
        mPollKey = key;
        mPollPaused = false;
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        // When the watched device changes and the open link goes to a different address than the
        // new key's IP, the old link is dropped. If the addresses match, the link is kept.
        if (null != idc && null != key && idc.idcComm().isEstablished()
                && !TextUtils.equals(idc.idcComm().getEstablishedDev().mDevAddr, key.getIP())) {
            // the link belongs to the device used before
            idc.idcComm().disconnectIf();
        }
        // Removing before posting keeps a single poll loop running, and its first check runs soon
        // on the main thread.
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.post(mPollRunnable);
    }

    @Override
    public DeviceClient getPollDevice() {
        DeviceKey key = mPollKey;
        if (null == key) {
            return null;
        }
        // A valid UUID is preferred over the IP; a key with only an IP is looked up by address.
        if (StrUtil.isValidStr(key.getUUID())) {
            return getDeviceByUuid(key.getUUID());
        }
        return getDeviceByIP(key.getIP());
    }

    @Override
    public void pausePollDevice() {
        LogEx.i(tag(), "pausePollDevice");
        mPollPaused = true;
        // Removing the runnable stops the loop; resumePollDevice or pollDevice starts it again.
        mHandler.removeCallbacks(mPollRunnable);
    }

    @Override
    public void resumePollDevice() {
        LogEx.i(tag(), "resumePollDevice");
        mPollPaused = false;
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.post(mPollRunnable);
    }

    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop when polling is paused or there is no key.
            if (mPollPaused || null == mPollKey) {
                return;
            }
            // When the watched device is not found, the code fetches it by IP if one is known and
            // otherwise searches broadly. A hit comes back through the observer, which calls
            // checkPollDevice again.
            if (null == checkPollDevice()) {
                if (StrUtil.isValidStr(mPollKey.getIP())) {
                    searchDlnaByIp(mPollKey.getIP());
                } else {
                    search();
                }
            }
            // Reposts every 5000 ms whether the device was found or not.
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Keeps the link up to the watched device when it is found.
     *
     * @return the watched device, or null
     */
    private DeviceClient checkPollDevice() {
        if (mPollPaused) {
            // Callers treat this null as "not found", even when the device is present.
            return null;
        }
        DeviceClient client = getPollDevice();
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        if (null != client && null != idc && StrUtil.isValidStr(client.getIp())) {
            IdcPublic.IdcDevInfo established = idc.idcComm().getEstablishedDev();
            // A connect happens only when there is no link or the link goes to another address, so
            // a poll every 5 seconds does not reconnect a link that is already open.
            if (null == established || !TextUtils.equals(established.mDevAddr, client.getIp())) {
                idc.idcComm().connect(client.getIp(), IdcPublic.IDC_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
            }
        }
        return client;
    }

    /**
     * @return the udn commands go to: the watched device, else the client of the request
     */
    private String targetUdn() {
        DeviceClient client = getPollDevice();
        // This lets commands still reach the casting target while the watched device is not found.
        if (null == client && null != mCurRequest) {
            client = mCurRequest.getClient();
        }
        return null != client ? client.getDeviceUuid() : null;
    }

    // ------------------------------------------------------------ casting

    @Override
    public void start(final HurlRequest request, final HurlScreenCallback callback) {
        AssertEx.logic(null != request);
        // The request becomes current before it is validated, so even a rejected request replaces
        // the earlier one.
        mCurRequest = request;
        final String udn = null != request.getClient() ? request.getClient().getDeviceUuid() : null;
        LogEx.i(tag(), "start " + request);
        // With no udn or URL nothing is sent. The failure, with code -1, is posted so the caller
        // always hears back later on the main thread.
        if (!StrUtil.isValidStr(udn) || !StrUtil.isValidStr(request.getPlayUrl())) {
            mStat = DevProjStat.IDLE;
            if (null != callback) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(udn, -1);
                    }
                });
            }
            return;
        }
        mStat = DevProjStat.PREPARING;
        final PlayRequest playRequest = toPlayRequest(request, udn);
        mDlna.startPlay(playRequest, new DlnaActionCallback() {
            @Override
            public void onSucceed(final String devUdn) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LogEx.i(tag(), "start succeed " + devUdn);
                        request.setUtSendStat(playRequest.getRetryTime(), playRequest.getCfgCreatePlayMetaDataTime());
                        // If start or reset has since replaced the request, this answer leaves the
                        // state alone but still reaches its own callback.
                        if (request == mCurRequest) {
                            mStat = DevProjStat.PROJECTING;
                            mSpeed = 1f;
                        }
                        if (null != callback) {
                            callback.onSuccess(devUdn);
                        }
                    }
                });
            }

            @Override
            public void onFail(final String devUdn, final int errorCode) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LogEx.w(tag(), "start failed " + devUdn + " err:" + errorCode);
                        request.setUtSendStat(playRequest.getRetryTime(), playRequest.getCfgCreatePlayMetaDataTime());
                        if (request == mCurRequest) {
                            mStat = DevProjStat.IDLE;
                        }
                        if (null != callback) {
                            callback.onFail(devUdn, errorCode);
                        }
                    }
                });
            }
        });
        // The metadata build time is known as soon as startPlay returns; the retries with the answer.
        request.setUtSendStat(playRequest.getRetryTime(), playRequest.getCfgCreatePlayMetaDataTime());
    }

    private PlayRequest toPlayRequest(HurlRequest request, String udn) {
        PlayRequest pr = new PlayRequest();
        pr.setUdn(udn);
        pr.setVideoUrl(request.getPlayUrl());
        pr.setStartPosition(request.getProgress());
        pr.setTitle(request.getTitle());
        pr.setDesc(request.getDesc());
        pr.setVid(request.getVid());
        pr.setShowId(request.getShowId());
        pr.setShowTitle(request.getShowTitle());
        pr.setFrom(request.getFrom());
        pr.setDuration(request.getDuration());
        pr.setEndPosition(request.getTailTime());
        pr.setDefinition(request.getDefinition());
        pr.setDefinitionName(request.getDefinitionName());
        // The mode is sent by its enum name, and only LIVE_WEEX marks the request as live.
        if (null != request.getProjMode()) {
            pr.setProjMode(request.getProjMode().name());
            pr.setLive(DevProject.DevProjMode.LIVE_WEEX == request.getProjMode());
        }
        pr.setH5Cast(request.isH5Cast());
        pr.setPageUrlWhenH5Cast(request.getPageUrlWhenH5Cast());
        pr.setHttpHeadersWhenH5Cast(request.getHttpHeadersWhenH5Cast());
        pr.setRequestSeqWhenH5Cast(request.getRequestSeqWhenH5Cast());
        pr.setDrmType(request.getDrmType());
        pr.setDrmSignR1(request.getDrmSignR1());
        pr.setEncryptRServer(request.getEncryptRServer());
        pr.setCopyrightKey(request.getCopyrightKey());
        pr.setCallerPkg(mCtx.getPackageName());
        pr.setCallerOS("Android " + Build.VERSION.RELEASE);
        // If reading package info fails, the caller version and name stay unset, but the request
        // is still built and returned.
        try {
            PackageInfo pi = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            pr.setCallerVersion(pi.versionName);
            pr.setCallerName(String.valueOf(mCtx.getApplicationInfo().loadLabel(mCtx.getPackageManager())));
        } catch (Exception e) {
            LogEx.w(tag(), "package info: " + e);
        }
        return pr;
    }

    @Override
    public void stop() {
        String udn = targetUdn();
        LogEx.i(tag(), "stop " + udn);
        // The state becomes IDLE at once, even when there is no device to send the stop to.
        mStat = DevProjStat.IDLE;
        if (StrUtil.isValidStr(udn)) {
            mDlna.stopPlay(udn, new LogActionCallback("stop"));
        }
    }

    @Override
    public void seek(int ms) {
        String udn = targetUdn();
        LogEx.i(tag(), "seek " + ms + " " + udn);
        if (StrUtil.isValidStr(udn)) {
            mDlna.seek(udn, ms, new LogActionCallback("seek"));
        }
    }

    @Override
    public void reset() {
        LogEx.i(tag(), "reset");
        mCurRequest = null;
        mStat = DevProjStat.IDLE;
        mPlayStatus = null;
        mSpeed = 1f;
    }

    @Override
    public void setPlaySpeed(float factor) {
        String udn = targetUdn();
        LogEx.i(tag(), "setPlaySpeed " + factor + " " + udn);
        if (StrUtil.isValidStr(udn)) {
            // mSpeed changes only when a device exists to send the new speed to.
            mSpeed = factor;
            mDlna.setPlaySpeed(udn, factor, new LogActionCallback("setPlaySpeed"));
        }
    }

    @Override
    public float getPlayerPlaySpeed() {
        PlayStatus status = mPlayStatus;
        // A tracked speed above 0 wins; a tracked speed of 0 or no status falls back to mSpeed.
        if (null != status && null != status.getTransportInfo() && status.getTransportInfo().getSpeed() > 0) {
            return status.getTransportInfo().getSpeed();
        }
        return mSpeed;
    }

    @Override
    public void setNextPlayRequestList(List<HurlRequest> requests) {
        String udn = targetUdn();
        if (!StrUtil.isValidStr(udn)) {
            LogEx.w(tag(), "setNextPlayRequestList no device");
            return;
        }
        List<PlayRequest> next = new ArrayList<>();
        // A null list is sent as an empty list of next requests.
        if (null != requests) {
            for (HurlRequest request : requests) {
                next.add(toPlayRequest(request, udn));
            }
        }
        LogEx.i(tag(), "setNextPlayRequestList " + next.size());
        mDlna.setNextPlayRequests(udn, next, new LogActionCallback("setNextPlayRequests"));
    }

    @Override
    public HurlRequest req() {
        return mCurRequest;
    }

    @Override
    public void setCurRequest(HurlRequest request) {
        mCurRequest = request;
        // Only local state changes here; nothing is sent to the device.
        mStat = null != request ? DevProjStat.PROJECTING : DevProjStat.IDLE;
    }

    @Override
    public DevProjStat stat() {
        return mStat;
    }

    @Override
    public int getTransportState() {
        PlayStatus status = mPlayStatus;
        if (null == status || null == status.getTransportInfo()) {
            // With nothing tracked, the state reads as stopped.
            return PlayStatus.TransportInfo.STATE_STOPPED;
        }
        return status.getTransportInfo().getTransportState();
    }

    @Override
    public PlayStatus getPlayStatus() {
        return mPlayStatus;
    }

    @Override
    public void getPlayStatus(final String udn, final PlayStatusCallback callback) {
        AssertEx.logic(null != callback);
        int ret = mDlna.getPlayStatus(udn, new PlayStatusCallback() {
            @Override
            public void onSucceed(final String devUdn, final PlayStatus playStatus) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSucceed(devUdn, playStatus);
                    }
                });
            }

            @Override
            public void onFail(final String devUdn, final int errorCode) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(devUdn, errorCode);
                    }
                });
            }
        });
        // When the stack rejects the call, the failure is posted so the callback still runs once
        // on the main thread.
        if (0 != ret) {
            final int err = ret;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(udn, err);
                }
            });
        }
    }

    @Override
    public void startTrackPlayStatus(String udn) {
        if (!StrUtil.isValidStr(udn)) {
            return;
        }
        LogEx.i(tag(), "startTrackPlayStatus " + udn);
        // Switching to another udn clears the old device's status; tracking the same udn again
        // keeps it.
        if (!TextUtils.equals(udn, mTrackUdn)) {
            mPlayStatus = null;
        }
        mTrackUdn = udn;
        mDlna.startTrackPlayStatus(udn, mTrackCallback);
    }

    @Override
    public void stopTrackPlayStatus() {
        LogEx.i(tag(), "stopTrackPlayStatus " + mTrackUdn);
        mTrackUdn = null;
        mDlna.stopTrack();
    }

    @Override
    public void registerTrackPlayStatusListener(TrackPlayStatusCallback listener) {
        AssertEx.logic(null != listener);
        if (!mTrackListeners.contains(listener)) {
            mTrackListeners.add(listener);
        }
    }

    @Override
    public void unregisterTrackPlayStatusListener(TrackPlayStatusCallback listener) {
        mTrackListeners.remove(listener);
    }

    private final TrackPlayStatusCallback mTrackCallback = new TrackPlayStatusCallback() {
        @Override
        public void onTrackPlayStatus(final String udn, final PlayStatus playStatus) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Answers without a status, or for a udn no longer tracked, are ignored.
                    if (null == playStatus || !TextUtils.equals(udn, mTrackUdn)) {
                        return;
                    }
                    mPlayStatus = playStatus;
                    for (TrackPlayStatusCallback listener : new ArrayList<>(mTrackListeners)) {
                        listener.onTrackPlayStatus(udn, playStatus);
                    }
                }
            });
        }

        @Override
        public void onTrackError(final String udn, final int errorCode) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.equals(udn, mTrackUdn)) {
                        return;
                    }
                    for (TrackPlayStatusCallback listener : new ArrayList<>(mTrackListeners)) {
                        listener.onTrackError(udn, errorCode);
                    }
                }
            });
        }
    };

    @Override
    public boolean isSupport(String capability, int ver) {
        DeviceClient client = getPollDevice();
        // Only a wrapped DmrDevice can report capabilities; anything else counts as unsupported.
        return null != client && client.getClient() instanceof DmrDevice
                && ((DmrDevice) client.getClient()).isSupport(capability, ver);
    }

    // ------------------------------------------------------------ remote keys

    @Override
    public boolean supportClickEvent() {
        DeviceClient client = getPollDevice();
        // Click events over DLNA are offered only for devices that report isOwnDevice.
        return null != client && client.isOwnDevice();
    }

    @Override
    public boolean sendClickEventIf(IBKey key) {
        AssertEx.logic(null != key);
        if (!supportClickEvent()) {
            return false;
        }
        // supportClickEvent has just confirmed that the device is present.
        String udn = getPollDevice().getDeviceUuid();
        int ret = mDlna.privateSendClickEvent(udn, key.name(), new LogActionCallback("click " + key));
        LogEx.i(tag(), "sendClickEventIf " + key + " ret:" + ret);
        // true means the stack accepted the command, not that the device acted on it.
        return 0 == ret;
    }

    @Override
    public void sendKeyEventIf(IBKey key, boolean down) {
        AssertEx.logic(null != key);
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        // Key events go over the IDC link rather than DLNA; without an open link they are dropped.
        if (null == idc || !idc.idcComm().isEstablished()) {
            LogEx.w(tag(), "sendKeyEventIf " + key + " no link");
            return;
        }
        IdcPacket_KeyEvent pkt = new IdcPacket_KeyEvent();
        pkt.mKeyCode = key.mKeyCode;
        pkt.mDown = down;
        idc.idcComm().sendPacket(pkt);
    }

    // ------------------------------------------------------------ private commands

    @Override
    public void startMiracast() {
        setMiracast(true);
    }

    @Override
    public void stopMiracast() {
        setMiracast(false);
    }

    private void setMiracast(boolean enable) {
        String udn = targetUdn();
        LogEx.i(tag(), "setMiracast " + enable + " " + udn);
        if (!StrUtil.isValidStr(udn)) {
            return;
        }
        // Hands the device's answer, or null on failure, to MiracastManager on the main thread.
        MainStrCallback callback = new MainStrCallback() {
            @Override
            void onResult(String devUdn, String result) {
                MiracastManager.getInstance().onMiracastStatus(devUdn, result);
            }
        };
        callback.checkSent(udn, mDlna.privateSetMiracast(udn, enable, callback));
    }

    /**
     * Sets the device's audio-to-phone ("occult") status; the device answers with the status
     * now set, or null when it failed.
     */
    void setOccult(String status, final OccultStatusCallback callback) {
        String udn = targetUdn();
        LogEx.i(tag(), "setOccult " + status + " " + udn);
        if (!StrUtil.isValidStr(udn)) {
            // With no target, the callback runs at once with null, on the calling thread.
            callback.onOccultStatus(null);
            return;
        }
        MainStrCallback strCallback = new MainStrCallback() {
            @Override
            void onResult(String devUdn, String result) {
                callback.onOccultStatus(result);
            }
        };
        strCallback.checkSent(udn, mDlna.privateSetOccult(udn, status, strCallback));
    }

    interface OccultStatusCallback {
        void onOccultStatus(String status);
    }

    @Override
    public void getSysInfo() {
        final String udn = targetUdn();
        if (!StrUtil.isValidStr(udn)) {
            LogEx.i(tag(), "getSysInfo no device");
            return;
        }
        MainStrCallback callback = new MainStrCallback() {
            @Override
            void onResult(String devUdn, String result) {
                // A null result is a failure, and no listener is told about it.
                if (null == result) {
                    return;
                }
                DevSystemInfo info;
                try {
                    info = DevSystemInfo.parserFromJson(new JSONObject(result));
                } catch (Exception e) {
                    LogEx.w(tag(), "system info of " + devUdn + " unreadable: " + e);
                    return;
                }
                // Info is stored only when the answering udn has already been wrapped into a
                // client.
                DeviceClient client = mClients.get(devUdn);
                if (null != client) {
                    client.setSystemInfo(info.getOriMsg());
                }
                for (DevInfocallback infoCallback : new ArrayList<>(mSysInfoCallbacks)) {
                    infoCallback.onGetSystemInfo(info);
                }
            }
        };
        callback.checkSent(udn, mDlna.privateGetSystemInfo(udn, callback));
    }

    @Override
    public boolean rename(final String newName) {
        String udn = targetUdn();
        // false is returned only when there is no target or the name is invalid.
        if (!StrUtil.isValidStr(udn) || !StrUtil.isValidStr(newName)) {
            return false;
        }
        LogEx.i(tag(), "rename " + udn + " to " + newName);
        MainStrCallback callback = new MainStrCallback() {
            @Override
            void onResult(String devUdn, String result) {
                if (null == result) {
                    return;
                }
                for (DevRenameCallback renameCallback : new ArrayList<>(mRenameCallbacks)) {
                    renameCallback.onRename(newName);
                }
            }
        };
        callback.checkSent(udn, mDlna.privateRename(udn, newName, callback));
        // true is returned even when checkSent failed; in that case listeners are simply not told.
        return true;
    }

    @Override
    public void registerSystemInfoCallback(DevInfocallback callback) {
        AssertEx.logic(null != callback);
        if (!mSysInfoCallbacks.contains(callback)) {
            mSysInfoCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterSystemInfoCallback(DevInfocallback callback) {
        mSysInfoCallbacks.remove(callback);
    }

    @Override
    public void registerRenameCallback(DevRenameCallback callback) {
        AssertEx.logic(null != callback);
        if (!mRenameCallbacks.contains(callback)) {
            mRenameCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterRenameCallback(DevRenameCallback callback) {
        mRenameCallbacks.remove(callback);
    }

    // ------------------------------------------------------------ inter-device link

    @Override
    public boolean isIdcEstablished() {
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        return null != idc && idc.idcComm().isEstablished();
    }

    @Override
    public DevIdc.IdcInfo getEstablishedDevIdcInfo() {
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        IdcPublic.IdcDevInfo dev = null != idc ? idc.idcComm().getEstablishedDev() : null;
        if (null == dev) {
            return null;
        }
        // IdcInfo is an inner class, so it needs a DevIdc instance to build.
        DevIdc.IdcInfo info = new DevIdc().new IdcInfo();
        info.mDevAddr = dev.mDevAddr;
        info.mDevUuid = dev.mDevUuid;
        info.mDevName = dev.mDevName;
        info.mDevModel = dev.mDevModel;
        // Any type other than WAN maps to LAN.
        info.mDevType = IdcPublic.IdcDevType.WAN == dev.mDevType ? DevIdc.IdcDevType.WAN : DevIdc.IdcDevType.LAN;
        return info;
    }

    @Override
    public void sendIdcCmdReq(final DevIdc.IdcCmdPackageScreenShotReq req, final IIdcCmdCallback callback) {
        AssertEx.logic(null != req);
        AssertEx.logic(null != callback);
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        // Without command support, nothing is sent and the callback is never called.
        if (null == idc || !idc.isIdcCmdsAvailable()) {
            LogEx.w(tag(), "sendIdcCmdReq no link");
            return;
        }
        IdcPacket_Cmd_ScreenShot_Req pkt = new IdcPacket_Cmd_ScreenShot_Req();
        pkt.mResizeW = req.mResizeW;
        pkt.mResizeH = req.mResizeH;
        pkt.mCompressQuality = req.mCompressQuality;
        IdcPublic.IIdcCmdRespHandler handler = new IdcPublic.IIdcCmdRespHandler() {
            @Override
            public void onResp(IdcPacket_CmdRespBase resp) {
                // The handler removes itself before reporting, and an empty list is dropped so the
                // map holds no finished callbacks.
                List<IdcPublic.IIdcCmdRespHandler> pending = mIdcPending.get(callback);
                if (null != pending) {
                    pending.remove(this);
                    if (pending.isEmpty()) {
                        mIdcPending.remove(callback);
                    }
                }
                DevIdc devIdc = new DevIdc();
                DevIdc.IdcCmdPackageReqResult result;
                // Only a screenshot response with RESULT_OK carries an image. A null resp comes
                // from onDisconnected and gives an empty result.
                if (resp instanceof IdcPacket_Cmd_ScreenShot_Resp && IdcPacket_CmdRespBase.RESULT_OK == resp.mResult) {
                    result = devIdc.new IdcCmdScreenShotReqResult(((IdcPacket_Cmd_ScreenShot_Resp) resp).mImgData);
                } else {
                    LogEx.w(tag(), "screenshot " + req.mCmdReqID + " failed: " + (null != resp ? String.valueOf(resp.mResult) : "link lost"));
                    result = devIdc.new IdcCmdPackageReqResult();
                }
                callback.onResp(req, result);
            }
        };
        // The listener is registered on the first request and kept from then on.
        if (!mIdcListening) {
            // answers of requests pending when the link drops never come
            idc.idcComm().registerCommListener(mIdcCommListener);
            mIdcListening = true;
        }
        // Several requests made with the same callback share one list, so a single cancel ends
        // them all.
        List<IdcPublic.IIdcCmdRespHandler> pending = mIdcPending.get(callback);
        if (null == pending) {
            pending = new ArrayList<>();
            mIdcPending.put(callback, pending);
        }
        pending.add(handler);
        idc.idcCmds().sendCmdReq(pkt, handler);
        // The id is copied from the packet after sendCmdReq has run.
        req.mCmdReqID = pkt.mCmdReqID;
    }

    private final IdcPublic.IIdcCommListener mIdcCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
        }

        @Override
        public void onDisconnected() {
            // The handlers are collected before the map is cleared, because each onResp looks in
            // mIdcPending; after the clear those lookups find nothing to remove.
            List<IdcPublic.IIdcCmdRespHandler> handlers = new ArrayList<>();
            for (List<IdcPublic.IIdcCmdRespHandler> pending : mIdcPending.values()) {
                handlers.addAll(pending);
            }
            mIdcPending.clear();
            for (IdcPublic.IIdcCmdRespHandler handler : handlers) {
                handler.onResp(null);
            }
        }
    };

    @Override
    public void cancelIdcReqIf(IIdcCmdCallback callback) {
        // Removing the list first means that, if an answer still arrives, its handler finds no
        // entry to remove.
        List<IdcPublic.IIdcCmdRespHandler> pending = mIdcPending.remove(callback);
        IdcPublic.IIdcApi idc = IdcApiBu.api();
        if (null == pending || null == idc) {
            return;
        }
        for (IdcPublic.IIdcCmdRespHandler handler : pending) {
            idc.idcCmds().cancelReqIf(handler);
        }
    }

    // ------------------------------------------------------------ helpers

    private void runOnMain(Runnable r) {
        // On the main thread the runnable runs inline; from any other thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    /**
     * Used for commands whose answer matters only for the log.
     */
    private class LogActionCallback implements DlnaActionCallback {
        private final String mAction;

        LogActionCallback(String action) {
            mAction = action;
        }

        @Override
        public void onSucceed(String udn) {
            LogEx.i(tag(), mAction + " succeed " + udn);
        }

        @Override
        public void onFail(String udn, int errorCode) {
            LogEx.w(tag(), mAction + " failed " + udn + " err:" + errorCode);
        }
    }

    /**
     * Hands a private command's answer to onResult on the main thread; a failure gives null.
     */
    private abstract class MainStrCallback implements DlnaStrCallback {
        /**
         * result is null when the command failed or was not sent.
         */
        abstract void onResult(String udn, String result);

        /**
         * A command the stack did not send gets no answer; it is failed here.
         */
        void checkSent(String udn, int ret) {
            // A non-zero code is routed through onFail, so onResult still runs once with null on
            // the main thread.
            if (0 != ret) {
                onFail(udn, ret);
            }
        }

        @Override
        public void onSucceed(final String udn, final String result) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    onResult(udn, result);
                }
            });
        }

        @Override
        public void onFail(final String udn, final int errorCode) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    LogEx.w(tag(), "private command to " + udn + " failed: " + errorCode);
                    onResult(udn, null);
                }
            });
        }
    }
}
