// Stand-in for a TV box / dongle on the phone's Wi-Fi as a DLNA media renderer (not available
// here): its description fields and its player (transport state machine whose position advances
// with SystemClock, volume, next-play list, private settings; a cast image is fetched from its
// url). Driven by ShadowDlnaJni.
package com.taobao.motou.stub.dlna;

import android.os.SystemClock;

import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One simulated renderer. The description fields may be set by tests before the renderer is
 * found; the player fields are changed only through ShadowDlnaJni (under its lock).
 */
public class SimRenderer {
    public static final int STOPPED = PlayStatus.TransportInfo.STATE_STOPPED;
    public static final int PLAYING = PlayStatus.TransportInfo.STATE_PLAYING;
    public static final int PAUSED = PlayStatus.TransportInfo.STATE_PAUSED;

    public String udn;
    public String friendlyName;
    public String apName;
    /** Its own loopback address, given by ShadowDlnaJni.addRenderer. */
    public String ip;
    public String modelName = "MagicCast";
    public String modelNumber = "1.2.3(2100300423)";
    public String manufacturer = "sim";
    /** The network the renderer is on; a null bssid matches any access point of the ssid. */
    public String ssid;
    public String bssid;
    public boolean ownDevice = true;
    public final Map<String, Integer> capabilities = new HashMap<String, Integer>();

    // player
    int state = STOPPED;
    String uri = "";
    Map<String, String> meta = new HashMap<String, String>();
    long duration;
    private long mBasePos;
    private long mBaseClock;
    float speed = 1f;
    int volume = 50;
    boolean mute;
    final List<PlayRequest> next = new ArrayList<PlayRequest>();
    // private settings
    boolean miracast;
    String occult = "close";
    int screenSize = 100;
    int resolution = 1;
    /** Every click event message received, oldest first. */
    public final List<String> clicks = new ArrayList<String>();
    /** Bytes of each image cast here, fetched from its (loopback) url like a box shows it; by url. */
    public final Map<String, byte[]> fetchedImages = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    SimRenderer(String udn, String friendlyName, String ssid, String bssid) {
        this.udn = udn;
        this.friendlyName = friendlyName;
        this.ssid = ssid;
        this.bssid = bssid;
        String tail = udn.length() > 4 ? udn.substring(udn.length() - 4) : udn;
        apName = "MagicCast_" + tail.toUpperCase();
        capabilities.put("com.youku.dop.player.setNextPlayList", 1);
        capabilities.put("com.youku.dop.player.skipTail", 1);
        capabilities.put("com.youku.dop.player.playLocalImage", 1);
        capabilities.put("supportDingMode", 1);
    }

    boolean isOn(String ssid, String bssid) {
        return null != ssid && ssid.equals(this.ssid) && (null == this.bssid || this.bssid.equalsIgnoreCase(bssid));
    }

