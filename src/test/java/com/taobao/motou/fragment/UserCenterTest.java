package com.taobao.motou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.motou.activity.UserCenterActivity;
import com.taobao.motou.common.Pages;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.history.HistoryTestEnv;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.usercenter.R;
import com.youku.usercenter.passport.PassportTestEnv;
import com.yunos.lego.LegoTestBundles;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    // a catalogue episode (stubs/src/main/resources/mtopserver/catalogue.json)
    private static final String VID = "XTTAwMDAwMDAwMDAx";
    private static final String NAME = "长河星夜 第1集";

    @Before
    public void setUp() throws Exception {
        HistoryTestEnv.setUp();
        HistoryTestEnv.write(VID, "s0001", NAME, 600, 2700, DateUtil.longToDate(System.currentTimeMillis() - 60000));
        LegoTestBundles.load("com.yunos.tvhelper.acctyk.api.AcctykApiBu", "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.taobao.motou.UiUserCenterBu");
    }

    @After
    public void tearDown() throws Exception {
        Pages.closeAll();
        HistoryTestEnv.tearDown();
    }

    @Test
    public void opensWithTheCurrentBoxAndAfterLoginTheRecentHistory() {
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.userCenter().open(caller);
        UserCenterActivity page = Pages.openNext(UserCenterActivity.class);

        View devices = Pages.find(page, R.id.user_center_devices);
        assertEquals("[我的设备, 添加设备, " + DevTestEnv.BOX_NAME + "]", Pages.texts(devices).toString());
        assertEquals(View.VISIBLE, Pages.find(page, R.id.user_center_login_tips).getVisibility());
        final RecyclerView history = Pages.find(page, R.id.user_center_history_list);
        assertEquals(View.GONE, history.getVisibility());
        // the feature list of the catalogue: the functions, then a category of apps
        final View features = Pages.find(page, R.id.user_center_feature_container);
        HistoryTestEnv.await(() -> features.isShown());
        assertEquals("[网页投屏, 照片投屏, 视频应用, 站点十九, 站点二十七]", Pages.texts(features).toString());

        // the user taps the account area and logs in
        Pages.find(page, R.id.user_center_user_info).performClick();
        PassportTestEnv.ofApp().loginBySmsFromLoginScreen("13500001234");

        HistoryTestEnv.await(() -> history.isShown() && 1 == history.getChildCount());
        assertTrue(Pages.texts(history.getChildAt(0)).toString(), Pages.texts(history.getChildAt(0)).contains(NAME));
        assertEquals("用户1234", Pages.text(Pages.find(page, R.id.user_center_nickname)));
        assertEquals(View.GONE, Pages.find(page, R.id.user_center_login_tips).getVisibility());
    }
}
