/*
 * Tests of the settings page's update check. setUp serves a fixed body at /apk/app.apk from a JDK
 * HttpServer on a free local port. start() copies the default catalogue resource and overrides its
 * appUpdate entry with a given version, a version name, a note, a download URL on that server and
 * an md5. It writes the result to a temp file and points Catalogue at it before starting the
 * support bundles. Each test clicks the check-update row and waits for a dialog, a toast or the
 * row's text. tearDown restores the catalogue and removes the file.
 */
package com.yunos.tvhelper.ui.trunk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.taobao.motou.stub.catalogue.Catalogue;
import com.youku.dlnadmc.DlnaTestEnv;
import com.yunos.tvhelper.support.SupportTestEnv;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The update check of the settings page against the update service stand-in, whose latest release
 * each test puts in its own catalogue (the app is 2100103403).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Body of the download, sent with its exact length as Content-Length.
     */
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);

    private File mCatalogue;
    private HttpServer mApkServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; start() reads it back for the download URL.
        mApkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mApkServer.createContext("/apk/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        mApkServer.start();
    }

    @After
    public void tearDown() {
        Pages.closeAll();
        // before the support bundle: freeing it cancels its request there
        UpdateChecker.freeInstIf();
        SupportTestEnv.stop();
        mApkServer.stop(0);
        // Clearing the property and reloading make later tests read the default catalogue again.
        System.clearProperty(Catalogue.PROP_PATH);
        Catalogue.reload();
        if (null != mCatalogue) {
            mCatalogue.delete();
        }
    }

    /** Starts the app's bundles with a catalogue whose latest release is version. */
    private void start(long version, String md5) throws Exception {
        JsonObject root;
        try (InputStreamReader in = new InputStreamReader(
                Catalogue.class.getResourceAsStream(Catalogue.DEFAULT_RESOURCE), StandardCharsets.UTF_8)) {
            // The default resource is parsed afresh each time, so edits from one test never reach
            // another.
            root = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject update = root.getAsJsonObject("appUpdate");
        update.addProperty("version", version);
        update.addProperty("versionName", "1.3.5(" + version + ")");
        update.addProperty("releaseNote", "更快的投屏");
        update.addProperty("downloadUrl", "http://127.0.0.1:" + mApkServer.getAddress().getPort() + "/apk/app.apk");
        update.addProperty("downloadMd5", md5);
        mCatalogue = File.createTempFile("catalogue", ".json");
        Files.write(mCatalogue.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(Catalogue.PROP_PATH, mCatalogue.getAbsolutePath());
        SupportTestEnv.start();
        SharedPreferenceUtils.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Dialog text through Pages.text; fails if the dialog lacks the view.
     */
    private static String text(Dialog dlg, int id) {
        return Pages.text(dlg.findViewById(id));
    }

    @Test
    public void aNewerReleaseShowsTheDialog() throws Exception {
        // A version above the app's gives a dialog. Its message is the version-name line, a
        // newline, then the release note. The row shows its label and the found state.
        start(2100103500L, "00");
        SettingActivity settings = Pages.open(SettingActivity.class);
        final View row = Pages.find(settings, R.id.user_center_setting_check_update);
        row.performClick();
        DlnaTestEnv.await(() -> null != ShadowDialog.getLatestDialog());

        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        assertEquals("发现新版本", text(dlg, R.id.app_dialog_title));
        assertEquals("新版本：1.3.5(2100103500)\n更快的投屏", text(dlg, R.id.app_dialog_message));
        assertEquals("[检查更新, 发现新版本]", Pages.texts(row).toString());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        start(2100103403L, "00");
        SettingActivity settings = Pages.open(SettingActivity.class);
        final View row = Pages.find(settings, R.id.user_center_setting_check_update);
        row.performClick();
        // Waits for both the result text and the row being enabled, so the check has finished
        // before asserting that no dialog appeared.
        DlnaTestEnv.await(() -> Pages.texts(row).contains("已是最新版本") && row.isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadWhoseMd5DiffersIsDroppedAndNotInstalled() throws Exception {
        start(2100103500L, "0123456789abcdef0123456789abcdef");
        SettingActivity settings = Pages.open(SettingActivity.class);
        Pages.find(settings, R.id.user_center_setting_check_update).performClick();
        DlnaTestEnv.await(() -> null != ShadowDialog.getLatestDialog());
        Dialog dlg = ShadowDialog.getLatestDialog();

        // Accepting starts the download. A body whose md5 differs from the catalogue's leads to
        // the failure toast, no file at the download path, no started install activity, and the
        // dialog still showing.
        dlg.findViewById(R.id.app_dialog_positive).performClick();
        DlnaTestEnv.await(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(UpdateChecker.getInst().getDownloadFilePath()).exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dlg.isShowing());
    }
}
