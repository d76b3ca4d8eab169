/*
 * Sets up remote logging once per process through a static singleton. The constructor checks the
 * app environment, configures the remote log service, and starts the crash and log adapter with
 * only the tlog plugin. It then sets the log level to DEBUG. getInst asserts that an instance
 * exists rather than creating one, so createInst must run first; freeInstIf releases the instance.
 */
package com.yunos.tvhelper.support.biz.tlog;

import android.util.Log;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.taobao.tao.log.TLogInitializer;
import com.taobao.tlog.remote.TLogSwitchService;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoPublic;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

public class TlogBiz {
    private static TlogBiz mInst;

    public static void createInst() {
        Log.i(tag(), "createInst " + ProcUtil.getMyProcName());
        AssertEx.logic(null == mInst);
        mInst = new TlogBiz();
    }

    /**
     * The static field is cleared before closeObj runs, so haveInst already reports false during
     * teardown and a second call does nothing.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TlogBiz tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static TlogBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TlogBiz() {
        Log.i(tag(), "hit, proc: " + ProcUtil.getMyProcName());

        // Only the DAILY, PREPARE and ONLINE environments pass; any other value fails the logic
        // assertion.
        if (LegoApp.env() == LegoPublic.LegoAppEnv.DAILY || LegoApp.env() == LegoPublic.LegoAppEnv.PREPARE
                || LegoApp.env() == LegoPublic.LegoAppEnv.ONLINE) {
        } else {
            AssertEx.logic(false);
        }

        // The bucket and service id are set before startWithPlugin so the adapter starts with
        // them. An exception in any of these steps is only logged, and the instance is still
        // created.
        try {
            AliHaAdapter.getInstance().tLogService.changeRemoteDebugOssBucket("motu-debug-log");
            AliHaAdapter.getInstance().tLogService.changeAccsServiceId("ha-remote-debug");

            AliHaAdapter.getInstance().startWithPlugin(buildAliHaConfig(), Plugin.tlog);
            AliHaAdapter.getInstance().openDebug(false);

            TLogInitializer.getInstance().updateLogLevel("DEBUG");

            TLogSwitchService.init(LegoApp.ctx());
        } catch (Exception e) {
            Log.e(tag(), "Exception: " + e.toString());
        }
    }

    private AliHaConfig buildAliHaConfig() {
        AliHaConfig cfg = new AliHaConfig();
        cfg.isAliyunos = false;
        cfg.appKey = SecGuard.getInst().appKey();
        cfg.channel = "motou";
        cfg.appVersion = LegoApp.verName();
        cfg.application = LegoApp.ctx();
        cfg.context = LegoApp.ctx();
        return cfg;
    }

    private void closeObj() {
        Log.i(tag(), "hit");
    }

    private static String tag() {
        return "TlogBiz";
    }
}
