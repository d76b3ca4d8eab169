/*
 * Checks the device selector page with two simulated boxes on the Wi-Fi. Both rows are listed,
 * with the first box marked current, and tapping the other row makes it the current device and
 * closes the page.
 */
package com.taobao.motou.common.devlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.motou.common.DevPagesTestEnv;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.R;
import com.taobao.motou.common.activity.DeviceSelectorActivity;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.youku.dlnadmc.api.DmrDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSelectorTest {

    @Before
    public void setUp() throws Exception {
        DevPagesTestEnv.setUp(true);
        // The location permission is granted after the shared setup and before any page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        DevPagesTestEnv.tearDown();
    }

    @Test
    public void listsBothBoxesAndTheTappedOneBecomesCurrent() {
        DeviceSelectorActivity page = Pages.open(DeviceSelectorActivity.class);
        final RecyclerView list = Pages.find(page, R.id.device_list);
        // Waiting for two laid-out children as well as two adapter items ensures that row() can
        // find both rows among the list's children.
        DevPagesTestEnv.await(() -> 2 == list.getAdapter().getItemCount() && 2 == list.getChildCount());

        View current = row(list, DevTestEnv.BOX_UDN);
        View other = row(list, DevPagesTestEnv.BOX2_UDN);
        // Only visible, non-empty texts are collected, so the current marker appears in the first
        // box's row alone.
        assertEquals("[" + DevTestEnv.BOX_NAME + ", MagicCast  127.0.0.1, 当前]", Pages.texts(current).toString());
        assertEquals("[" + DevPagesTestEnv.BOX2_NAME + ", MagicCast  127.0.0.2]", Pages.texts(other).toString());

        Pages.tap(list, other);
        // The tap must update both the current device and the current selection, and then finish
        // the page.
        assertEquals(DevPagesTestEnv.BOX2_UDN, LocalDevApiBu.api().getCurrentDevice().getDeviceUuid());
        assertEquals(DevPagesTestEnv.BOX2_NAME, LocalDevApiBu.api().getCurrentSelectDevice().displayName);
        assertTrue(page.isFinishing());
    }

    private static View row(RecyclerView list, String udn) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are matched by the DmrDevice set as their view tag; a row that is not yet laid
            // out makes the lookup fail.
            if (v.getTag() instanceof DmrDevice && udn.equals(((DmrDevice) v.getTag()).getUdn())) {
                return v;
            }
        }
        throw new AssertionError("no row of " + udn);
    }
}
