/*
 * Robolectric tests of ToolsCaptureActivity, the QR scan screen. Each test opens the scan screen
 * through one of its entries: the op dispatch, the trunk UI API or the dongle starter. showScan
 * then takes the recorded intent, builds the activity from it and fires the preview surface's
 * creation by hand. show() feeds a synthetic NV21 frame, holding a ZXing-drawn code, to the last
 * opened camera's preview callback. The tests then check which screen starts, what reaches a
 * callback, and whether the scan screen finishes. setUp brings up the device environment with one
 * simulated box and the account, trunk and H5 bundles; tearDown undoes them in reverse.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.usercenter.passport.PassportTestEnv;
import com.youku.usercenter.passport.activity.AuthActivity;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The scan screen: the camera preview gives frames, a found code goes to its processor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowScanCamera.class)
public class ToolsCaptureTest {
    /**
     * Preview frame size in pixels, used for the NV21 buffer and the code's placement.
     */
    private static final int W = 640;
    private static final int H = 480;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Activity that plays the caller launching the scan screen; its starts land on the application
     * shadow that showScan reads.
     */
    private BaseActivity mCaller;
    /**
     * Simulated box; its ip goes into the TV-connect code.
     */
    private SimRenderer mBox;
    /**
     * Kept so tearDown can pause, stop and destroy the scan screen; stays null in a test that
     * never calls showScan.
     */
    private ActivityController<ToolsCaptureActivity> mScan;

    @Before
    public void setUp() throws Exception {
        // Clears the statically held last camera, so ShadowScanCamera.last() returns null until
        // this test opens one; the permission test relies on that.
        ShadowScanCamera.reset();
        mBox = DevTestEnv.setUp();
        SharedPreferenceUtils.setContext(mApp);
        SupportTestEnv.start(
                "com.yunos.tvhelper.acctyk.api.AcctykApiBu",
                "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.yunos.tvhelper.ui.trunk.UiTrunkBu",
                "com.yunos.tvhelper.ui.h5.UiH5Bu");
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that showed the scan screen have a controller to wind down.
        if (null != mScan) {
            mScan.pause().stop().destroy();
        }
        // A login made by a test is undone and awaited here, before the support bundles stop, so
        // the next test starts logged out.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            AcctykApiBu.api().ykLogin().logout();
            SupportTestEnv.waitFor(() -> !AcctykApiBu.api().ykLogin().isLogined());
        }
        SupportTestEnv.stop();
        DevTestEnv.tearDown();
    }

    /** The scan screen the caller asked for, shown with its preview surface in place. */
    private ToolsCaptureActivity showScan() {
        // The entry call must come before this: it consumes the start the caller recorded and
        // builds the activity with that intent, so its extras reach the scan screen.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertNotNull("scan screen not opened", intent);
        assertEquals(ToolsCaptureActivity.class.getName(), intent.getComponent().getClassName());
        mScan = Robolectric.buildActivity(ToolsCaptureActivity.class, intent).setup();
        SurfaceView preview = mScan.get().findViewById(R.id.qrcode_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not call its callbacks on its own, so each is told the surface
        // exists. A copy is iterated so a callback that adds or removes callbacks does not disturb
        // the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        return mScan.get();
    }

    private ToolsCaptureActivity scanFromOp() {
        // Granting the camera first lets the screen open the camera without asking for the
        // permission.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        OpUtils.openLocalApp(mCaller, "2");
        return showScan();
    }

    /** A preview frame (NV21) of the camera looking at the QR code of text; plain white for null. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds W*H luma bytes then W*H/2 interleaved chroma: 307200 + 153600 = 460800 bytes
        // for 640x480. Luma 0xff is white and chroma 0x80 is neutral, so the frame is plain white.
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, 0, W * H, (byte) 0xff);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 0x80);
        if (null != text) {
            // The 400x400 code is drawn only into the luma plane, offset by 120 columns and 40
            // rows: (640-400)/2 and (480-400)/2 centre it. Set modules become 0, black.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (code.get(x, y)) {
                        nv21[(y + 40) * W + x + 120] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    private static void show(String text) throws Exception {
        ShadowScanCamera camera = ShadowScanCamera.last();
        assertNotNull("camera not opened", camera);
        // The frame only counts if the camera was opened and its preview started;
        // invokePreviewCallback delivers it synchronously.
        assertTrue(camera.isPreviewing());
        camera.invokePreviewCallback(frame(text));
    }

    private Intent waitForStart() throws Exception {
        // A one-slot array lets the lambda store the intent it polled. The first recorded start is
        // consumed and returned.
        final Intent[] started = new Intent[1];
        SupportTestEnv.waitFor(() -> null != (started[0] = shadowOf(mApp).getNextStartedActivity()));
        return started[0];
    }

    @Test
    public void aUrlOpensInTheBrowser() throws Exception {
        ToolsCaptureActivity scan = scanFromOp();
        show("https://www.example.com/page?id=1");

        Intent browser = waitForStart();
        assertEquals(WindVaneActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://www.example.com/page?id=1",
                ((UiH5Public.UiH5Opt) browser.getSerializableExtra("opt")).mUrl);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aWeexUrlOpensTheWeexPage() throws Exception {
        ToolsCaptureActivity scan = scanFromOp();
        String url = "https://static.example/page/a.js";
        // A code of this scheme carries the page URL as Base64 of its UTF-8 bytes; the page must
        // receive the decoded URL.
        show("tvhelper://WEEX_URL/" + Base64.encodeToString(url.getBytes("UTF-8"), Base64.NO_WRAP));

        Intent page = waitForStart();
        assertEquals(StdWeexActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, ((WeexParams) page.getSerializableExtra("std_weex_params")).mUrl);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aLoginCodeLogsInThenAsksForTheAuthorisation() throws Exception {
        ToolsCaptureActivity scan = scanFromOp();
        String code = "http://qr.youku.com/pr?c=a1b2c3";
        show(code);

        PassportTestEnv env = PassportTestEnv.ofApp();
        // Peeks rather than consumes, so env.startNext can take the login start itself.
        SupportTestEnv.waitFor(() -> null != shadowOf(mApp).peekNextStartedActivity());
        env.startNext(YkLoginHelperActivity.class);
        // The scan screen stays open while the login is pending and finishes only once the
        // authorisation screen starts with the scanned URL.
        assertFalse(scan.isFinishing());
        env.loginBySmsFromLoginScreen("13500005678");

        Intent auth = waitForStart();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(code, auth.getStringExtra(AuthActivity.AUTH_URL));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void noCameraPermissionShowsTheDeniedUiAndLeaves() throws Exception {
        // Without the permission the screen must ask for it; the denial is then fed back as the
        // result of that very request code.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        UiApiBu.trunk().openQrcode(mCaller, null);
        ToolsCaptureActivity scan = showScan();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                shadowOf(scan).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});

        // No camera may be opened after a denial; this holds only because setUp reset the last
        // camera.
        assertNull("camera opened without the permission", ShadowScanCamera.last());
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertFalse(scan.isFinishing());
        // Clicking the dialog's cancel text is what finishes the screen; before that it stays
        // open.
        assertTrue(clickText(dlg.getWindow().getDecorView(),
                scan.getString(com.yunos.tvhelper.ui.app.R.string.permission_cancel)));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aFrameWithoutACodeKeepsScanning() throws Exception {
        ToolsCaptureActivity scan = scanFromOp();
        show(null);
        // the decoder's answer comes back on the main looper
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            PassportTestEnv.idle();
        }
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // A blank frame starts nothing and leaves the preview running. The later frame proves
        // scanning goes on.
        assertTrue(ShadowScanCamera.last().isPreviewing());

        show("https://www.example.com/next");
        assertEquals(WindVaneActivity.class.getName(), waitForStart().getComponent().getClassName());
    }

    @Test
    public void aDevicesCodeGoesBackToTheDongleCallback() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        final List<String> results = new ArrayList<>();
        DongleStarter.openQrcodeForDongleInfo(mCaller, new IUiApi_trunk.QrCodeCallback() {
            @Override
            public void onResult(String qrcodeText) {
                results.add(qrcodeText);
            }
        });
        ToolsCaptureActivity scan = showScan();
        String code = "https://motou.youku.com/?a=dongle-1&b=Living";
        show(code);

        SupportTestEnv.waitFor(() -> !results.isEmpty());
        // The list's string form shows that the callback ran exactly once, with the raw text.
        assertEquals("[" + code + "]", results.toString());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void pairingTakesOnlyADevicesCode() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        DongleStarter.openQrcode(mCaller);
        ToolsCaptureActivity scan = showScan();
        // A code that is not a device's is refused with a dialog. Its scan-again button keeps the
        // screen open and starts nothing.
        show("https://www.example.com/");

        SupportTestEnv.waitFor(() -> null != ShadowDialog.getLatestDialog());
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertTrue(clickText(dlg.getWindow().getDecorView(), scan.getString(R.string.qrcode_scan_again)));
        assertFalse(scan.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        show("https://motou.youku.com/?a=dongle-1&b=Living&c=00:11:22:33:44:55");
        Intent pair = waitForStart();
        // The value of the code's "a" parameter must arrive as the pair intent's deviceName.
        assertTrue(pair.getAction().startsWith("com.yunos.intent.action.MOTOU_PAIR"));
        assertEquals("dongle-1", pair.getStringExtra("deviceName"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theTvsConnectCodeLinksToTheTv() throws Exception {
        // The box is found first, and the link is checked to be down, so the established state
        // below comes from the scan.
        DevTestEnv.findBox();
        assertFalse(IdcApiBu.api().idcComm().isEstablished());
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        // as the browser's "scan to connect" does
        UiApiBu.trunk().openQrcode(mCaller, new Intent().putExtra("idc", true));
        final ToolsCaptureActivity scan = showScan();
        // The idc extra switches the tip text to the TV-connect one.
        assertEquals(scan.getString(R.string.qrcode_tip_idc),
                ((TextView) scan.findViewById(R.id.qrcode_tip)).getText().toString());
        // The code carries Base64 of a JSON object naming the box's ip.
        String recipe = "{\"ip\":\"" + mBox.ip + "\"}";
        show("tvhelper://IDC_DIAG/" + Base64.encodeToString(recipe.getBytes("UTF-8"), Base64.NO_WRAP));

        SupportTestEnv.waitFor(() -> scan.isFinishing());
        assertTrue(IdcApiBu.api().idcComm().isEstablished());
        assertTrue(scan.isFinishing());
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals text; it is
     * clicked and true returned. False if the tree holds none.
     */
    private static boolean clickText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
