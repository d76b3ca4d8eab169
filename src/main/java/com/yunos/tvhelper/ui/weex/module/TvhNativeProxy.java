/*
 * Serves named native calls from Weex pages. process maps the API string to an enum, looks up a
 * handler in a table filled by the constructor, checks that the page host is usable, runs the
 * handler and sends one response object to the JS callback. Handlers either read app, device,
 * network and account state or act on the hosting fragment and activity, returning a data object
 * or null. A null result still counts as success and is sent as an empty object. One process-wide
 * instance lives in a static field, created lazily by getInst.
 */
package com.yunos.tvhelper.ui.weex.module;

import android.annotation.SuppressLint;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.DevIdc;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.ui.weex.data.IWeexDo;
import com.yunos.tvhelper.ui.weex.data.WeexAcctsInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexConfigPageUiDo;
import com.yunos.tvhelper.ui.weex.data.WeexConfigShakeDo;
import com.yunos.tvhelper.ui.weex.data.WeexConnectDevDo;
import com.yunos.tvhelper.ui.weex.data.WeexDevAbilityDo;
import com.yunos.tvhelper.ui.weex.data.WeexNewPageDo;
import com.yunos.tvhelper.ui.weex.data.WeexNowbarDo;
import com.yunos.tvhelper.ui.weex.data.WeexObjDo;
import com.yunos.tvhelper.ui.weex.data.WeexPushmsgInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexRespDo;
import com.yunos.tvhelper.ui.weex.data.WeexTitlebarDo;
import com.yunos.tvhelper.ui.weex.data.WeexTvhInfoDo;
import com.yunos.tvhelper.ui.weex.data.WeexVibrateDo;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.std.StdWeexPageFragment;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

import java.util.HashMap;

@SuppressWarnings("FieldCanBeLocal")
class TvhNativeProxy {

    private static TvhNativeProxy mInst;

    /**
     * Must only be called while no instance exists; the assertion flags a second creation.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TvhNativeProxy();
    }

    /**
     * The static field is cleared first and closeObj then empties the handler table, so a caller
     * still holding the old instance gets the not-supported response for every API.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TvhNativeProxy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance lazily on first use, which also builds the handler table.
     */
    public static TvhNativeProxy getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Fetched once when the proxy is built; getConnectDev queries it on every call.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    /**
     * Only APIs put here by the constructor are served; any other enum value is answered as not
     * supported.
     */
    private HashMap<WeexPrivDef.WeexApi, INativeProxyHandler> mProxyHandlers = new HashMap<>();

    /**
     * params is the raw JSON string from the page and each handler parses it itself; returning
     * null means success with no data.
     */
    private interface INativeProxyHandler {

        IWeexDo process(WXModule module, String params);
    }

