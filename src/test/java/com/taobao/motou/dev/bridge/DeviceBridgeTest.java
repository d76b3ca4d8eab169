/*
 * Robolectric tests of the device bridge against simulated renderers and link servers. Each test
 * starts with one box on Wi-Fi and usually finds it by search, then selects it with useBox, which
 * polls the device and brings up the IDC link. Casting, play-status tracking, click events,
 * screenshots over the link, and the link's loss and recovery are then checked through callbacks
 * collected in lists. Answers arrive asynchronously, so checks after a request wait with
 * DevTestEnv.await or advance the looper with idleFor.
 */
package com.taobao.motou.dev.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.IIdcCmdCallback;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimIdcServer;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    /**
     * The cast URL; tests compare it with the renderer's current URI and carry it through a
     * screenshot request as extra.
     */
    private static final String URL = "http://127.0.0.1:8080/play.m3u8?vid=XNDk1&type=mp4hd2&mttk=t-1";

    private SimRenderer mBox;
    private IDeviceBridge mBridge;

    @Before
    public void setUp() throws Exception {
        mBox = DevTestEnv.setUp();
        mBridge = DevTestEnv.bridge();
    }

    @After
    public void tearDown() throws Exception {
        DevTestEnv.tearDown();
    }

    /**
     * Selects the box as the polled device, keyed by its ip, UDN and apName, and waits until the
     * bridge holds it; the IDC tests rely on this to bring the link up.
     */
    private void useBox() {
        DeviceKey key = new DeviceKey();
        key.setIP(mBox.ip);
        key.setUUID(DevTestEnv.BOX_UDN);
        key.setName(mBox.apName);
        mBridge.pollDevice(key);
        DevTestEnv.await(() -> null != mBridge.getPollDevice());
    }

    private HurlRequest castRequest() {
        // The client comes from the bridge's lookup by UDN, so findBox has to run before this.
        return new HurlRequest().setClient(mBridge.getDeviceByUuid(DevTestEnv.BOX_UDN))
                .setPlayUrl(URL).setTitle("Episode 1").setVid("XNDk1").setShowId("show-1")
                .setDuration(600000).setProgress(30000)
                .setProjMode(DevProject.DevProjMode.NORMAL_2).setScene(DevProject.DevProjScene.LASTUSEDEV);
    }

    @Test
    public void discoveryListsTheBox() {
        final List<String> added = new ArrayList<>();
        mBridge.registerDeviceObserver(new IDeviceObserver() {
            @Override
            public void onAdded(DeviceClient device) {
                // Each entry joins friendly name, ip and device name, so one string checks all
                // three.
                added.add(device.getFriendlyName() + " " + device.getIp() + " " + device.getDeviceName());
            }

            @Override
            public void onUpdate(DeviceClient device) {
            }

            @Override
            public void onRemove(DeviceClient device) {
            }
        });
        mBridge.search();
        // Discovery reports through the observer, so the test waits until it has added an entry.
        DevTestEnv.await(() -> !added.isEmpty());

        assertEquals("[Living Room 127.0.0.1 " + mBox.apName + "]", added.toString());
        DeviceClient client = mBridge.getDeviceByIP("127.0.0.1");
        assertEquals(DevTestEnv.BOX_UDN, client.getDeviceUuid());
        assertTrue(client.isOwnDevice());
        // one client per device, so what is kept on it stays
        assertTrue(client == mBridge.getDeviceByUuid(DevTestEnv.BOX_UDN));
    }

    @Test
    public void castReachesTheBoxAndItsStatusComesBackThroughTheTrack() {
        DevTestEnv.findBox();
        useBox();
        final List<String> result = new ArrayList<>();
        HurlRequest req = castRequest();
        mBridge.start(req, new HurlScreenCallback() {
            @Override
            public void onSuccess(String udn) {
                result.add("ok " + udn);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                result.add("fail " + errorCode);
            }
        });
        // The bridge keeps the very request object passed to start, checked before the callback
        // arrives.
        assertTrue(req == mBridge.req());
        DevTestEnv.await(() -> !result.isEmpty());
        assertEquals("[ok " + DevTestEnv.BOX_UDN + "]", result.toString());
        // On success the bridge is PROJECTING and the renderer holds the cast URL.
        assertEquals(DevProjStat.PROJECTING, mBridge.stat());
        assertEquals(URL, ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN).getMediaInfo().getCurrentUri());

        final List<PlayStatus> track = new ArrayList<>();
        mBridge.registerTrackPlayStatusListener(new TrackPlayStatusCallback() {
            @Override
            public void onTrackPlayStatus(String udn, PlayStatus playStatus) {
                track.add(playStatus);
            }

            @Override
            public void onTrackError(String udn, int errorCode) {
            }
        });
        mBridge.startTrackPlayStatus(DevTestEnv.BOX_UDN);
        // The first status shows tracking started; idling 2000 ms lets later polls run, so at
        // least three statuses come in and the position can be seen to advance.
        DevTestEnv.await(() -> track.size() >= 1);
        DevTestEnv.idleFor(2000);
        DevTestEnv.await(() -> track.size() >= 3);

        PlayStatus last = track.get(track.size() - 1);
        assertEquals(2, last.getTransportInfo().getTransportState());
        assertEquals(URL, last.getMediaInfo().getCurrentUri());
        // The renderer keeps the private vid and projection mode the request carried.
        assertEquals("XNDk1", last.getMediaInfo().getPrivateVId());
        assertEquals("NORMAL_2", last.getMediaInfo().getPrivateProjMode());
        assertEquals(600000, last.getPositionInfo().getTrackDuration());
        // The last relTime must exceed the first, so the simulated playback moved on between
        // polls.
        assertTrue(last.getPositionInfo().getRelTime() > track.get(0).getPositionInfo().getRelTime());
        // getPlayStatus is the very object last delivered to the listener.
        assertTrue(last == mBridge.getPlayStatus());
        assertEquals(2, mBridge.getTransportState());

        // after a stop the track reports the box stopped
        mBridge.stop();
        // stat turns IDLE at once, while the renderer's new transport state reaches the track only
        // after the looper has run.
        assertEquals(DevProjStat.IDLE, mBridge.stat());
        DevTestEnv.idleFor(1000);
        DevTestEnv.await(() -> 1 == mBridge.getTransportState());
    }

    @Test
    public void castWithoutDeviceFailsAndLeavesTheBoxAlone() {
        DevTestEnv.findBox();
        final List<String> result = new ArrayList<>();
        mBridge.start(castRequest().setClient(null), new HurlScreenCallback() {
            @Override
            public void onSuccess(String udn) {
                result.add("ok");
            }

            @Override
            public void onFail(String udn, int errorCode) {
                result.add("fail " + errorCode);
            }
        });
        DevTestEnv.await(() -> !result.isEmpty());
        // With no client the callback reports fail with code -1, and the bridge stays IDLE.
        assertEquals("[fail -1]", result.toString());
        assertEquals(DevProjStat.IDLE, mBridge.stat());
        assertEquals("", ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN).getMediaInfo().getCurrentUri());
    }

    @Test
    public void enterClickTogglesPlayAndPause() {
        DevTestEnv.findBox();
        useBox();
        mBridge.start(castRequest(), null);
        // The cast counts as arrived once the transport state becomes 2, the value each ENTER
        // moves away from and back to.
        DevTestEnv.await(() -> 2 == ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN).getTransportInfo().getTransportState());

        assertTrue(mBridge.supportClickEvent());
        assertTrue(mBridge.sendClickEventIf(IBKey.ENTER));
        DevTestEnv.await(() -> 4 == ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN).getTransportInfo().getTransportState());
        assertTrue(mBridge.sendClickEventIf(IBKey.ENTER));
        DevTestEnv.await(() -> 2 == ShadowDlnaJni.getRendererStatus(DevTestEnv.BOX_UDN).getTransportInfo().getTransportState());
        // The box records each click it receives, in order.
        assertEquals("[ENTER, ENTER]", mBox.clicks.toString());
    }

    @Test
    public void clicksAreNotSentToAnotherMakersRenderer() {
        // Set before the box is found, so the bridge sees the flag when it lists the box.
        mBox.ownDevice = false;
        DevTestEnv.findBox();
        useBox();
        assertFalse(mBridge.supportClickEvent());
        assertFalse(mBridge.sendClickEventIf(IBKey.ENTER));
        // idleFor gives a click the chance to arrive before the empty list is checked.
        DevTestEnv.idleFor(100);
        assertTrue(mBox.clicks.isEmpty());
    }

    @Test
    public void idcLinkComesUpAndAScreenshotReturnsAnImage() {
        DevTestEnv.findBox();
        // Finding the box alone does not bring the link up; useBox does.
        assertFalse(mBridge.isIdcEstablished());
        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());

        DevIdc.IdcInfo info = mBridge.getEstablishedDevIdcInfo();
        assertEquals(DevTestEnv.BOX_UDN, info.mDevUuid);
        assertEquals(DevTestEnv.BOX_NAME, info.mDevName);
        assertEquals("127.0.0.1", info.mDevAddr);
        // The link is a LAN one, and its info carries the box's UDN, name and address.
        assertTrue(info.checkType(DevIdc.IdcDevType.LAN));
        // the box reports its setting module online
        assertTrue(IdcApiBu.api().idc().isModuleOnline(new IdcPublic.IdcModuleKey("com.ali.ott.dongle.setting")));
        assertFalse(IdcApiBu.api().idc().isModuleOnline(new IdcPublic.IdcModuleKey("no.such.module")));

        final List<DevIdc.IdcCmdPackageReqResult> resps = new ArrayList<>();
        // IdcCmdPackageScreenShotReq is an inner class, so each one is made on a new DevIdc.
        DevIdc.IdcCmdPackageScreenShotReq req = new DevIdc().new IdcCmdPackageScreenShotReq();
        req.mResizeW = 672;
        req.mResizeH = 378;
        req.mCompressQuality = 75;
        req.extra = URL;
        mBridge.sendIdcCmdReq(req, new IIdcCmdCallback() {
            @Override
            public void onResp(DevIdc.IdcCmdPackageScreenShotReq r, DevIdc.IdcCmdPackageReqResult resp) {
                // The callback gets back the request that was sent, extra included.
                assertEquals(URL, r.extra);
                resps.add(resp);
            }
        });
        // The request id is set during sendIdcCmdReq, before any answer.
        assertTrue(req.mCmdReqID > 0);
        DevTestEnv.await(() -> !resps.isEmpty());

        DevIdc.IdcCmdScreenShotReqResult shot = (DevIdc.IdcCmdScreenShotReqResult) resps.get(0);
        assertTrue(shot.isTripleWay());
        byte[] png = shot.mImgData;
        // A PNG starts with byte 0x89 and then "PNG"; its IHDR chunk holds the width at offset 16
        // and the height at 20, big-endian, so the image matches the 672 by 378 asked for.
        assertEquals(0x89, png[0] & 0xff);
        assertEquals("PNG", new String(png, 1, 3));
        assertEquals(672, readInt(png, 16));
        assertEquals(378, readInt(png, 20));
    }

    @Test
    public void aCancelledScreenshotIsNotDelivered() {
        DevTestEnv.findBox();
        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        final List<DevIdc.IdcCmdPackageReqResult> resps = new ArrayList<>();
        IIdcCmdCallback callback = new IIdcCmdCallback() {
            @Override
            public void onResp(DevIdc.IdcCmdPackageScreenShotReq r, DevIdc.IdcCmdPackageReqResult resp) {
                resps.add(resp);
            }
        };
        mBridge.sendIdcCmdReq(new DevIdc().new IdcCmdPackageScreenShotReq(), callback);
        // The request is cancelled through its callback right after sending, before the looper
        // runs.
        mBridge.cancelIdcReqIf(callback);
        // a later request on the same link is answered, so the cancelled one had its chance
        final List<DevIdc.IdcCmdPackageReqResult> later = new ArrayList<>();
        DevIdc.IdcCmdPackageScreenShotReq small = new DevIdc().new IdcCmdPackageScreenShotReq();
        small.mResizeW = 16;
        small.mResizeH = 9;
        mBridge.sendIdcCmdReq(small, new IIdcCmdCallback() {
            @Override
            public void onResp(DevIdc.IdcCmdPackageScreenShotReq r, DevIdc.IdcCmdPackageReqResult resp) {
                later.add(resp);
            }
        });
        DevTestEnv.await(() -> !later.isEmpty());
        // By the time the later answer is in, nothing has reached the cancelled callback.
        assertTrue(resps.isEmpty());
    }

    @Test
    public void aScreenshotPendingWhenTheLinkDropsIsAnsweredAsFailed() {
        DevTestEnv.findBox();
        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        // the box's link server goes away; the phone learns it on the main looper, after the send
        SimIdcServer.stopFor(DevTestEnv.BOX_UDN);
        final List<DevIdc.IdcCmdPackageReqResult> resps = new ArrayList<>();
        mBridge.sendIdcCmdReq(new DevIdc().new IdcCmdPackageScreenShotReq(), new IIdcCmdCallback() {
            @Override
            public void onResp(DevIdc.IdcCmdPackageScreenShotReq r, DevIdc.IdcCmdPackageReqResult resp) {
                resps.add(resp);
            }
        });
        DevTestEnv.await(() -> !mBridge.isIdcEstablished());
        DevTestEnv.await(() -> !resps.isEmpty());
        // The pending request still gets an answer, but not a screenshot result.
        assertFalse(resps.get(0) instanceof DevIdc.IdcCmdScreenShotReqResult);
    }

    @Test
    public void twoBoxesWithoutAddressesGetTheirOwnAddressAndIdcLink() {
        SimRenderer box2 = ShadowDlnaJni.addRenderer(DevTestEnv.SSID, null, "uuid:sim-box-2", "Bedroom");
        DevTestEnv.findBox();
        DevTestEnv.await(() -> null != mBridge.getDeviceByUuid(box2.udn));
        // Both boxes were added with no address, and each got its own.
        assertFalse(mBox.ip.equals(box2.ip));

        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        // The first box polled holds the link first.
        assertEquals(DevTestEnv.BOX_UDN, mBridge.getEstablishedDevIdcInfo().mDevUuid);
        DeviceKey key = new DeviceKey();
        key.setIP(box2.ip);
        key.setUUID(box2.udn);
        key.setName(box2.apName);
        mBridge.pollDevice(key);
        // Polling the second box moves the link to it; the wait checks both that a link is up and
        // that it is box2's.
        DevTestEnv.await(() -> mBridge.isIdcEstablished() && box2.udn.equals(mBridge.getEstablishedDevIdcInfo().mDevUuid));
        assertEquals(box2.ip, mBridge.getEstablishedDevIdcInfo().mDevAddr);
    }

    @Test
    public void idcLinkIsTakenUpAgainAfterItDrops() {
        DevTestEnv.findBox();
        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        // the box's link server restarts
        SimIdcServer.stopFor(DevTestEnv.BOX_UDN);
        DevTestEnv.await(() -> !mBridge.isIdcEstablished());
        SimIdcServer.ensureFor(mBox);
        // Advancing one poll interval lets the bridge's poll run again and reconnect to the
        // restarted server.
        DevTestEnv.idleFor(DeviceBridge.POLL_INTERVAL);
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
    }

    @Test
    public void idcLinkGoesDownWhenTheBoxLeaves() {
        DevTestEnv.findBox();
        useBox();
        DevTestEnv.await(() -> mBridge.isIdcEstablished());
        ShadowDlnaJni.removeRenderer(DevTestEnv.BOX_UDN);
        DevTestEnv.await(() -> !mBridge.isIdcEstablished());
        // When the box leaves, the link info and the polled device are both cleared.
        assertNull(mBridge.getEstablishedDevIdcInfo());
        assertNull(mBridge.getPollDevice());
    }

    /**
     * Reads four bytes big-endian: 00 00 02 A0 gives 672.
     */
    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }
}
