/*
 * Checks how ops open screens. Each helper call runs one op against a BaseActivity and pops the
 * next started intent from the activity's shadow, so each assertion consumes one intent and null
 * means nothing was started. weexUrl also requires the intent to target the standard weex activity
 * and reads the page URL from its serialized params. WeexTestEnv is set up before the activity is
 * built and torn down after each test.
 */
package com.yunos.tvhelper.ui.app.op;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.motou.activity.HistoryActivity;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.view.OpCellView;
import com.yunos.tvhelper.ui.dongle.activity.DongleEntryActivity;
import com.yunos.tvhelper.ui.rc.RcActivity;
import com.yunos.tvhelper.ui.screenshot.ScreenshotActivity;
import com.yunos.tvhelper.ui.weex.WeexTestEnv;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Op dispatch: the local-app ops and the biz ops open their screens; cells run their op on click.
 */
@RunWith(RobolectricTestRunner.class)
public class OpUtilsTest {
    private BaseActivity mCaller;

    @Before
    public void setUp() throws Exception {
        WeexTestEnv.setUp();
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        WeexTestEnv.tearDown();
    }

    /**
     * Returns null when the op started no activity, which the unknown-id checks rely on.
     */
    private Intent openLocalApp(String appId) {
        OpUtils.openLocalApp(mCaller, appId);
        return shadowOf(mCaller).getNextStartedActivity();
    }

    private static String target(Intent i) {
        // Fails with a message here, not with a NullPointerException from getComponent, when
        // nothing was started.
        assertNotNull("nothing opened", i);
        return i.getComponent().getClassName();
    }

    private static String weexUrl(Intent i) {
        assertEquals(StdWeexActivity.class.getName(), target(i));
        return ((WeexParams) i.getSerializableExtra("std_weex_params")).mUrl;
    }

    @Test
    public void localAppOpsOpenTheirScreens() {
        // Ids 3 and 4 both open the standard weex screen, each with its own page URL.
        assertEquals("https://static.example/page/family_monitor.js", weexUrl(openLocalApp("3")));
        assertEquals("https://static.example/page/video_chat.js", weexUrl(openLocalApp("4")));

        // the dongle's RC does not take the remote keys, so the RC group opens
        Intent rc = openLocalApp("0");
        assertEquals(RcActivity.class.getName(), target(rc));
        assertEquals(RcActivity.RcMode.RC, rc.getSerializableExtra("rc_mode"));

        // Id 8 opens the same RC screen as id 0; the two differ only in the rc_mode extra.
        Intent joystick = openLocalApp("8");
        assertEquals(RcActivity.class.getName(), target(joystick));
        assertEquals(RcActivity.RcMode.JOYSTICK, joystick.getSerializableExtra("rc_mode"));

        assertEquals(ScreenshotActivity.class.getName(), target(openLocalApp("9")));

        // Ids 13 and 14 both lead to the dongle entry.
        assertEquals(DongleEntryActivity.class.getName(), target(openLocalApp("13")));
        assertEquals(DongleEntryActivity.class.getName(), target(openLocalApp("14")));

        assertNull("an unknown id opens nothing", openLocalApp("99"));
        assertNull("\"7\" is known but opens nothing", openLocalApp("7"));
    }

    @Test
    public void bizOpsParseTheirExtra() {
        // The extra is a JSON string: url becomes the weex page URL and pageName is matched by
        // name to a UT page, as the check on mUtPage.name() shows.
        OpUtils.peformOpBiz(mCaller, UiAppDef.OpBizType.WEEX_URL,
                "{\"url\":\"https://static.example/page/a.js\",\"pageName\":\"VIDEO_CHAT\"}");
        Intent i = shadowOf(mCaller).getNextStartedActivity();
        WeexParams p = (WeexParams) i.getSerializableExtra("std_weex_params");
        assertEquals("https://static.example/page/a.js", p.mUrl);
        assertEquals("VIDEO_CHAT", p.mUtPage.name());

        // An extra that does not parse starts nothing and throws nothing.
        OpUtils.peformOpBiz(mCaller, UiAppDef.OpBizType.WEEX_URL, "not json");
        assertNull("an extra without url opens nothing", shadowOf(mCaller).getNextStartedActivity());

        // PHONE_APP reads appID from its extra and ends where openLocalApp("9") ends: the
        // screenshot screen.
        OpUtils.peformOpBiz(mCaller, UiAppDef.OpBizType.PHONE_APP, "{\"appID\":\"9\"}");
        assertEquals(ScreenshotActivity.class.getName(), target(shadowOf(mCaller).getNextStartedActivity()));
        // HISTORY_CENTER needs nothing from its extra; an empty one still opens history.
        OpUtils.peformOpBiz(mCaller, UiAppDef.OpBizType.HISTORY_CENTER, "");
        assertEquals(HistoryActivity.class.getName(), target(shadowOf(mCaller).getNextStartedActivity()));
    }

    @Test
    public void opCellRunsItsOpAndUtOnClick() {
        LinearLayout row = new LinearLayout(mCaller);
        // Inflating into a LinearLayout gives the cell row layout params; the cell is the row's
        // first child.
        View.inflate(mCaller, com.yunos.tvhelper.ui.trunk.R.layout.opcell_view, row);
        OpCellView cell = (OpCellView) row.getChildAt(0);

        final boolean[] ut = new boolean[1];
        UiAppDef.OpCellParam p = new UiAppDef.OpCellParam();
        p.bizType = UiAppDef.OpBizType.PHONE_APP;
        p.title = "Screenshot";
        p.extra = "{\"appID\":\"9\"}";
        p.ratio = 100;
        p.ut = new OpDef.OpUtParam() {
            @Override
            public void performUt() {
                ut[0] = true;
            }
        };
        cell.setOpParam(p);

        // performClick returns true only because the cell has a click listener set by setOpParam.
        assertTrue(cell.performClick());
        assertEquals(ScreenshotActivity.class.getName(), target(shadowOf(mCaller).getNextStartedActivity()));
        assertTrue("the cell's UT runs after its op", ut[0]);
    }
}
