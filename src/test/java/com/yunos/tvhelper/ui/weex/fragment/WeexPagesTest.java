/*
 * Exercises Weex pages on the plain Weex renderer under Robolectric: a standard Weex activity
 * opened for a bundle URL, and the tvhelper module answering page calls. Each test goes through
 * openPage, which captures the Intent that StdWeexActivity.open fires from a plain caller activity
 * and builds the target activity from it. It then reaches the WXSDKInstance through the page
 * fragment's child fragment. callNative and callMtop invoke weexNativeProxy and weexMtopProxy as a
 * page would and return the single WeexRespDo reply. Reply codes are compared with WeexRetCode
 * ordinals. WeexTestEnv is set up before every test and torn down after it, and it supplies the
 * simulated renderer and the idle step.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.DevTestEnv;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.stub.dlna.SimRenderer;
import com.youku.usercenter.passport.PassportTestEnv;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLoginHelperActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.ui.weex.WeexTestEnv;
import com.yunos.tvhelper.ui.weex.data.WeexAcctsInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexConnectDevDo;
import com.yunos.tvhelper.ui.weex.data.WeexDevAbilityDo;
import com.yunos.tvhelper.ui.weex.data.WeexRespDo;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;
import com.yunos.tvhelper.ui.weex.std.StdWeexPageFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Weex pages on the plain Weex renderer: a standalone page renders its URL, and the app's module
 * answers the calls a page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPagesTest {
    /**
     * Used as the bundle URL and matched against the rendered text, which is expected to show the
     * page's URL.
     */
    private static final String PAGE_URL = "https://static.example/page/demo.js";

    /**
     * The simulated renderer returned by WeexTestEnv.setUp; its ip and apName feed the device poll
     * in the box test.
     */
    private SimRenderer mBox;
    /**
     * Starts the pages; Robolectric records the activities it starts, and openPage reads them
     * back.
     */
    private BaseActivity mCaller;
    private StdWeexActivity mPage;

    @Before
    public void setUp() throws Exception {
        mBox = WeexTestEnv.setUp();
        // setup() drives the activity through create, start and resume, so it is able to start
        // other activities.
        mCaller = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        WeexTestEnv.tearDown();
    }

    private static void idle() {
        WeexTestEnv.idle();
    }

    private StdWeexActivity openPage(String url) {
        StdWeexActivity.open(mCaller, new WeexParams(url));
        // Robolectric does not launch started activities, so the Intent is taken from the caller's
        // shadow; the assert guards that open targeted StdWeexActivity.
        Intent next = shadowOf(mCaller).getNextStartedActivity();
        assertEquals(StdWeexActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured Intent lets the new activity see whatever open put into that
        // Intent.
        StdWeexActivity a = Robolectric.buildActivity(StdWeexActivity.class, next).setup().get();
        // Runs the work queued during setup before the caller inspects the fragment.
        idle();
        return a;
    }

    private static WeexFragment weexFragment(StdWeexActivity a) {
        // The page fragment sits in the activity's content view and hosts the WeexFragment in
        // R.id.weex_page_content; either cast throws if that layout changes.
        StdWeexPageFragment page = (StdWeexPageFragment) a.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return (WeexFragment) page.getChildFragmentManager().findFragmentById(R.id.weex_page_content);
    }

    private static String renderedText(WeexFragment f) {
        // Assumes the rendered tree is: fragment view, then a first child group, then a TextView
        // as that group's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    /** Calls tvhelper.weexNativeProxy as a page does and returns the reply it got. */
    private WeexRespDo callNative(WXSDKInstance inst, String api, String params) throws Exception {
        final List<Object> replies = new ArrayList<>();
        // Passes the api name, the params string and a callback; replies are counted as soon as
        // callModule returns.
        inst.callModule("tvhelper", "weexNativeProxy", api, params, new JSCallback() {
            @Override
            public void invoke(Object data) {
                replies.add(data);
            }
        });
        // The callback must have run exactly once before callModule returned; a deferred reply
        // fails here, which is why mtop calls use callMtop.
        assertEquals("one reply", 1, replies.size());
        return (WeexRespDo) replies.get(0);
    }

    @Test
    public void stdPageRendersItsUrl() {
        mPage = openPage(PAGE_URL);
        WeexFragment f = weexFragment(mPage);
        assertNotNull(f.mWXSDKInstance.getRootComponent());
        assertEquals(PAGE_URL, f.mWXSDKInstance.getBundleUrl());
        assertTrue(renderedText(f).contains(PAGE_URL));
    }

    @Test
    public void nativeProxyAnswersPageCalls() throws Exception {
        mPage = openPage(PAGE_URL);
        WXSDKInstance inst = weexFragment(mPage).mWXSDKInstance;

        WeexRespDo net = callNative(inst, "common.getNetworkType", "");
        assertEquals(WeexPrivDef.WeexRetCode.SUCCESS.ordinal(), net.code);
        // Either value passes, so the check holds whatever connection type the environment
        // reports.
        assertTrue(net.data.equals("wifi") || net.data.equals("mobile"));

        WeexRespDo unknown = callNative(inst, "common.noSuchApi", "");
        // An unknown api name gets API_NOT_SUPPORT, not a missing reply.
        assertEquals(WeexPrivDef.WeexRetCode.API_NOT_SUPPORT.ordinal(), unknown.code);

        // a page opens another Weex page through an op
        WeexRespDo open = callNative(inst, "common.openNewPage",
                "{\"bizType\":\"WEEX_URL\",\"extra\":\"{\\\"url\\\":\\\"https://static.example/page/next.js\\\"}\"}");
        // The extra field is itself a JSON string nested inside the params JSON, which is why the
        // quotes are escaped twice.
        assertEquals(WeexPrivDef.WeexRetCode.SUCCESS.ordinal(), open.code);
        Intent next = shadowOf(mPage).getNextStartedActivity();
        assertEquals(StdWeexActivity.class.getName(), next.getComponent().getClassName());
        StdWeexActivity second = Robolectric.buildActivity(StdWeexActivity.class, next).setup().get();
        idle();
        // The second page renders the URL taken from the op's extra.
        assertTrue(renderedText(weexFragment(second)).contains("https://static.example/page/next.js"));
    }

    @Test
    public void nativeProxyReportsTheBoxAbilitiesAndAccount() throws Exception {
        mPage = openPage(PAGE_URL);
        WXSDKInstance inst = weexFragment(mPage).mWXSDKInstance;

        // Status 0 while no box is connected; after the poll below it becomes 1.
        assertEquals(0, ((WeexConnectDevDo) callNative(inst, "common.getConnectDev", "").data).status);
        IDeviceBridge bridge = DevTestEnv.bridge();
        DevTestEnv.findBox();
        DeviceKey key = new DeviceKey();
        key.setIP(mBox.ip);
        key.setUUID(WeexTestEnv.BOX_UDN);
        key.setName(mBox.apName);
        bridge.pollDevice(key);
        // Waits until the bridge reports the device channel established before the connected
        // device is read.
        DevTestEnv.await(() -> bridge.isIdcEstablished());
        WeexConnectDevDo dev = (WeexConnectDevDo) callNative(inst, "common.getConnectDev", "").data;
        assertEquals(1, dev.status);
        assertEquals(WeexTestEnv.BOX_NAME, dev.name);
        assertEquals(WeexTestEnv.BOX_UDN, dev.uuid);
        assertEquals("127.0.0.1", dev.ip);

        // the abilities and the online configs come from the ability service (the catalogue's "ability")
        DevTestEnv.await(() -> !DevAbility.getInst().getAbilities().isEmpty()
                && null != OnlineCfgs.getInst().getRawCfgs().local_app_install);
        WeexDevAbilityDo ability = (WeexDevAbilityDo) callNative(inst, "common.getDevAbility", "").data;
        assertEquals("[online_proj]", ability.supportAbility.toString());
        assertEquals("disable", ability.config.local_app_install);
        // An ability missing from the list is reported as absent.
        assertFalse(DevAbility.getInst().hasAbility("no_such_ability"));

        WeexAcctsInfoDo before = (WeexAcctsInfoDo) callNative(inst, "common.getAccountInfo", "").data;
        assertEquals("youku", before.priorityType);
        // No nick is reported before login.
        assertNull(before.youkuNick);
        final AcctykPublic.IYkLogin login = AcctykApiBu.api().ykLogin();
        // Opens the login UI from the page; the passport environment then drives the helper
        // activity and an SMS login.
        login.showLoginUi(mPage, null);
        PassportTestEnv env = PassportTestEnv.ofApp();
        env.startNext(YkLoginHelperActivity.class);
        env.loginBySmsFromLoginScreen("13500001234");
        // Waits for both conditions, so getAccountInfo sees the vip flag filled in.
        DevTestEnv.await(() -> login.isLogined() && null != login.getLoginParams().isVip);
        WeexAcctsInfoDo after = (WeexAcctsInfoDo) callNative(inst, "common.getAccountInfo", "").data;
        assertEquals(login.getLoginParams().name, after.youkuNick);
        // The vip flag reaches the page as the string "0".
        assertEquals("0", after.isVip);
    }

    @Test
    public void navBarSetterAndPageUiConfigReachTheTitlebar() throws Exception {
        mPage = openPage(PAGE_URL);
        WeexFragment f = weexFragment(mPage);
        View container = mPage.findViewById(R.id.page_titlebar_container);
        assertEquals("the std page starts without a title bar", View.GONE, container.getVisibility());

        // With titleBar true, configPageUI shows the container, and the change is visible without
        // idling.
        callNative(f.mWXSDKInstance, "view.configPageUI", "{\"titleBar\":true,\"bottomBar\":false}");
        assertEquals(View.VISIBLE, container.getVisibility());

        // The nav bar setter registered with WXSDKEngine takes a JSON title and returns true; the
        // idle afterwards lets the title reach the view.
        assertTrue(WXSDKEngine.getActivityNavBarSetter().setNavBarTitle("{\"title\":\"Demo\"}"));
        idle();
        StdWeexPageFragment page = (StdWeexPageFragment) mPage.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The title is read from the centre element of the page fragment's titlebar.
        TitleElem_title title = page.titlebar().center(TitleElem_title.class);
        assertEquals("Demo", ((TextView) title.getView()).getText().toString());
    }

    @Test
    public void mtopProxyRepliesWithTheServersAnswer() throws Exception {
        mPage = openPage(PAGE_URL);
        WXSDKInstance inst = weexFragment(mPage).mWXSDKInstance;

        // a page asks for a catalogue programme; the data travels to it as JSON text
        WeexRespDo ok = callMtop(inst,
                "{\"api\":\"mtop.youku.dongle.video.get\",\"params\":\"{\\\"id\\\":\\\"s0001\\\"}\"}");
        assertEquals(WeexPrivDef.WeexRetCode.SUCCESS.ordinal(), ok.code);
        assertEquals("mtop.youku.dongle.video.get", ok.api);
        // data is JSON text rather than an object; its model.showId echoes the requested id.
        assertEquals("s0001", new JSONObject((String) ok.data).getJSONObject("model").getString("showId"));

        // a business error of the server reaches the page as a failure
        WeexRespDo noProg = callMtop(inst,
                "{\"api\":\"mtop.youku.dongle.video.get\",\"params\":\"{\\\"id\\\":\\\"nosuch\\\"}\"}");
        // A server business error for an unknown id comes back as FAILED.
        assertEquals(WeexPrivDef.WeexRetCode.FAILED.ordinal(), noProg.code);

        WeexRespDo unknown = callMtop(inst, "{\"api\":\"mtop.youku.tvpioneer.tvassist.nosuch\"}");
        assertEquals(WeexPrivDef.WeexRetCode.FAILED.ordinal(), unknown.code);
        // An unknown api fails and carries no data.
        assertNull(unknown.data);
    }

    /**
     * Unlike callNative, this polls, so a reply that arrives after callModule returns is still
     * collected.
     */
    private WeexRespDo callMtop(WXSDKInstance inst, String req) throws Exception {
        final List<Object> replies = new ArrayList<>();
        inst.callModule("tvhelper", "weexMtopProxy", req, new JSCallback() {
            @Override
            public void invoke(Object data) {
                replies.add(data);
            }
        });
        // Sleeps 20 ms and idles each round until a reply arrives or the SystemClock deadline of
        // 5000 ms passes.
        long end = SystemClock.uptimeMillis() + 5000;
        while (replies.isEmpty() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertFalse("no reply from the mtop proxy", replies.isEmpty());
        return (WeexRespDo) replies.get(0);
    }
}
