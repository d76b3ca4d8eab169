// Stand-in for the native DLNA library behind com.youku.dlnadmc.DlnaJni (libMoTouDlna, not
// available here) and for the renderers on the phone's network: a Robolectric shadow simulating
// the control point stack (discovery per Wi-Fi SSID/BSSID with a per-network device cache,
// AVTransport/RenderingControl actions, private commands, the phone-side HTTP server) over
// in-process SimRenderers. Callbacks are posted to the main looper. Tests and runs add renderers
// with addRenderer(...).
package com.taobao.motou.stub.dlna;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.youku.dlnadmc.MTDlnaConfig;
import com.youku.dlnadmc.Utils;
import com.youku.dlnadmc.api.DlnaSetAVTransportURIStat;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(className = "com.youku.dlnadmc.DlnaJni", isInAndroidSdk = false)
public class ShadowDlnaJni {
    /** Returned at once: the stack is not initialised. */
    public static final int ERR_NOT_INITED = -1;
    /** Returned at once: the udn is not in the device cache. */
    public static final int ERR_NO_DEVICE = -2;
    /** Reported through the callback: the device does not answer (not on the current network). */
    public static final int ERR_UNREACHABLE = -3;
    /** UPnP errors reported by the renderer through the callback. */
    public static final int ERR_NOT_SUPPORTED = 401;
    public static final int ERR_ARG = 402;
    public static final int ERR_TRANSITION = 701;
    /** How long a search lasts before onSearchStop. */
    public static final long SEARCH_TIME = 1000;

    private static final Object LOCK = new Object();
    private static final Map<String, SimRenderer> sRenderers = new LinkedHashMap<String, SimRenderer>();
    /** Found devices per network ("ssid|bssid"), kept across uninit like the native cache. */
    private static final Map<String, LinkedHashMap<String, DmrDevice>> sCache = new HashMap<String, LinkedHashMap<String, DmrDevice>>();
    private static final List<DeviceObserver> sDeviceObservers = new CopyOnWriteArrayList<DeviceObserver>();
    private static final List<DiscoveryObserver> sDiscoveryObservers = new CopyOnWriteArrayList<DiscoveryObserver>();
    private static final List<DlnaStatCallback> sStatObservers = new CopyOnWriteArrayList<DlnaStatCallback>();
    private static final Map<String, PlayStatusCallback> sStatusObservers = new HashMap<String, PlayStatusCallback>();
    private static final SimHttpServer sHttp = new SimHttpServer();
    private static boolean sInited;
    private static String sStackSsid;
    private static String sStackBssid;
    private static int sSid;

    static final class CmdFail extends RuntimeException {
        final int code;

        CmdFail(int code) {
            this.code = code;
        }
    }

    private interface Op {
        Object run(SimRenderer r);
    }

    // ---------------------------------------------------------------- test / run API

    /**
     * Puts a renderer on the network ssid/bssid (a null bssid: any access point of the ssid).
     * If the stack runs on that network, it announces itself at once (onDeviceAdded).
     * Defaults: ip the lowest loopback address 127.0.0.x no other renderer has, model "MagicCast"
     * "1.2.3(2100300423)", ap name "MagicCast_" + last 4 chars of the udn, own device, capabilities setNextPlayList,
     * skipTail, playLocalImage and supportDingMode (version 1). Change fields before the renderer
     * is found, or call updateRenderer afterwards.
     */
    public static SimRenderer addRenderer(String ssid, String bssid, String udn, String friendlyName) {
        synchronized (LOCK) {
            SimRenderer r = new SimRenderer(udn, friendlyName, ssid, bssid);
            r.ip = freeIp(udn);
            sRenderers.put(udn, r);
            if (null != reachable(udn)) {
                announce(r);
            }
            return r;
        }
    }

    /** LOCK held. The lowest loopback address 127.0.0.x that no renderer other than udn has. */
    private static String freeIp(String udn) {
        for (int x = 1; ; x++) {
            String ip = "127.0.0." + x;
            boolean used = false;
            for (SimRenderer o : sRenderers.values()) {
                used |= !o.udn.equals(udn) && ip.equals(o.ip);
            }
            if (!used) {
                return ip;
            }
        }
    }

