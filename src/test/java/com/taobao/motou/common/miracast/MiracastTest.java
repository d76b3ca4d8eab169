/*
 * Checks that the mirroring switch on the Miracast page both relabels itself and changes what the
 * simulated box reports. setUp starts the dev test environment before each test, and tearDown
 * takes it down afterwards. The test clicks the switch container twice and waits each time for the
 * label to flip before asking the box for its status. boxStatus turns the asynchronous status
 * query into a blocking call: it collects the callback's answer in a list and polls until that
 * answer arrives.
 */
package com.taobao.motou.common.miracast;

import static org.junit.Assert.assertEquals;

import com.taobao.motou.common.DevPagesTestEnv;
import com.taobao.motou.common.Pages;
import com.taobao.motou.common.R;
import com.taobao.motou.common.activity.MiracastActivity;
import com.taobao.motou.dev.DevTestEnv;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DlnaStrCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiracastTest {

    @Before
    public void setUp() throws Exception {
        DevPagesTestEnv.setUp(false);
    }

    @After
    public void tearDown() throws Exception {
        DevPagesTestEnv.tearDown();
    }

    @Test
    public void switchingMirroringOnAndOffReachesTheBoxAndThePageFollows() {
        MiracastActivity page = Pages.open(MiracastActivity.class);
        assertEquals("开启镜像", Pages.text(Pages.find(page, R.id.miracast_switch)));

        Pages.find(page, R.id.miracast_switch_container).performClick();
        DevPagesTestEnv.await(() -> "关闭镜像".equals(Pages.text(Pages.find(page, R.id.miracast_switch))));
        assertEquals("open", boxStatus());

        Pages.find(page, R.id.miracast_switch_container).performClick();
        DevPagesTestEnv.await(() -> "开启镜像".equals(Pages.text(Pages.find(page, R.id.miracast_switch))));
        assertEquals("close", boxStatus());
    }

    /** The box's own answer to "is mirroring on". */
    private static String boxStatus() {
        // Either callback adds one entry, so a failure comes back as text of the form "failed
        // <code>" and shows up in the assertion instead of leaving the wait unmet.
        final List<String> out = new ArrayList<>();
        MTDlnaApi.getInstance().privateGetMiracastStatus(DevTestEnv.BOX_UDN, new DlnaStrCallback() {
            @Override
            public void onSucceed(String udn, String result) {
                out.add(result);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                out.add("failed " + errorCode);
            }
        });
        // The first answer to arrive is the one returned.
        DevPagesTestEnv.await(() -> !out.isEmpty());
        return out.get(0);
    }
}
