/*
 * Exercises the MTDlna control point against the simulated DLNA stack: device discovery per Wi-Fi
 * network, casting and transport control, play-status tracking, private commands and the embedded
 * HTTP server. Each test starts connected to the "home" Wi-Fi with one renderer on each of two
 * networks, and setUp waits until both the API and the simulated stack are running; tearDown
 * resets them so state does not carry into the next test. Answers arrive on the main looper, so
 * the helpers idle it after each call and collect callbacks into lists that the assertions read in
 * call order.
 */
package com.youku.dlnadmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MTDlnaApiTest {
    /**
     * UDNs of the two simulated renderers: HOME is registered on the home Wi-Fi, OFFICE on the
     * office one.
     */
    private static final String HOME = "uuid:sim-home-0001";
    private static final String OFFICE = "uuid:sim-office-0002";
    /**
     * Playback URL whose exact text is checked to come back unchanged in the renderer's media
     * info.
     */
    private static final String URL_1 = "http://127.0.0.1:9/v.m3u8?vid=XM1&mttk=abc";

    private MTDlna mDlna;
    /**
     * Outcomes of actions as "ok udn" or "fail udn code", written by mAction and by failed status
     * queries.
     */
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() {
        // The phone joins "home" before the stack starts and before any search, so the first
        // search sees only the renderer registered under that ssid and bssid.
        DlnaTestEnv.connectWifi("home", "aa:bb:cc:dd:ee:01");
        ShadowDlnaJni.addRenderer("home", "aa:bb:cc:dd:ee:01", HOME, "Living room");
        ShadowDlnaJni.addRenderer("office", "aa:bb:cc:dd:ee:02", OFFICE, "Office");
        mDlna = DlnaTestEnv.startDlna();
    }

    @After
    public void tearDown() throws Exception {
        DlnaTestEnv.reset();
    }

    private List<String> udns(List<DmrDevice> devices) {
        List<String> l = new ArrayList<>();
        for (DmrDevice d : devices) {
            l.add(d.getUdn());
        }
        return l;
    }

    /**
     * searchDevice returns 0 when the search was issued; the devices arrive as callbacks on the
     * main looper, hence the idle.
     */
    private void search() {
        assertEquals(0, mDlna.searchDevice());
        DlnaTestEnv.idle();
    }

    /**
     * One callback shared by every action, so mResults holds their outcomes in arrival order.
     */
    private final DlnaActionCallback mAction = new DlnaActionCallback() {
        @Override
        public void onSucceed(String udn) {
            mResults.add("ok " + udn);
        }

        @Override
        public void onFail(String udn, int errorCode) {
            mResults.add("fail " + udn + " " + errorCode);
        }
    };

    /**
     * getPlayStatus answers through a callback, so the status is caught in a one-element array; it
     * stays null if the answer fails or is not delivered by the single idle.
     */
    private PlayStatus status(String udn) {
        final PlayStatus[] out = new PlayStatus[1];
        mDlna.getPlayStatus(udn, new PlayStatusCallback() {
            @Override
            public void onSucceed(String u, PlayStatus playStatus) {
                out[0] = playStatus;
            }

            @Override
            public void onFail(String u, int errorCode) {
                mResults.add("status fail " + errorCode);
            }
        });
        DlnaTestEnv.idle();
        return out[0];
    }

    /**
     * Always casts to HOME, with a fixed vid and title that the reported media info must echo.
     */
    private void cast(String url, long start, long duration) {
        PlayRequest req = new PlayRequest();
        req.setUdn(HOME);
        req.setVideoUrl(url);
        req.setStartPosition(start);
        req.setDuration(duration);
        req.setVid("XM1");
        req.setTitle("Episode 1");
        mDlna.startPlay(req, mAction);
        DlnaTestEnv.idle();
    }

    @Test
    public void findsRenderersOfTheConnectedWifiOnly() {
        final List<String> added = new ArrayList<>();
        mDlna.addDeviceObserver(new DeviceObserver() {
            @Override
            public void onDeviceAdded(DmrDevice device) {
                added.add(device.getUdn());
            }

            @Override
            public void onDeviceRemoved(DmrDevice device) {
                added.remove(device.getUdn());
            }

            @Override
            public void onDeviceUpdated(DmrDevice device) {
            }
        });
        search();
        // getDeviceBySsidAndBssid(null, null) lists the devices of the connected network, and that
        // list must match what the observer was told.
        assertEquals(udns(mDlna.getDeviceBySsidAndBssid(null, null)), added);
        assertEquals("[" + HOME + "]", added.toString());
        DmrDevice tv = mDlna.getDeviceByUdn(HOME);
        assertEquals("127.0.0.1", tv.getIp());
        assertTrue(tv.isOwnDevice());
        // OFFICE is on another Wi-Fi, so it is unknown while connected to "home".
        assertNull(mDlna.getDeviceByUdn(OFFICE));

        // the phone moves to the office network: only the office renderer is listed there
        DlnaTestEnv.connectWifi("office", "aa:bb:cc:dd:ee:02");
        // A new search is needed after switching networks; the home device stays retrievable by
        // naming its ssid and bssid explicitly.
        search();
        assertEquals("[" + OFFICE + "]", udns(mDlna.getDeviceBySsidAndBssid(null, null)).toString());
        assertEquals("[" + HOME + "]", udns(mDlna.getDeviceBySsidAndBssid("home", "aa:bb:cc:dd:ee:01")).toString());
    }

    @Test
    public void castEchoesTheUrlAndTrackedPositionAdvances() {
        search();
        // Starts at 5000 ms of a 600000 ms track; the action callback reports success after one
        // idle.
        cast(URL_1, 5000, 600000);
        assertEquals("[ok " + HOME + "]", mResults.toString());

        final List<PlayStatus> tracked = new ArrayList<>();
        // Tracking delivers a first status after one idle, then one per simulated second.
        mDlna.startTrackPlayStatus(HOME, (udn, playStatus) -> tracked.add(playStatus));
        DlnaTestEnv.idle();
        PlayStatus first = tracked.get(0);
        assertEquals(2, first.getTransportInfo().getTransportState());
        assertEquals(URL_1, first.getMediaInfo().getCurrentUri());
        assertEquals("XM1", first.getMediaInfo().getPrivateVId());
        assertEquals("Episode 1", first.getMediaInfo().getPrivateTitle());
        assertEquals(5000, first.getPositionInfo().getRelTime());
        assertEquals(600000, first.getPositionInfo().getTrackDuration());

        // Three simulated seconds give three more statuses, 4 in all, and the position advances
        // 1000 ms per status: 5000 + 3 × 1000 = 8000, while the media info stays equal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, tracked.size());
        assertEquals(8000, tracked.get(3).getPositionInfo().getRelTime());
        assertEquals(first.getMediaInfo(), tracked.get(3).getMediaInfo());

        mDlna.stopTrack();
        // After stopTrack no more statuses arrive, so the count stays at 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, tracked.size());
    }

    @Test
    public void pauseSeekAndStopChangeTheStatus() {
        search();
        cast(URL_1, 0, 600000);
        mDlna.pause(HOME, mAction);
        // Paused right after a cast from 0, so two simulated seconds later the position is still
        // 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PlayStatus paused = status(HOME);
        assertEquals(4, paused.getTransportInfo().getTransportState());
        assertEquals(0, paused.getPositionInfo().getRelTime());

        mDlna.seek(HOME, 30000, mAction);
        mDlna.play(HOME, mAction);
        // Seek to 30000, resume, then one simulated second: 30000 + 1000 = 31000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayStatus playing = status(HOME);
        assertEquals(2, playing.getTransportInfo().getTransportState());
        assertEquals(31000, playing.getPositionInfo().getRelTime());

        mDlna.stopPlay(HOME, mAction);
        // No separate idle is needed here because status() idles once itself; after the stop the
        // position is back at 0.
        PlayStatus stopped = status(HOME);
        assertEquals(1, stopped.getTransportInfo().getTransportState());
        assertEquals(0, stopped.getPositionInfo().getRelTime());
        // pausing a stopped player is refused by the renderer
        mDlna.pause(HOME, mAction);
        DlnaTestEnv.idle();
        assertEquals("fail " + HOME + " 701", mResults.get(mResults.size() - 1));
    }

    @Test
    public void playsToTheEndThenStops() {
        search();
        // A 10000 ms track given 11 simulated seconds runs past its end; the renderer then reports
        // the same state code as after stopPlay, a zero duration and the last URI.
        cast(URL_1, 0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        PlayStatus end = status(HOME);
        assertEquals(1, end.getTransportInfo().getTransportState());
        assertEquals(0, end.getPositionInfo().getTrackDuration());
        assertEquals(URL_1, end.getMediaInfo().getCurrentUri());
    }

    @Test
    public void castToAnUnknownOrGoneDeviceFails() {
        // never found: refused at once
        PlayRequest req = new PlayRequest();
        req.setUdn(OFFICE);
        req.setVideoUrl(URL_1);
        mDlna.startPlay(req, mAction);
        // No search has run, so the device is unknown and the failure is reported before any idle.
        assertEquals("[fail " + OFFICE + " -2]", mResults.toString());

        // found, then gone from the network
        search();
        // Removing the renderer from the simulator and idling delivers the removal, which empties
        // the connected network's list.
        ShadowDlnaJni.removeRenderer(HOME);
        DlnaTestEnv.idle();
        assertTrue(mDlna.getDeviceBySsidAndBssid(null, null).isEmpty());
    }

    @Test
    public void privateCommandsAnswer() throws Exception {
        search();
        final List<String> answers = new ArrayList<>();
        DlnaStrCallback cb = new DlnaStrCallback() {
            @Override
            public void onSucceed(String udn, String result) {
                answers.add(result);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                answers.add("fail " + errorCode);
            }
        };
        // The four requests are queued together; after one idle their answers sit in answers in
        // the order of the calls.
        mDlna.privateGetSystemInfo(HOME, cb);
        mDlna.privateRename(HOME, "Bedroom", cb);
        mDlna.privateSetMiracast(HOME, true, cb);
        mDlna.privateGetMiracastStatus(HOME, cb);
        DlnaTestEnv.idle();
        // System info comes back as JSON carrying the renderer's uuid and app version.
        JSONObject info = new JSONObject(answers.get(0));
        assertEquals(HOME, info.getString("uuid"));
        assertEquals("1.2.3", info.getString("appVersionName"));
        assertEquals("Bedroom", answers.get(1));
        // A successful rename also updates the friendly name of the cached device.
        assertEquals("Bedroom", mDlna.getDeviceByUdn(HOME).getFriendlyName());
        // Setting Miracast on answers "open", and the status query that follows answers "open"
        // too.
        assertEquals("[open, open]", answers.subList(2, 4).toString());

        // a renderer of another maker does not know the private commands
        ShadowDlnaJni.getRenderer(HOME).ownDevice = false;
        mDlna.privateReboot(HOME, cb);
        DlnaTestEnv.idle();
        assertEquals("fail 401", answers.get(4));
    }

    @Test
    public void httpServerServesFilesThroughTheServerCallbacks() throws Exception {
        // Body to serve; its length goes into the info callback so that HEAD and GET report the
        // right size.
        final byte[] content = "jpeg-bytes".getBytes("UTF-8");
        final List<String> closed = Collections.synchronizedList(new ArrayList<String>());
        // Requests under this virtual directory go to the callbacks below; the /other check at the
        // end shows other paths get 404.
        mDlna.httpServerAddVirtualDir("/motouphotocast");
        // Only URIs asking for a.jpg are described; returning null makes the server answer 404, as
        // the b.jpg check below shows.
        mDlna.httpServerSetGetInfoCallback(uri -> uri.contains("filename=a.jpg")
                ? new ServerGetInfoCallback.FileInfo(content.length, "image/jpeg") : null);
        // Every open gets handle 7, which the close callback must later receive.
        mDlna.httpServerSetOpenCallback(uri -> 7);
        final int[] pos = new int[1];
        // Copies the body in chunks from a shared offset and returns -1 once all of it has been
        // sent; since HEAD requests do not read, the polling below leaves the offset at 0 for the
        // real GET.
        mDlna.httpServerSetReadCallback((handle, buf, off, len) -> {
            int n = Math.min(len, content.length - pos[0]);
            if (n <= 0) {
                return -1;
            }
            System.arraycopy(content, pos[0], buf, off, n);
            pos[0] += n;
            return n;
        });
        mDlna.httpServerSetCloseCallback(handle -> closed.add("closed " + handle));
        // the stack takes the callbacks when it (re)starts
        mDlna.reset();
        String path = "/motouphotocast/downloadimage?&urlfrom=x&filename=a.jpg";
        // Polls with HEAD until the restarted server answers 200; code() returns -1 while the host
        // is still null or the connection fails, so the loop keeps going.
        DlnaTestEnv.await(() -> 200 == code(mDlna.getHttpServerHostAndPort(), path));
        String base = mDlna.getHttpServerHostAndPort();
        assertTrue(base.startsWith("http://127.0.0.1:"));
        assertEquals("jpeg-bytes", get(base + path));
        // the server closes the handle after the client has the body
        DlnaTestEnv.await(() -> closed.contains("closed 7"));
        assertEquals(404, code(base, "/motouphotocast/downloadimage?&filename=b.jpg"));
        // The right file name under an unregistered directory still gets 404.
        assertEquals(404, code(base, "/other/downloadimage?&filename=a.jpg"));
    }

    /** HEAD request: the server answers from the info callback without reading. */
    private static int code(String base, String path) throws Exception {
        // A null base means the server is not reachable yet, which await treats as "keep waiting".
        if (null == base) {
            return -1;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod("HEAD");
            int code = c.getResponseCode();
            c.disconnect();
            return code;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * Asserts the content type set by the info callback, then reads the whole body as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("image/jpeg", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[256];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