    /**
     * Takes the renderer off its network; the stack drops it from the cache (onDeviceRemoved).
     */
    public static void removeRenderer(String udn) {
        synchronized (LOCK) {
            sRenderers.remove(udn);
            SimIdcServer.stopFor(udn);
            for (LinkedHashMap<String, DmrDevice> devs : sCache.values()) {
                DmrDevice d = devs.remove(udn);
                if (null != d) {
                    postRemoved(d);
                }
            }
        }
    }

    /** Announces changed description fields of a found renderer (onDeviceUpdated). */
    public static void updateRenderer(String udn) {
        synchronized (LOCK) {
            SimRenderer r = reachable(udn);
            if (null != r) {
                announce(r);
            }
        }
    }

    public static SimRenderer getRenderer(String udn) {
        synchronized (LOCK) {
            return sRenderers.get(udn);
        }
    }

    /** Renderers on ssid (any bssid when bssid is null). */
    public static List<SimRenderer> getRenderers(String ssid, String bssid) {
        synchronized (LOCK) {
            List<SimRenderer> l = new ArrayList<SimRenderer>();
            for (SimRenderer r : sRenderers.values()) {
                if (null != ssid && ssid.equals(r.ssid) && (null == bssid || null == r.bssid || bssid.equalsIgnoreCase(r.bssid))) {
                    l.add(r);
                }
            }
            return l;
        }
    }

    /** The renderer's current play status, as a control point would get it. */
    public static PlayStatus getRendererStatus(String udn) {
        synchronized (LOCK) {
            SimRenderer r = sRenderers.get(udn);
            return null != r ? r.status() : null;
        }
    }

    public static boolean isStackInited() {
        synchronized (LOCK) {
            return sInited;
        }
    }

    /** Back to nothing: stack down, no renderers, no cache, no observers, no HTTP content. */
    public static void reset() {
        synchronized (LOCK) {
            sInited = false;
            SimIdcServer.stopAll();
            sHttp.stop();
            sHttp.dirs.clear();
            sHttp.open = null;
            sHttp.info = null;
            sHttp.read = null;
            sHttp.close = null;
            sRenderers.clear();
            sCache.clear();
            sDeviceObservers.clear();
            sDiscoveryObservers.clear();
            sStatObservers.clear();
            sStatusObservers.clear();
            sStackSsid = null;
            sStackBssid = null;
        }
    }

    // ---------------------------------------------------------------- stack

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int init(MTDlnaConfig dlnaConfig) {
        synchronized (LOCK) {
            try {
                sHttp.start();
            } catch (IOException e) {
                return ERR_NOT_INITED;
            }
            sInited = true;
            return 0;
        }
    }

    @Implementation
    protected static int uninit() {
        synchronized (LOCK) {
            sInited = false;
            sHttp.stop();
            sHttp.dirs.clear();
            return 0;
        }
    }

    @Implementation
    protected static int changeSsidAndBssid(String ssid, String bssid) {
        synchronized (LOCK) {
            sStackSsid = ssid;
            sStackBssid = bssid;
            return 0;
        }
    }

    @Implementation
    protected static int forceClearDeviceList() {
        synchronized (LOCK) {
            for (LinkedHashMap<String, DmrDevice> devs : sCache.values()) {
                for (DmrDevice d : devs.values()) {
                    postRemoved(d);
                }
            }
            sCache.clear();
            return 0;
        }
    }

    // ---------------------------------------------------------------- discovery

