/*
 * Robolectric UI tests for the device settings page against a simulated box. They cover renaming
 * the box through the name dialog, reading its details on the about page, and leaving the page
 * while a network check is still pending. Each test waits for the box's replies with
 * DevPagesTestEnv.await rather than a fixed delay.
 */
package com.taobao.motou.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.taobao.motou.activity.DeviceAboutActivity;
import com.taobao.motou.activity.DeviceSettingActivity;
import com.taobao.motou.common.DevPagesTestEnv;
import com.taobao.motou.common.Pages;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.search.R;
import com.taobao.motou.stub.dlna.ShadowDlnaJni;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.dlnadmc.DlnaTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingTest {
    private SimRenderer mBox;

    @Before
    public void setUp() throws Exception {
        // The first of the boxes the page environment creates; the about test compares the page
        // against its modelNumber and ip.
        mBox = DevPagesTestEnv.setUp(false).get(0);
    }

    @After
    public void tearDown() throws Exception {
        DevPagesTestEnv.tearDown();
    }

    @Test
    public void renamingTheBoxRenamesItOnTheBox() {
        DeviceSettingActivity page = Pages.open(DeviceSettingActivity.class);
        View nameRow = Pages.find(page, R.id.dev_setting_name);
        assertEquals("[设备名称, " + DevTestEnv.BOX_NAME + "]", Pages.texts(nameRow).toString());

        nameRow.performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText is reached by walking the decor view, since the test looks it up
        // by no id.
        EditText input = findEdit(dlg.getWindow().getDecorView());
        assertEquals(DevTestEnv.BOX_NAME, input.getText().toString());
        input.setText("Study");
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Both waits are needed: the first proves the name reached the renderer, the second that
        // the row was refreshed afterwards, and only then is the toast checked.
        DevPagesTestEnv.await(() -> "Study".equals(ShadowDlnaJni.getRenderer(DevTestEnv.BOX_UDN).friendlyName));
        DevPagesTestEnv.await(() -> Pages.texts(nameRow).contains("Study"));
        assertEquals("设备名称已修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsWhatTheBoxReports() {
        DeviceSettingActivity page = Pages.open(DeviceSettingActivity.class);
        Pages.find(page, R.id.dev_setting_about).performClick();
        final DeviceAboutActivity about = Pages.openNext(DeviceAboutActivity.class);
        final View list = Pages.find(about, R.id.dev_about_list);
        DevPagesTestEnv.await(() -> Pages.texts(list).contains("固件版本"));
        String shown = Pages.texts(list).toString();
        assertTrue(shown, shown.contains("设备名称, " + DevTestEnv.BOX_NAME));
        assertTrue(shown, shown.contains("固件版本, " + mBox.modelNumber));
        assertTrue(shown, shown.contains("IP地址, " + mBox.ip));
        assertTrue(shown, shown.contains("分辨率, 1080p"));
    }

    @Test
    public void anAnswerAfterThePageIsLeftChangesNothing() {
        DeviceSettingActivity page = Pages.open(DeviceSettingActivity.class);
        View diagRow = Pages.find(page, R.id.dev_setting_net_diag);
        diagRow.performClick();
        // Pages are closed before the box's reply is delivered, so the reply arrives for a page
        // that is gone.
        Pages.closeAll();
        // the box answers now
        DlnaTestEnv.idle();
        // The row still shows the running text, so the late reply changed nothing on the closed
        // page.
        assertTrue(Pages.texts(diagRow).contains(page.getString(R.string.dev_setting_net_diag_running)));
    }

    /**
     * Depth-first search returning the first EditText met in child order, or null when the tree
     * holds none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (null != e) {
                    return e;
                }
            }
        }
        return null;
    }
}
