/*
 * Robolectric tests of the user centre and of the account pages. Each test opens a plain
 * BaseActivity as the caller, opens a page through UiApiBu, and follows each started activity with
 * Pages.openNext. Logins go through PassportTestEnv's SMS flow on the login screen. setUp builds
 * the history environment with one recent row and loads the account and user-centre bundles, and
 * tests that need the trunk, account, H5 or video bundles load them as well. clickText and dlgView
 * find buttons by their text and dialog content by its wrapper.
 */
package com.taobao.motou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.activity.SettingActivity;
import com.taobao.motou.common.photo.PhotoDirActivity;
import com.taobao.motou.activity.UserCenterActivity;
import com.taobao.motou.stub.mtopserver.MtopServer;
import com.taobao.motou.stub.mtopserver.handlers.PlayLogHandler;
import com.youku.dlnadmc.DlnaTestEnv;
import com.youku.usercenter.passport.PassportManager;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctsActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctYkDlgActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctDlgBiz;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.taobao.motou.common.Pages;
import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.history.HistoryTestEnv;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.usercenter.R;
import com.youku.usercenter.passport.PassportTestEnv;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    // a catalogue episode (stubs/src/main/resources/mtopserver/catalogue.json)
    private static final String VID = "XTTAwMDAwMDAwMDAx";
    /**
     * The row written in setUp carries this name, and the tests look for it in the cloud play log
     * and in the recent list.
     */
    private static final String NAME = "长河星夜 第1集";

    @Before
    public void setUp() throws Exception {
        HistoryTestEnv.setUp();
        // Point 600 s of 2700 s, published one minute before now, so the row counts as recent
        // history.
        HistoryTestEnv.write(VID, "s0001", NAME, 600, 2700, DateUtil.longToDate(System.currentTimeMillis() - 60000));
        LegoTestEnv.load("com.yunos.tvhelper.acctyk.api.AcctykApiBu", "com.yunos.tvhelper.acctyk.biz.AcctykBizBu",
                "com.taobao.motou.UiUserCenterBu");
    }

    @After
    public void tearDown() throws Exception {
        Pages.closeAll();
        // the settings page's update check, not freed with the bundles
        UpdateChecker.freeInstIf();
        HistoryTestEnv.tearDown();
    }

    @Test
    public void opensWithTheCurrentBoxAndAfterLoginTheRecentHistory() {
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.userCenter().open(caller);
        UserCenterActivity page = Pages.openNext(UserCenterActivity.class);

        View devices = Pages.find(page, R.id.user_center_devices);
        // The devices area lists its title, the add entry and the box that the history environment
        // made the current device.
        assertEquals("[我的设备, 添加设备, " + DevTestEnv.BOX_NAME + "]", Pages.texts(devices).toString());
        assertEquals(View.VISIBLE, Pages.find(page, R.id.user_center_login_tips).getVisibility());
        final RecyclerView history = Pages.find(page, R.id.user_center_history_list);
        // Before login, the tip is visible and the history list is hidden.
        assertEquals(View.GONE, history.getVisibility());
        // the feature list of the catalogue: the functions, then a category of apps
        final View features = Pages.find(page, R.id.user_center_feature_container);
        // The feature list is filled from an asynchronous answer, so the test waits until it is
        // shown before reading it.
        HistoryTestEnv.await(() -> features.isShown());
        assertEquals("[网页投屏, 照片投屏, 视频应用, 站点十九, 站点二十七]", Pages.texts(features).toString());

        // the user taps the account area and logs in
        Pages.find(page, R.id.user_center_user_info).performClick();
        // The nickname follows the number used: the number ending in 1234 gives 用户1234.
        PassportTestEnv.ofApp().loginBySmsFromLoginScreen("13500001234");

        assertEquals("用户1234", Pages.text(Pages.find(page, R.id.user_center_nickname)));
        assertEquals(View.GONE, Pages.find(page, R.id.user_center_login_tips).getVisibility());
        // the account's avatar replaced the default one
        final ImageView avatar = Pages.find(page, R.id.user_center_avatar);
        // The default avatar is a GradientDrawable, so any other drawable means the account's
        // avatar has been loaded.
        HistoryTestEnv.await(() -> !(avatar.getDrawable() instanceof GradientDrawable));
        // the local record goes to the cloud history under the user
        final String query = "{\"uid\":\"" + PassportManager.getInstance().getUserInfo().mUid + "\"}";
        // Polls the replacement mtop server directly with the user's uid until its play log holds
        // a user-type entry with the episode's name.
        HistoryTestEnv.await(() -> {
            String data = MtopServer.get().handle(PlayLogHandler.API_QUERY, "1.0", query).data.toString();
            return data.contains(PlayLogHandler.TYPE_USER) && data.contains(NAME);
        });

        // the user centre shown again lists it as the user's recent history (the page open at login
        // can miss it: its sync may merge a cloud list taken before that upload)
        UiApiBu.userCenter().open(caller);
        final RecyclerView recent = Pages.find(Pages.openNext(UserCenterActivity.class), R.id.user_center_history_list);
        // Waits for the list to show exactly one row, the uploaded episode.
        HistoryTestEnv.await(() -> recent.isShown() && 1 == recent.getChildCount());
        // The row's texts are the assertion message, so a failure shows what the row held.
        assertTrue(Pages.texts(recent.getChildAt(0)).toString(), Pages.texts(recent.getChildAt(0)).contains(NAME));
    }

    @Test
    public void logoutFromTheSettingsPageShowsTheLoginTipAgain() {
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.userCenter().open(caller);
        UserCenterActivity page = Pages.openNext(UserCenterActivity.class);
        Pages.find(page, R.id.user_center_user_info).performClick();
        PassportTestEnv.ofApp().loginBySmsFromLoginScreen("13500004321");

        Pages.find(page, R.id.user_center_setting).performClick();
        SettingActivity settings = Pages.openNext(SettingActivity.class);
        Pages.find(settings, R.id.user_center_setting_logout).performClick();
        // Logout first asks for confirmation in a dialog; the test confirms with its positive
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.app_dialog_positive).performClick();
        // Runs pending main-looper work so that the logout reaches both the settings page and the
        // user centre.
        DlnaTestEnv.idle();

        assertFalse(PassportManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
        // The user centre still open beneath settings returns to its logged-out state.
        assertEquals(View.VISIBLE, Pages.find(page, R.id.user_center_login_tips).getVisibility());
        assertEquals(View.GONE, Pages.find(page, R.id.user_center_nickname).getVisibility());
    }

    @Test
    public void theAccountPageShowsTheUserAndItsLogoutAsksForLoginAgain() throws Exception {
        // The account page belongs to the trunk UI bundle, which only this test and the later
        // account tests load.
        LegoTestEnv.load("com.yunos.tvhelper.ui.trunk.UiTrunkBu");
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.trunk().openAcctyk(caller);
        PassportTestEnv env = PassportTestEnv.ofApp();
        // Without a login, the account page is reached through the login helper activity, which is
        // expected as the next started activity.
        env.startNext(YkLoginHelperActivity.class);
        env.loginBySmsFromLoginScreen("13500005678");
        // Waits until the login params have a non-null isVip before the account page is expected.
        HistoryTestEnv.await(() -> null != AcctykApiBu.api().ykLogin().getLoginParams().isVip);

        AcctYkActivity acct = Pages.openNext(AcctYkActivity.class);
        assertEquals("用户5678", Pages.text(Pages.find(acct, com.yunos.tvhelper.ui.trunk.R.id.acct_name)));
        Pages.find(acct, com.yunos.tvhelper.ui.trunk.R.id.acct_logout).performClick();
        View dlg = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's ok button is found by its string, because clickText matches a touchable
        // whose only text equals it.
        clickText(dlg, acct.getString(com.yunos.tvhelper.ui.trunk.R.string.ok));
        HistoryTestEnv.await(() -> !AcctykApiBu.api().ykLogin().isLogined());

        assertFalse(PassportManager.getInstance().isLogin());
        // After logout, opening the account flow again must start the login helper.
        env.startNext(YkLoginHelperActivity.class);
    }

    @Test
    public void theAccountsPageNamesTheUserAfterLoginFromItsCard() throws Exception {
        LegoTestEnv.load("com.yunos.tvhelper.account.api.AcctApiBu", "com.yunos.tvhelper.account.biz.AcctBizBu",
                "com.yunos.tvhelper.ui.trunk.UiTrunkBu");
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.trunk().openAccts(caller);
        AcctsActivity accts = Pages.openNext(AcctsActivity.class);
        View ykCard = Pages.find(accts, com.yunos.tvhelper.ui.trunk.R.id.accts_card_yk);
        TextView ykName = ykCard.findViewById(com.yunos.tvhelper.ui.trunk.R.id.acct_card_name);
        // Before login, the account card shows the not-logged-in string.
        assertEquals(accts.getString(com.yunos.tvhelper.ui.trunk.R.string.accts_not_login), Pages.text(ykName));

        ykCard.performClick();
        PassportTestEnv env = PassportTestEnv.ofApp();
        env.startNext(YkLoginHelperActivity.class);
        env.loginBySmsFromLoginScreen("13500002468");
        // The card's name changes asynchronously after login, so the test waits for 用户2468.
        HistoryTestEnv.await(() -> "用户2468".equals(Pages.text(ykName)));
        Pages.openNext(AcctYkActivity.class);
    }

    @Test
    public void afterLoginFromTheAccountsPageTheTvLoginDialogAsksAndEachButtonCloses() throws Exception {
        LegoTestEnv.load("com.yunos.tvhelper.account.api.AcctApiBu", "com.yunos.tvhelper.account.biz.AcctBizBu",
                "com.yunos.tvhelper.ui.trunk.UiTrunkBu");
        // Waits for the bridge to report its IDC link established before the login that should
        // bring up the TV login dialog.
        HistoryTestEnv.await(() -> HistoryTestEnv.bridge().isIdcEstablished());
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.trunk().openAccts(caller);
        Pages.find(Pages.openNext(AcctsActivity.class), com.yunos.tvhelper.ui.trunk.R.id.accts_card_yk).performClick();
        PassportTestEnv env = PassportTestEnv.ofApp();
        env.startNext(YkLoginHelperActivity.class);
        env.loginBySmsFromLoginScreen("13500001357");
        Pages.openNext(AcctYkActivity.class);
        // Advances the looper by 1000 ms so that the dialog activity following the login is
        // started.
        DevTestEnv.idleFor(1000);

        RacctYkDlgActivity dlg = Pages.openNext(RacctYkDlgActivity.class);
        View dlgView = dlgView(dlg);
        String ok = dlg.getString(com.yunos.tvhelper.ui.trunk.R.string.ok);
        String cancel = dlg.getString(com.yunos.tvhelper.ui.trunk.R.string.cancel);
        // The dialog content holds, in view order, its title, its message, then cancel and ok.
        assertEquals(Arrays.asList(dlg.getString(com.yunos.tvhelper.ui.trunk.R.string.racct_logintv),
                dlg.getString(com.yunos.tvhelper.ui.trunk.R.string.racct_dlg_msg), cancel, ok), Pages.texts(dlgView));
        // Frees any existing instance, so that haveInst afterwards shows whether the button click
        // created one.
        RacctDlgBiz.freeInstIf();
        clickText(dlgView, cancel);
        assertTrue(dlg.isFinishing());
        assertFalse("cancel syncs nothing", RacctDlgBiz.haveInst());

        // Cancel finished the first dialog, so it is opened again directly to test ok.
        UiApiBu.trunk().openRacctYkDlg();
        dlg = Pages.openNext(RacctYkDlgActivity.class);
        clickText(dlgView(dlg), ok);
        assertTrue(dlg.isFinishing());
        assertTrue("ok syncs the account", RacctDlgBiz.haveInst());
    }

    private static View dlgView(RacctYkDlgActivity dlg) {
        // The content of the dialog is the first child of its wrapper view.
        return ((ViewGroup) Pages.find(dlg, com.yunos.tvhelper.ui.trunk.R.id.racct_dlg_wrapper)).getChildAt(0);
    }

    @Test
    public void theToolsOfTheFeatureListOpenTheirPages() throws Exception {
        // Loads the H5 and video bundles so that the feature list's tools have pages to start.
        LegoTestEnv.load("com.yunos.tvhelper.ui.h5.UiH5Bu", "com.taobao.motou.UiVideoBu");
        BaseActivity caller = Pages.open(BaseActivity.class);
        UiApiBu.userCenter().open(caller);
        UserCenterActivity page = Pages.openNext(UserCenterActivity.class);
        final View features = Pages.find(page, R.id.user_center_feature_container);
        HistoryTestEnv.await(() -> features.isShown());

        clickText(features, "网页投屏");
        // Robolectric records started intents, and getNextStartedActivity takes the oldest one not
        // yet read.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WindVaneActivity.class.getName(), web.getComponent().getClassName());
        // The page address is passed as the mUrl of the serializable "opt" extra.
        assertEquals("http://127.0.0.1:17390/web/more.html", ((UiH5Public.UiH5Opt) web.getSerializableExtra("opt")).mUrl);
        clickText(features, "照片投屏");
        assertEquals(PhotoDirActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Takes the first touchable under root whose texts are exactly the single given text, clicks
     * it and runs pending looper work. A view holding that text along with other texts does not
     * match, and if nothing matches the call fails.
     */
    private static void clickText(View root, String text) {
        for (View v : root.getTouchables()) {
            if (Collections.singletonList(text).equals(Pages.texts(v))) {
                v.performClick();
                DlnaTestEnv.idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