    /**
     * The handler fields are declared further down, but Java runs all field initializers before
     * the constructor body, so each one is already assigned when it is put into the table.
     */
    private TvhNativeProxy() {
        LogEx.i(tag(), "hit");

        mProxyHandlers.put(WeexPrivDef.WeexApi.OPEN_NEW_PAGE, mHandler_openNewPage);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_TVH_INFO, mHandler_getTvhInfo);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_TVH_MTOP_SYS_INFO, mHandler_getTvhMtopSysInfo);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_NETWORK_TYPE, mHandler_getNetworkType);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_CONNECT_DEV, mHandler_getConnectDev);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_DEV_ABILITY, mHandler_getDevAbility);
        mProxyHandlers.put(WeexPrivDef.WeexApi.DO_VIBRATE, mHandler_doVibrate);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_ACCTS_INFO, mHandler_getAcctsInfo);
        mProxyHandlers.put(WeexPrivDef.WeexApi.GET_PUSHMSG_INFO, mHandler_getPushmsgInfo);
        mProxyHandlers.put(WeexPrivDef.WeexApi.CLOSE_PAGE, mHandler_closePage);
        mProxyHandlers.put(WeexPrivDef.WeexApi.CONFIG_SHAKE_ABILITY, mHandler_configShakeAbility);
        mProxyHandlers.put(WeexPrivDef.WeexApi.CONFIG_PAGE_UI, mHandler_configPageUi);
        mProxyHandlers.put(WeexPrivDef.WeexApi.REFRESH_VIEW, mHandler_refreshView);
        mProxyHandlers.put(WeexPrivDef.WeexApi.SHOW_TITLEBAR, mHandler_showTitlebar);
        mProxyHandlers.put(WeexPrivDef.WeexApi.SHOW_NOWBAR, mHandler_showNowbar);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        mProxyHandlers.clear();
    }

    /**
     * The handler runs synchronously on the calling thread, and at most one response is sent per
     * call, only when a callback is given.
     */
    public void process(final WXModule module, String api, String params, JSCallback jsCallback) {
        LogEx.d(tag(), "api: " + api + ", params: " + params);

        WeexRespDo wrd = new WeexRespDo();
        boolean succ;
        IWeexDo respData = null;

        INativeProxyHandler handler = null;
        WeexPrivDef.WeexApi weexApi = WeexPrivDef.WeexApi.safeValueOf(api);
        // A null enum is treated as an unknown API name.
        if (null ==  weexApi) {
            LogEx.i(tag(), "unknown api: " + api);
            succ = false;
        }
        else {
            if (!mProxyHandlers.containsKey(weexApi)) {
                LogEx.w(tag(), "api not supported yet: " + weexApi);
                succ = false;
            }
            else {
                // Handlers use the module's host fragment and activity, so no handler runs while
                // the host is unavailable.
                if (!WeexUtils.isHostAvailable(module)) {
                    LogEx.w(tag(), "host not available");
                    succ = false;
                }
                else {
                    succ = true;
                    handler = mProxyHandlers.get(weexApi);

                    respData = handler.process(module, params);
                    // Handlers that only act return null; substituting an empty WeexObjDo keeps
                    // such calls on the success path.
                    if (null == respData) {
                        respData = new WeexObjDo();
                    }
                }
            }
        }

        {
            wrd.api = api;

            if (succ && null != respData) {
                wrd.code = WeexPrivDef.WeexRetCode.SUCCESS.ordinal();

                // A WeexObjDo is unwrapped so the page receives the value its getData returns
                // rather than the wrapper; other data objects are sent as they are.
                if (respData instanceof WeexObjDo) {
                    wrd.data = ((WeexObjDo)respData).getData();
                }
                else {
                    wrd.data = respData;
                }
            }
            else {
                // Unknown name, API missing from the table and unavailable host all share this one
                // code and message, so the page cannot tell them apart.
                wrd.code = WeexPrivDef.WeexRetCode.API_NOT_SUPPORT.ordinal();
                wrd.data = "api not support";
            }

            if (null != jsCallback) {
                jsCallback.invoke(wrd);
            }
        }
    }

    /**
     * Unparsable JSON, an unknown biz type or a missing host make this do nothing, yet the page
     * still receives success because null is returned.
     */
    private INativeProxyHandler mHandler_openNewPage = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexNewPageDo wnpd = WeexUtils.safeParseWeexDo(params, WeexNewPageDo.class);

            if (null != wnpd) {
                UiAppDef.OpBizType bizType = UiAppDef.OpBizType.safeValueOf(wnpd.bizType);
                if (null != bizType) {
                    WeexFragment host = WeexUtils.host(module);
                    if (null != host) {
                        OpUtils.peformOpBiz(host.activity(), bizType, wnpd.extra);
                    }
                }
            }
            
            return null;
        }
    };

    private INativeProxyHandler mHandler_getTvhInfo = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            // Reports the platform name, the OS release string and the app's version name.
            WeexTvhInfoDo wtid = new WeexTvhInfoDo();
            wtid.system = "android";
            wtid.system_version = Build.VERSION.RELEASE;
            wtid.tvhelper_version = LegoApp.verName();
            return wtid;
        }
    };

    private INativeProxyHandler mHandler_getTvhMtopSysInfo = new INativeProxyHandler() {

        @Override
        public WeexObjDo process(WXModule module, String params) {
            WeexObjDo wod = new WeexObjDo();
            // The system info is serialised to a JSON string with fastjson, so the page receives a
            // string it must parse, not an object.
            wod.mString = JSON.toJSONString(SupportApiBu.api().tvhSysinfo().getTvhSysinfo());
            return wod;
        }
    };

    private INativeProxyHandler mHandler_getNetworkType = new INativeProxyHandler() {

        @Override
        public WeexObjDo process(WXModule module, String params) {
            WeexObjDo wod = new WeexObjDo();
            // The connectivity enum constant's name is lowercased, e.g. a constant named FOO_BAR
            // would be sent as foo_bar.
            wod.mString = ConnectivityMgr.getInst().getCurrentConnectivity().name()
                    .toLowerCase();
            return wod;
        }
    };

    private INativeProxyHandler mHandler_getConnectDev = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexConnectDevDo wcdd = new WeexConnectDevDo();

            // With an established connection status is 1 and the fields describe that device.
            if (mDeviceBridge.isIdcEstablished()) {
                DevIdc.IdcInfo info = mDeviceBridge.getEstablishedDevIdcInfo();
                wcdd.status = 1;
                wcdd.ip = info.mDevAddr;
                wcdd.uuid = info.mDevUuid;
                // Names that are not valid strings fall back to the fixed label Untitled.
                wcdd.name = !StrUtil.isValidStr(info.mDevName) ? "Untitled" : info.mDevName;
                wcdd.model = info.mDevModel;
            }
            else {
                // Without a connection status is 0 and every field is an empty string rather than
                // null.
                wcdd.status = 0;
                wcdd.ip = "";
                wcdd.uuid = "";
                wcdd.name = "";
                wcdd.model = "";
            }

            return wcdd;
        }
    };

    private INativeProxyHandler mHandler_getDevAbility = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexDevAbilityDo wdad = new WeexDevAbilityDo();
            // Returns the device's ability list together with the raw online configuration.
            wdad.supportAbility = DevAbility.getInst().getAbilities();
            wdad.config = OnlineCfgs.getInst().getRawCfgs();
            return wdad;
        }
    };

    private INativeProxyHandler mHandler_doVibrate = new INativeProxyHandler() {

        @SuppressLint("MissingPermission")
        @Override
        public IWeexDo process(WXModule module, String params) {
            // Unparsable JSON skips the vibration; the parsed duration is passed as is to vibrate.
            WeexVibrateDo wvd = WeexUtils.safeParseWeexDo(params, WeexVibrateDo.class);
            if (null != wvd) {
                VibratorCfg.vibrator().vibrate(wvd.duration);
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_getAcctsInfo = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexAcctsInfoDo waid = new WeexAcctsInfoDo();
            // The priority type is always this fixed value; the account fields below are filled
            // only for accounts that are logged in and otherwise keep the object's defaults.
            waid.priorityType = "youku";

            if (AcctApiBu.api().tbLogin().isLogined()) {
                waid.taobaoNick = AcctApiBu.api().tbLogin().getLoginParams().nick;
                waid.taobaoHeadPicLink = AcctApiBu.api().tbLogin().getLoginParams().headPicLink;
            }

            if (AcctykApiBu.api().ykLogin().isLogined()) {
                waid.youkuNick = AcctykApiBu.api().ykLogin().getLoginParams().name;
                waid.youkuHeadPicLink = AcctykApiBu.api().ykLogin().getLoginParams().avatarLarge;
                waid.isVip = AcctykApiBu.api().ykLogin().getLoginParams().isVip;
            }

            return waid;
        }
    };

    private INativeProxyHandler mHandler_getPushmsgInfo = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            // Always returns a new, unfilled info object.
            return new WeexPushmsgInfoDo();
        }
    };

    private INativeProxyHandler mHandler_closePage = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexFragment host = WeexUtils.host(module);
            if (null != host) {
                if (null != host.activity()) {
                    // Closing goes through onBackPressed, so the activity handles it exactly like
                    // a user pressing back.
                    host.activity().onBackPressed();
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_configShakeAbility = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexConfigShakeDo wcsd = WeexUtils.safeParseWeexDo(params, WeexConfigShakeDo.class);
            if (null != wcsd) {
                WeexFragment host = WeexUtils.host(module);
                if (null != host) {
                    // A true support flag enables shaking on the host and false disables it.
                    if (wcsd.support) {
                        host.enableShakeIf();
                    }
                    else {
                        host.disableShakeIf();
                    }
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_configPageUi = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexConfigPageUiDo wcpud = WeexUtils.safeParseWeexDo(params, WeexConfigPageUiDo.class);
            if (null != wcpud) {
                // When a host exists but its page is not a StdWeexPageFragment, only a warning is
                // logged and nothing changes. The else branch is also reached with no host, where
                // the null check below stops it.
                if (null != WeexUtils.host(module)
                        && !(WeexUtils.host(module).page() instanceof StdWeexPageFragment)) {
                    LogEx.w(tag(), "not belong to std weex page fragment");
                }
                else {
                    WeexFragment host = WeexUtils.host(module);
                    if (null != host) {
                        StdWeexPageFragment swpf = host.page(StdWeexPageFragment.class);
                        if (null != swpf) {
                            // titleBar and bottomBar from the JSON set whether the standard page
                            // shows its title bar and its bottom now bar.
                            swpf.setNeedTitlebar(wcpud.titleBar);
                            swpf.setNeedNowbar(wcpud.bottomBar);
                        }
                    }
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_refreshView = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexFragment host = WeexUtils.host(module);
            // Without a host or a host view there is nothing to refresh.
            if (null == host || null == host.view())
                return null;

            // Asks the host view for a new measure and layout pass.
            host.view().requestLayout();

            return null;
        }
    };

    private INativeProxyHandler mHandler_showTitlebar = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexTitlebarDo wtd = WeexUtils.safeParseWeexDo(params, WeexTitlebarDo.class);
            if (null != wtd) {
                WeexFragment host = WeexUtils.host(module);
                if (null != host) {
                    PageFragment pageFrag = host.page();
                    if (null != pageFrag) {
                        TitlebarFragment titlebarFrag = pageFrag.titlebar();
                        // The title bar moves only when the page has a title bar fragment and
                        // reports having one; show true enters, false leaves, animated as the
                        // animation flag says.
                        if (null != titlebarFrag && pageFrag.haveTitlebar()) {
                            if (wtd.show)
                                titlebarFrag.enter(wtd.animation);
                            else
                                titlebarFrag.leave(wtd.animation);
                        }
                    }
                }
            }

            return null;
        }
    };

    private INativeProxyHandler mHandler_showNowbar = new INativeProxyHandler() {

        @Override
        public IWeexDo process(WXModule module, String params) {
            WeexNowbarDo wnd = WeexUtils.safeParseWeexDo(params, WeexNowbarDo.class);
            if (null != wnd) {
                WeexFragment host = WeexUtils.host(module);
                if (null != host) {
                    PageFragment pageFrag = host.page();
                    // The now bar moves only when the page reports having one; show true enters
                    // its container and false makes it leave.
                    if (null != pageFrag && pageFrag.haveNowbar()) {
                        if (wnd.show)
                            pageFrag.nowbarContainer().enter();
                        else
                            pageFrag.nowbarContainer().leave();
                    }
                }
            }

            return null;
        }
    };
}