    @Implementation
    protected static int searchDevice() {
        synchronized (LOCK) {
            if (!sInited) {
                return ERR_NOT_INITED;
            }
            for (final DiscoveryObserver o : sDiscoveryObservers) {
                post(() -> o.onSearchStart());
            }
            for (SimRenderer r : sRenderers.values()) {
                if (null != reachable(r.udn)) {
                    announce(r);
                }
            }
            for (final DiscoveryObserver o : sDiscoveryObservers) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        o.onSearchStop();
                    }
                }, SEARCH_TIME);
            }
            return 0;
        }
    }

    /** Fetches the description of the renderer at host on the current network, as a search would. */
    @Implementation
    protected static int downloadDeviceDescByIp(String host) {
        synchronized (LOCK) {
            if (!sInited) {
                return ERR_NOT_INITED;
            }
            for (SimRenderer r : sRenderers.values()) {
                if (r.ip.equals(host) && null != reachable(r.udn)) {
                    announce(r);
                }
            }
            return 0;
        }
    }

    @Implementation
    protected static DmrDevice getDeviceByIp(String ip) {
        synchronized (LOCK) {
            String[] net = currentNet();
            LinkedHashMap<String, DmrDevice> devs = null != net ? sCache.get(key(net[0], net[1])) : null;
            if (null != devs) {
                for (DmrDevice d : devs.values()) {
                    if (d.getIp().equals(ip)) {
                        return copy(d);
                    }
                }
            }
            return null;
        }
    }

    @Implementation
    protected static DmrDevice getDeviceByUdn(String udn) {
        synchronized (LOCK) {
            DmrDevice d = cached(udn);
            return null != d ? copy(d) : null;
        }
    }

    @Implementation
    protected static List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid) {
        synchronized (LOCK) {
            List<DmrDevice> l = new ArrayList<DmrDevice>();
            LinkedHashMap<String, DmrDevice> devs = sCache.get(key(ssid, bssid));
            if (null != devs) {
                for (DmrDevice d : devs.values()) {
                    l.add(copy(d));
                }
            }
            return l;
        }
    }

    @Implementation
    protected static int addDiscoveryObserver(DiscoveryObserver o) {
        return addTo(sDiscoveryObservers, o);
    }

    @Implementation
    protected static int removeDiscoveryObserver(DiscoveryObserver o) {
        sDiscoveryObservers.remove(o);
        return 0;
    }

    @Implementation
    protected static int addDeviceObserver(DeviceObserver o) {
        return addTo(sDeviceObservers, o);
    }

    @Implementation
    protected static int removeDeviceObserver(DeviceObserver o) {
        sDeviceObservers.remove(o);
        return 0;
    }

    @Implementation
    protected static int addDlnaStatObserver(DlnaStatCallback o) {
        return addTo(sStatObservers, o);
    }

    @Implementation
    protected static int removeDlnaStatObserver(DlnaStatCallback o) {
        sStatObservers.remove(o);
        return 0;
    }

    // ---------------------------------------------------------------- AV transport

    @Implementation
    protected static String generateVideoMetadata(PlayRequest playRequest) {
        return Didl.generate(playRequest);
    }

    @Implementation
    protected static int startPlay(final String udn, final String uri, final long playPosition, final String playMetaData,
                                   final DlnaSetAVTransportURIStat stat, DlnaActionCallback callback) {
        int ret = call(udn, false, true, callback, r -> {
            r.load(uri, playMetaData, playPosition);
            if (null != stat) {
                stat.setRetryTime(0);
            }
            return null;
        });
        Map<String, String> props = new HashMap<String, String>();
        props.put("udn", udn);
        props.put("uri", uri);
        props.put("ret", String.valueOf(ret));
        for (final DlnaStatCallback o : sStatObservers) {
            final Map<String, String> p = new HashMap<String, String>(props);
            post(() -> o.onDlnaStat("SetAVTransportURI", p));
        }
        return ret;
    }

    /** cmd: "play", "pause", "stop", "seek;&lt;ms&gt;" or "play;&lt;speed&gt;". */
    @Implementation
    protected static int sendCmdToDevice(String udn, final String cmd, DlnaActionCallback callback) {
        return call(udn, false, true, callback, r -> {
            String[] c = (null != cmd ? cmd : "").split(";", 2);
            try {
                if ("play".equals(c[0]) && c.length == 2) {
                    r.setSpeed(Float.parseFloat(c[1]));
                    r.play();
                } else if ("play".equals(c[0])) {
                    r.play();
                } else if ("pause".equals(c[0])) {
                    r.pause();
                } else if ("stop".equals(c[0])) {
                    r.stop();
                } else if ("seek".equals(c[0]) && c.length == 2) {
                    r.seek(Long.parseLong(c[1].trim()));
                } else {
                    throw new CmdFail(ERR_ARG);
                }
            } catch (NumberFormatException e) {
                throw new CmdFail(ERR_ARG);
            }
            return null;
        });
    }

    @Implementation
    protected static int setPlaySpeed(String udn, final float speed, DlnaActionCallback callback) {
        return call(udn, false, true, callback, r -> {
            r.setSpeed(speed);
            return null;
        });
    }

    @Implementation
    protected static int setNextPlayRequests(String udn, final List<PlayRequest> nextPlayRequests, DlnaActionCallback callback) {
        return call(udn, false, false, callback, r -> {
            r.next.clear();
            if (null != nextPlayRequests) {
                r.next.addAll(nextPlayRequests);
            }
            return null;
        });
    }

    @Implementation
    protected static int getDevicePlayStatus(String udn, PlayStatusCallback callback) {
        return call(udn, false, false, callback, r -> r.status());
    }

    @Implementation
    protected static int getDeviceTransportInfo(String udn, TransportInfoCallback callback) {
        return call(udn, false, false, callback, r -> r.status().getTransportInfo());
    }

    @Implementation
    protected static int getDevicePlayingPosition(String udn, PlayPositionCallback callback) {
        return call(udn, false, false, callback, r -> r.status().getPositionInfo());
    }

    @Implementation
    protected static int getDevicePlayingMediaInfo(String udn, MediaInfoCallback callback) {
        return call(udn, false, false, callback, r -> r.mediaInfo());
    }

    /** The observer gets the device's status after each transport change. */
    @Implementation
    protected static int addDevicePlayStatusObserver(String udn, PlayStatusCallback callback) {
        synchronized (LOCK) {
            sStatusObservers.put(udn, callback);
            return 0;
        }
    }

    @Implementation
    protected static int removeDevicePlayStatusObserver(String udn) {
        synchronized (LOCK) {
            sStatusObservers.remove(udn);
            return 0;
        }
    }

    // ---------------------------------------------------------------- rendering control

    @Implementation
    protected static int getVolume(String udn, DlnaVolumeCallback callback) {
        return call(udn, false, false, callback, r -> r.volume);
    }

    @Implementation
    protected static int setVolume(String udn, final int volume, DlnaActionCallback callback) {
        return call(udn, false, false, callback, r -> {
            if (volume < 0 || volume > 100) {
                throw new CmdFail(ERR_ARG);
            }
            r.volume = volume;
            return null;
        });
    }

    @Implementation
    protected static int getMute(String udn, DlnaMuteCallback callback) {
        return call(udn, false, false, callback, r -> r.mute);
    }

    @Implementation
    protected static int setMute(String udn, final boolean mute, DlnaActionCallback callback) {
        return call(udn, false, false, callback, r -> {
            r.mute = mute;
            return null;
        });
    }

    // ---------------------------------------------------------------- private commands (own devices only)

    @Implementation
    protected static int privateGetSystemInfo(String dstDevice, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            try {
                JSONObject o = new JSONObject();
                o.put("uuid", r.udn);
                o.put("name", r.friendlyName);
                o.put("ip", r.ip);
                o.put("mac", String.format(Locale.US, "02:00:00:%02x:%02x:%02x", r.udn.hashCode() >> 16 & 0xff,
                        r.udn.hashCode() >> 8 & 0xff, r.udn.hashCode() & 0xff));
                o.put("sn", "SN" + Integer.toHexString(r.udn.hashCode()).toUpperCase(Locale.US));
                o.put("ssid", r.ssid);
                o.put("model", r.modelName);
                o.put("product", r.modelName);
                o.put("board", "sim");
                o.put("firmware", r.modelNumber);
                int b = r.modelNumber.indexOf('(');
                o.put("appVersionName", b > 0 ? r.modelNumber.substring(0, b) : r.modelNumber);
                o.put("appVersionCode", b > 0 ? r.modelNumber.substring(b + 1, r.modelNumber.length() - 1) : "");
                o.put("resolution", new JSONArray(RESOLUTIONS));
                o.put("current", RESOLUTIONS[r.resolution]);
                o.put("miracast", r.miracast ? "open" : "close");
                o.put("occult", r.occult);
                return o.toString();
            } catch (JSONException e) {
                throw new CmdFail(ERR_ARG);
            }
        });
    }

    private static final String[] RESOLUTIONS = {"720p", "1080p", "4k"};

    @Implementation
    protected static int privateRename(String dstDevice, final String name, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            if (null == name || name.trim().isEmpty()) {
                throw new CmdFail(ERR_ARG);
            }
            r.friendlyName = name;
            announce(r);
            return name;
        });
    }

    /** seturl: "open" or "close"; the answer is the new status. */
    @Implementation
    protected static int privateSetMiracast(String dstDevice, final String seturl, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            if (!"open".equals(seturl) && !"close".equals(seturl)) {
                throw new CmdFail(ERR_ARG);
            }
            r.miracast = "open".equals(seturl);
            return seturl;
        });
    }

    @Implementation
    protected static int privateGetMiracastStatus(String dstDevice, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> r.miracast ? "open" : "close");
    }

    /** The answer is the status now set. */
    @Implementation
    protected static int privateSetOccult(String dstDevice, final String seturl, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            r.occult = null != seturl ? seturl : "";
            return r.occult;
        });
    }

    /** The answer describes the shot of the current media: {"uri", "startTime", "status", "duration"}. */
    @Implementation
    protected static int privateGetVideoShortCut(String dstDevice, final int startTime, final int nVideoShortCutStatus,
                                                 final int duration, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            if (r.uri.isEmpty()) {
                throw new CmdFail(ERR_TRANSITION);
            }
            try {
                return new JSONObject().put("uri", r.uri).put("startTime", startTime)
                        .put("status", nVideoShortCutStatus).put("duration", duration).toString();
            } catch (JSONException e) {
                throw new CmdFail(ERR_ARG);
            }
        });
    }

    /**
     * msg is a key name: ENTER toggles play/pause, LEFT/RIGHT seek 10 s back/forward, VOLUP/VOLDOWN
     * change the volume by 5. Every message is recorded in SimRenderer.clicks.
     */
    @Implementation
    protected static int privateSendClickEvent(String dstDevice, final String msg, DlnaActionCallback callback) {
        return call(dstDevice, true, true, callback, r -> {
            r.clicks.add(msg);
            String key = null != msg ? msg.trim().toUpperCase(Locale.US) : "";
            r.settle();
            if ("ENTER".equals(key) && SimRenderer.PLAYING == r.state) {
                r.pause();
            } else if ("ENTER".equals(key) && SimRenderer.PAUSED == r.state) {
                r.play();
            } else if (("LEFT".equals(key) || "RIGHT".equals(key)) && SimRenderer.STOPPED != r.state) {
                long pos = r.status().getPositionInfo().getRelTime() + ("LEFT".equals(key) ? -10000 : 10000);
                r.seek(Math.max(0, pos));
            } else if ("VOLUP".equals(key) || "VOLDOWN".equals(key)) {
                r.volume = Math.max(0, Math.min(100, r.volume + ("VOLUP".equals(key) ? 5 : -5)));
            }
            return null;
        });
    }

    @Implementation
    protected static int privateCommonCMD(String dstDevice, String command, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateFactoryReset(String dstDevice, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateOpenDingMode(String dstDevice, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            if (!r.capabilities.containsKey("supportDingMode")) {
                throw new CmdFail(ERR_NOT_SUPPORTED);
            }
            return "{\"result\":0}";
        });
    }

    @Implementation
    protected static int privateNetDiagnosis(String dstDevice, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateRemoteDiagnosis(String dstDevice, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateReboot(String dstDevice, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateReconnect(String dstDevice, DlnaStrCallback callback) {
        return simpleCmd(dstDevice, callback);
    }

    @Implementation
    protected static int privateAdjustSize(String dstDevice, final int size, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            r.screenSize = size;
            return "{\"result\":0}";
        });
    }

    /** resolution: index into 720p, 1080p, 4k. */
    @Implementation
    protected static int privateAdjustResolution(String dstDevice, final int resolution, DlnaStrCallback callback) {
        return call(dstDevice, true, false, callback, r -> {
            if (resolution < 0 || resolution >= RESOLUTIONS.length) {
                throw new CmdFail(ERR_ARG);
            }
            r.resolution = resolution;
            return "{\"result\":0}";
        });
    }

    @Implementation
    protected static int subscribe(String uuid, DlnaStrCallback callback) {
        return call(uuid, false, false, callback, r -> "uuid:sid-" + (++sSid));
    }

    @Implementation
    protected static int unsubscribe(String serviceID, String sid, DlnaStrCallback callback) {
        synchronized (LOCK) {
            if (!sInited) {
                return ERR_NOT_INITED;
            }
        }
        reply(callback, serviceID, 0, sid);
        return 0;
    }

    // ---------------------------------------------------------------- HTTP server

    @Implementation
    protected static int httpServerAddVirtualDir(String vpath) {
        if (null == vpath) {
            return ERR_ARG;
        }
        sHttp.dirs.add(SimHttpServer.normDir(vpath));
        return 0;
    }

    @Implementation
    protected static int httpServerRemoveVirtualDir(String vpath) {
        if (null != vpath) {
            sHttp.dirs.remove(SimHttpServer.normDir(vpath));
        }
        return 0;
    }

    @Implementation
    protected static int httpServerSetOpenCallback(ServerOpenCallback cb) {
        sHttp.open = cb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetGetInfoCallback(ServerGetInfoCallback cb) {
        sHttp.info = cb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetReadCallback(ServerReadCallback cb) {
        sHttp.read = cb;
        return 0;
    }

    @Implementation
    protected static int httpServerSetCloseCallback(ServerCloseCallback cb) {
        sHttp.close = cb;
        return 0;
    }

    /** "http://127.0.0.1:port" while the stack runs, else null. */
    @Implementation
    protected static String getHttpServerHostAndPort() {
        return sHttp.hostAndPort();
    }

    // ---------------------------------------------------------------- internals (LOCK held where noted)

    private static int simpleCmd(String udn, DlnaStrCallback callback) {
        return call(udn, true, false, callback, r -> "{\"result\":0}");
    }

    /**
     * Runs op on the device's renderer and answers through cb on the main looper. Returns at once
     * ERR_NOT_INITED or ERR_NO_DEVICE (udn not in the cache); other errors go to cb.onFail.
     */
    private static int call(String udn, boolean priv, boolean transport, Object cb, Op op) {
        Object result = null;
        int err = 0;
        synchronized (LOCK) {
            if (!sInited) {
                return ERR_NOT_INITED;
            }
            if (null == cached(udn)) {
                return ERR_NO_DEVICE;
            }
            SimRenderer r = reachable(udn);
            if (null == r) {
                err = ERR_UNREACHABLE;
            } else if (priv && !r.ownDevice) {
                err = ERR_NOT_SUPPORTED;
            } else {
                try {
                    result = op.run(r);
                    final PlayStatusCallback o = sStatusObservers.get(udn);
                    if (transport && null != o) {
                        reply(o, udn, 0, r.status());
                    }
                } catch (CmdFail f) {
                    err = f.code;
                }
            }
        }
        reply(cb, udn, err, result);
        return 0;
    }

    private static void reply(final Object cb, final String udn, final int err, final Object res) {
        if (null == cb) {
            return;
        }
        post(() -> {
            if (cb instanceof DlnaActionCallback) {
                if (0 == err) ((DlnaActionCallback) cb).onSucceed(udn);
                else ((DlnaActionCallback) cb).onFail(udn, err);
            } else if (cb instanceof DlnaStrCallback) {
                if (0 == err) ((DlnaStrCallback) cb).onSucceed(udn, (String) res);
                else ((DlnaStrCallback) cb).onFail(udn, err);
            } else if (cb instanceof PlayStatusCallback) {
                if (0 == err) ((PlayStatusCallback) cb).onSucceed(udn, (PlayStatus) res);
                else ((PlayStatusCallback) cb).onFail(udn, err);
            } else if (cb instanceof DlnaVolumeCallback) {
                if (0 == err) ((DlnaVolumeCallback) cb).onSucceed(udn, (Integer) res);
                else ((DlnaVolumeCallback) cb).onFail(udn, err);
            } else if (cb instanceof DlnaMuteCallback) {
                if (0 == err) ((DlnaMuteCallback) cb).onSucceed(udn, (Boolean) res);
                else ((DlnaMuteCallback) cb).onFail(udn, err);
            } else if (cb instanceof TransportInfoCallback) {
                if (0 == err) ((TransportInfoCallback) cb).onSucceed(udn, (PlayStatus.TransportInfo) res);
                else ((TransportInfoCallback) cb).onFail(udn, err);
            } else if (cb instanceof PlayPositionCallback) {
                if (0 == err) ((PlayPositionCallback) cb).onSucceed(udn, (PlayStatus.PositionInfo) res);
                else ((PlayPositionCallback) cb).onFail(udn, err);
            } else if (cb instanceof MediaInfoCallback) {
                if (0 == err) ((MediaInfoCallback) cb).onSucceed(udn, (MediaInfo) res);
                else ((MediaInfoCallback) cb).onFail(udn, err);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> int addTo(List<T> list, T o) {
        if (null != o && !list.contains(o)) {
            list.add(o);
        }
        return 0;
    }

    private static String key(String ssid, String bssid) {
        return ssid + "|" + (null != bssid ? bssid.toLowerCase(Locale.US) : null);
    }

    /** {ssid, bssid} of the phone's Wi-Fi, read from WifiManager; the last one the stack was given if that is not available. */
    private static String[] currentNet() {
        Application app = ActivityThread.currentApplication();
        WifiManager wm = null != app ? (WifiManager) app.getSystemService(Context.WIFI_SERVICE) : null;
        WifiInfo info = null != wm ? wm.getConnectionInfo() : null;
        if (null != info && null != info.getBSSID()) {
            return new String[]{Utils.formalizeWiFiSSID(info.getSSID()), info.getBSSID()};
        }
        return null != sStackSsid ? new String[]{sStackSsid, sStackBssid} : null;
    }

    /** LOCK held. The renderer, if the stack runs and the renderer is on the phone's network. */
    private static SimRenderer reachable(String udn) {
        SimRenderer r = null != udn ? sRenderers.get(udn) : null;
        String[] net = currentNet();
        return (sInited && null != r && null != net && r.isOn(net[0], net[1])) ? r : null;
    }

    /** LOCK held. */
    private static DmrDevice cached(String udn) {
        for (LinkedHashMap<String, DmrDevice> devs : sCache.values()) {
            DmrDevice d = devs.get(udn);
            if (null != d) {
                return d;
            }
        }
        return null;
    }

    /** LOCK held. Puts the renderer into the cache of the current network and tells the observers. */
    private static void announce(SimRenderer r) {
        // the found box also answers the inter-device link
        SimIdcServer.ensureFor(r);
        String[] net = currentNet();
        LinkedHashMap<String, DmrDevice> devs = sCache.get(key(net[0], net[1]));
        if (null == devs) {
            devs = new LinkedHashMap<String, DmrDevice>();
            sCache.put(key(net[0], net[1]), devs);
        }
        final DmrDevice d = r.toDevice();
        DmrDevice old = devs.put(r.udn, d);
        final boolean added = null == old;
        if (!added && old.toString().equals(d.toString()) && old.getCapabilities().equals(d.getCapabilities())) {
            return;
        }
        for (final DeviceObserver o : sDeviceObservers) {
            final DmrDevice c = copy(d);
            post(() -> {
                if (added) {
                    o.onDeviceAdded(c);
                } else {
                    o.onDeviceUpdated(c);
                }
            });
        }
    }

    private static void postRemoved(DmrDevice d) {
        for (final DeviceObserver o : sDeviceObservers) {
            final DmrDevice c = copy(d);
            post(() -> o.onDeviceRemoved(c));
        }
    }

    private static DmrDevice copy(DmrDevice s) {
        DmrDevice d = new DmrDevice();
        d.setUdn(s.getUdn());
        d.setFriendlyName(s.getFriendlyName());
        d.setApName(s.getApName());
        d.setIp(s.getIp());
        d.setModelName(s.getModelName());
        d.setModelNumber(s.getModelNumber());
        d.setManufacturer(s.getManufacturer());
        d.setSsid(s.getSsid());
        d.setBssid(s.getBssid());
        d.setOwnDevice(s.isOwnDevice());
        d.setCapabilities(s.getCapabilities());
        return d;
    }
}
