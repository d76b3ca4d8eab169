/*
 * Runs the support bundle's lifecycle and serves its services through ISupportApi. On create it
 * first configures the crash reporter. When their Lego module status asks for init, it also
 * configures the network SDK log and the Baichuan trade SDK. It then creates each service
 * singleton in a fixed order. On destroy it frees them roughly in reverse, with FirstHurlScreenUT
 * freed last. Start and stop manage a shorter-lived piece, UtCommonProp, which only the main
 * process creates. The accessors hand back each service's current singleton, so they are
 * meaningful between create and destroy.
 */
package com.yunos.tvhelper.support.biz;

import anet.channel.util.ALog;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.connex.ConnEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.wifiap.WifiApMgr;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.support.api.ConfigCenterPublic;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.ISupportApi;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SecguardPublic;
import com.yunos.tvhelper.support.api.TaidPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.support.biz.accs.AccsBiz;
import com.yunos.tvhelper.support.biz.configcenter.ConfigCenter;
import com.yunos.tvhelper.support.biz.mtop.Mtoper;
import com.yunos.tvhelper.support.biz.mtop.TvhSysinfoUtil;
import com.yunos.tvhelper.support.biz.orange.Orange;
import com.yunos.tvhelper.support.biz.secguard.Secguard;
import com.yunos.tvhelper.support.biz.taid.TaidMgr;
import com.yunos.tvhelper.support.biz.tlog.TlogBiz;
import com.yunos.tvhelper.support.biz.ut.FirstHurlScreenUT;
import com.yunos.tvhelper.support.biz.ut.Ut;
import com.yunos.tvhelper.support.biz.ut.UtCommonProp;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

class SupportBizBu extends LegoBundle implements ISupportApi {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // misc_init runs before any service is built, so the crash reporter is already enabled
        // while the services start up.
        misc_init();

        ConfigCenter.createInst();
        Secguard.createInst();
        Ut.createInst();
        AccsBiz.createInst();
        TlogBiz.createInst();
        TaidMgr.createInst();
        TvhSysinfoUtil.createInst();
        Mtoper.createInst();
        Orange.createInst();
        WifiApMgr.createInst();
        ConnEx.createInst();
        FirstHurlScreenUT.createInst();
    }

    @Override
    protected void onBundleDestroy() {

        // Teardown mostly mirrors creation in reverse, except that ConfigCenter is freed first and
        // FirstHurlScreenUT after misc_freeIf. Keep any new service in matching slots in both
        // methods.
        ConfigCenter.freeInstIf();
        ConnEx.freeInstIf();
        WifiApMgr.freeInstIf();
        Orange.freeInstIf();
        Mtoper.freeInstIf();
        TvhSysinfoUtil.freeInstIf();
        TaidMgr.freeInstIf();
        TlogBiz.freeInstIf();
        AccsBiz.freeInstIf();
        Ut.freeInstIf();
        Secguard.freeInstIf();
        misc_freeIf();

        FirstHurlScreenUT.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // Other processes never create UtCommonProp, yet onBundleStop still calls its freeInstIf
        // in every process.
        if (ProcUtil.isInMainProc()) {
            UtCommonProp.createInst();
        }
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();

        UtCommonProp.freeInstIf();
    }

    @Override
    public SecguardPublic.ISecguard secguard() {
        return Secguard.getInst();
    }

    @Override
    public UtPublic.IUt ut() {
        return Ut.getInst();
    }

    @Override
    public MtopPublic.IMtoper mtop() {
        return Mtoper.getInst();
    }

    @Override
    public MtopPublic.ITvhSysinfo tvhSysinfo() {
        return TvhSysinfoUtil.getInst();
    }

    @Override
    public TaidPublic.ITaid taid() {
        return TaidMgr.getInst();
    }

    @Override
    public OrangePublic.IOrange orange() {
        return Orange.getInst();
    }

    @Override
    public IFirstHurlScreenUT firstHurlScreenUT() {
        return FirstHurlScreenUT.getInst();
    }

    @Override
    public ConfigCenterPublic.IConfigCenter configCenter() {
        // Unlike the other accessors, this one goes through getInstance. That returns whatever
        // ConfigCenter.createInst last stored, or null before onBundleCreate has run.
        return ConfigCenter.getInstance();
    }

    private void misc_freeIf() {

    } // misc_freeIf

    // 百川 SDK 相关
    private AlibcTradeInitCallback mBcInitCb = new AlibcTradeInitCallback() {
        @Override
        public void onSuccess() {
            LogEx.i(tag(), "hit, init bc succ");
        }

        @Override
        public void onFailure(int code, String msg) {
            LogEx.e(tag(), "hit, init bc failed: " + code
                    + ", " + msg);
        }
    };

    private void misc_init() {
        // MOTU 相关
        initMotuCrashReport();

        // The network SDK log is kept off tlog and printed only in dev mode. This happens only
        // when the Lego module status says that SDK needs init.
        if (LegoApp.mstat("NETWORKSDK").mNeedInit) {
            ALog.setUseTlog(false);
            ALog.setPrintLog(Appcfgs.getInst().isDevMode());
        }

        if (LegoApp.mstat("BC").mNeedInit) {
            // Baichuan debug output is turned on for dev builds before the async init, which
            // reports back through mBcInitCb.
            if (Appcfgs.getInst().isDevMode()) {
                AlibcTradeSDK.trunOnDebug();
            }

            AlibcTradeSDK.asyncInit(LegoApp.ctx(), mBcInitCb);
        }

    }

    private void initMotuCrashReport() {
        ReporterConfigure config = new ReporterConfigure();
        // Debug output follows dev mode. The system, radio and events log dumps, main-thread-only
        // ANR capture and all-thread dumps are always on.
        config.setEnableDebug(Appcfgs.getInst().isDevMode());
        config.setEnableDumpSysLog(true);
        config.setEnableDumpRadioLog(true);
        config.setEnableDumpEventsLog(true);
        config.setEnableCatchANRException(true);
        config.setEnableANRMainThreadOnly(true);
        config.setEnableDumpAllThread(true);
        config.enableDeduplication = false;
        // The reporter is keyed by the SecGuard app key, with the app key plus "@android" as the
        // first identifier. It is tagged with the app version name and ttid.
        MotuCrashReporter.getInstance().enable(LegoApp.ctx(), SecGuard.getInst().appKey() + "@android", SecGuard.getInst().appKey(), LegoApp.verName(), LegoApp.ttid(), "", config);
    }

}
