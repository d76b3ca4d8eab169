package com.yunos.tvhelper.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.motou.stub.mtopserver.MtopServer;
import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppInfo;
import com.yunos.lego.LegoPublic;
import com.yunos.lego.LegoTestEnv;
import com.yunos.tvhelper.support.biz.accs.AccsBiz;
import com.yunos.tvhelper.support.biz.tlog.TlogBiz;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the support and account bundles (and others asked for) the way the app does after consent.
 */
public class SupportTestEnv {

    /**
     * Loads the support and account bundles, then the extra bundles given (class names).
     */
    public static void start(String... extraBundles) throws Exception {
        initApp();
        LegoTestEnv.load(
                "com.yunos.tvhelper.support.api.SupportApiBu",
                "com.yunos.tvhelper.support.biz.SupportBizBu",
                "com.yunos.tvhelper.account.api.AcctApiBu",
                "com.yunos.tvhelper.account.biz.AcctBizBu");
        LegoTestEnv.load(extraBundles);
    }

    /**
     * The bundle framework with the app's name and version, and a fresh replacement mtop server.
     */
    public static void initApp() {
        Application app = RuntimeEnvironment.getApplication();
        SharelibCtx.setCtx(app);
        LegoAppInfo lai = new LegoAppInfo();
        lai.mAppCtx = app;
        lai.mAppName = "motou";
        lai.mVerCode = 2100103403;
        lai.mVerName = "1.3.4(2100103403)";
        lai.mTtid = "unknown";
        lai.mEnv = LegoPublic.LegoAppEnv.ONLINE;
        LegoApp.init(lai);
        MtopServer.reset();
    }

    public static void stop() {
        LegoApp.freeIf();
        // not freed by the support bundle's destroy
        AccsBiz.freeInstIf();
        TlogBiz.freeInstIf();
    }

    /**
     * Runs the main looper until done is true (answers come from worker threads).
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