    DmrDevice toDevice() {
        DmrDevice d = new DmrDevice();
        d.setUdn(udn);
        d.setFriendlyName(friendlyName);
        d.setApName(apName);
        d.setIp(ip);
        d.setModelName(modelName);
        d.setModelNumber(modelNumber);
        d.setManufacturer(manufacturer);
        d.setSsid(ssid);
        d.setBssid(bssid);
        d.setOwnDevice(ownDevice);
        d.setCapabilities(capabilities);
        return d;
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Brings the position up to now; at the end of the media it plays the next queued request,
     * or stops.
     */
    void settle() {
        if (PLAYING != state) {
            return;
        }
        // No media is fetched or decoded for playback; the position is derived from elapsed clock
        // time times speed, e.g. a base of 10000 ms, 3000 ms later at speed 2, gives 16000 ms,
        // whereas a real renderer's position follows its actual playback, including any buffering
        // stalls.
        long pos = mBasePos + (long) ((now() - mBaseClock) * speed);
        if (duration > 0 && pos >= duration) {
            if (!next.isEmpty()) {
                PlayRequest req = next.remove(0);
                load(req.getVideoUrl(), ShadowDlnaJni.generateVideoMetadata(req), req.getStartPosition());
            } else {
                state = STOPPED;
                mBasePos = 0;
            }
        } else {
            mBasePos = pos;
            mBaseClock = now();
        }
    }

    void load(String uri, String metaData, long startPos) {
        this.uri = null != uri ? uri : "";
        meta = Didl.parse(metaData);
        duration = Didl.parseDuration(meta.get("duration"));
        speed = 1f;
        state = PLAYING;
        mBasePos = Math.max(0, startPos);
        mBaseClock = now();
        String cls = meta.get("class");
        if (null != cls && cls.startsWith("object.item.imageItem")) {
            fetchImage(this.uri);
        }
    }

    private void fetchImage(final String url) {
        if (!url.startsWith("http://127.0.0.1:")) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (200 == conn.getResponseCode()) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        fetchedImages.put(url, out.toByteArray());
                    }
                    conn.disconnect();
                } catch (IOException ignored) {
                    // the phone's server is gone: nothing shown
                }
            }
        }, "SimRenderer-image");
        t.setDaemon(true);
        t.start();
    }

    void play() {
        settle();
        if (uri.isEmpty()) {
            throw new ShadowDlnaJni.CmdFail(ShadowDlnaJni.ERR_TRANSITION);
        }
        if (PLAYING != state) {
            state = PLAYING;
            mBaseClock = now();
        }
    }

    void pause() {
        settle();
        if (PLAYING != state) {
            throw new ShadowDlnaJni.CmdFail(ShadowDlnaJni.ERR_TRANSITION);
        }
        state = PAUSED;
    }

    void stop() {
        settle();
        state = STOPPED;
        mBasePos = 0;
    }

    void seek(long pos) {
        settle();
        if (STOPPED == state || pos < 0) {
            throw new ShadowDlnaJni.CmdFail(ShadowDlnaJni.ERR_TRANSITION);
        }
        mBasePos = duration > 0 ? Math.min(pos, duration) : pos;
        mBaseClock = now();
    }

    void setSpeed(float speed) {
        settle();
        if (speed <= 0) {
            throw new ShadowDlnaJni.CmdFail(ShadowDlnaJni.ERR_ARG);
        }
        this.speed = speed;
    }

    PlayStatus status() {
        settle();
        PlayStatus s = new PlayStatus();
        s.getTransportInfo().setTransportState(state);
        s.getTransportInfo().setSpeed(speed);
        s.getPositionInfo().setRelTime(STOPPED == state ? 0 : mBasePos);
        s.getPositionInfo().setTrackDuration(STOPPED == state ? 0 : duration);
        s.setMediaInfo(mediaInfo());
        s.putExtraInfo("MediaVolume", String.valueOf(mute ? 0 : volume));
        return s;
    }

    MediaInfo mediaInfo() {
        MediaInfo m = new MediaInfo();
        m.setCurrentUri(uri);
        m.setMediaDuration(duration);
        m.setEndPosition(parseLong(meta.get("endPosition")));
        m.setLive("1".equals(meta.get("live")));
        m.setTitle(meta.get("title"));
        m.setPrivateVId(meta.get("vid"));
        m.setPrivateShowId(meta.get("showId"));
        m.setPrivateTitle(meta.get("privateTitle"));
        m.setPrivateFrom(meta.get("from"));
        m.setPrivateProjMode(meta.get("projMode"));
        m.setPrivateH5Cast((int) parseLong(meta.get("h5Cast")));
        m.setPrivatePageUrlWhenH5Cast(meta.get("pageUrl"));
        m.setPrivateHttpHeadersWhenH5Cast(meta.get("httpHeaders"));
        return m;
    }

    static long parseLong(String s) {
        try {
            return null != s ? Long.parseLong(s) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
