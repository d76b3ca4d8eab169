/*
 * Checks the shared page fragment's title bar, nowbar and device-state tip with a minimal
 * DemoPage. setUp runs the application init with the privacy flag stored as false and forces the
 * shared device state to searching. The test installs the page with a nowbar into a BaseActivity
 * and reads the visible texts in tree order through AppDlgTest.texts. It advances the main looper
 * by 10 s to see the tip change. It then clicks the title bar's back element twice: the page's own
 * back handling runs first, then the activity finishes.
 */
package com.yunos.tvhelper.ui.app.activity;

import static com.yunos.tvhelper.ui.app.dialog.AppDlgTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageFragmentTest {

    /**
     * A page whose first back press closes an inner layer of its own.
     */
    public static class DemoPage extends PageFragment {
        /**
         * Starts open, so the first back press is consumed here and not passed to the base class.
         */
        boolean mInnerLayerOpen = true;

        @Override
        public boolean onBackPressed() {
            if (mInnerLayerOpen) {
                mInnerLayerOpen = false;
                return true;
            }
            // From the second press on, the base class handles back, which the test sees finish
            // the activity.
            return super.onBackPressed();
        }

        @Override
        protected UtPublic.UtPage getUtPage() {
            return UtPublic.UtPage.HOME;
        }

        @Override
        protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText("content");
            parent.addView(tv);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                    .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
            // The title is set through the CENTER element placed just above.
            titlebar().center(TitleElem_title.class).setTitle("Demo");
        }
    }

    @Before
    public void setUp() {
        // Stored before checkInit, so the init reads this value.
        SharedPreferenceUtils.apply("user_privacy_policy", false);
        MyApplication.getInstance().checkInit();
        // Runs the main-looper tasks that checkInit posted, before any activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        // mDeviceState is static and shared by every page, so it is set here to make the first tip
        // the searching one whatever earlier tests left.
        PageFragment.mDeviceState = PageFragment.DEV_STATE_SEARCHING;
    }

    @After
    public void tearDown() {
        LegoApp.freeIf();
    }

    @Test
    public void showsTitlebarNowbarAndDeviceStateTipAndGoesBack() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DemoPage page = new DemoPage();
        activity.installFragment(page.requestNowbar(null));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.haveTitlebar());
        assertTrue(page.haveNowbar());
        // texts walks depth-first and skips invisible views, which gives the order page content,
        // title, then the nowbar tip.
        assertEquals("[content, Demo, 正在搜索电视…]", texts(page.view()).toString());

        // no box answers within 10 s, and no box was ever chosen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[content, Demo, 还没有电视，点击添加]", texts(page.view()).toString());
        // Once searching ends, the loading spinner is hidden as well as the tip text changed.
        assertEquals(View.GONE, page.view().findViewById(R.id.circle_loading).getVisibility());

        // the back element goes to the page first, then finishes it
        View back = page.titlebar().getChildFragmentManager()
                .findFragmentById(R.id.titlebar_left_1).getView();
        back.performClick();
        assertFalse(page.mInnerLayerOpen);
        // The first click was consumed by DemoPage, so the activity is still running.
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
