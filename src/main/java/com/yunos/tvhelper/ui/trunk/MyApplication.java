/*
 * Sets up the app process: it stores a static self-reference, gives the shared-preference helper
 * its context, and then runs the rest of the startup only when two stored privacy flags allow it.
 * Once past that gate, checkInit wires the shared libraries to the app context, fills a
 * LegoAppInfo with label, icon, version, environment and module states, and hands it to LegoApp
 * before loading bundles. Debuggable builds are forced onto the PREPARE environment. On
 * termination the Lego app is freed.
 */
package com.yunos.tvhelper.ui.trunk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.DebugUtils;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.SharelibCtx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.PkgUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.youku.playerservice.util.DrmManager;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppInfo;
import com.yunos.lego.LegoPublic;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate before checkInit runs, so code reached during startup can already call
     * getInstance.
     */
    private static MyApplication instance;

    private String tag() {
        return LogEx.tag(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before checkInit, because hasPassPrivacyPolicy reads preferences through this
        // helper.
        SharedPreferenceUtils.setContext(this);
        checkInit();
    }

    /**
     * Public, so it can be called again after onCreate. Each call that passes the gate repeats the
     * whole setup.
     */
    public void checkInit() {
        if (!hasPassPrivacyPolicy()) {
            Log.i("MyApplication", "init reject");
            return;
        }
        Log.i("MyApplication", "init start");
        SharelibCtx.setCtx(this);
        AppUtil.setContext(this);
        LogEx.init("motou");
        LogEx.i(tag(), "hit, process: " + ProcUtil.getMyProcName());
        // Turns off crashing on failed AssertEx checks from here on in this process.
        AssertEx.setAllowCrash(false);

        final PackageInfo pi = PkgUtil.getPkgInfo(getPackageName());

        final LegoAppInfo lai = new LegoAppInfo();
        lai.mAppCtx = (Application) getApplicationContext();
        lai.mAppName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        lai.mAppShortName = "motou";
        lai.mAppIcon = getApplicationInfo().icon;
        // Falls back to 0 and "0.0.0" when package info for our own package cannot be read.
        lai.mVerCode = null != pi ? PkgUtil.getPkgInfo(getPackageName()).versionCode: 0;
        lai.mVerName = null != pi ? PkgUtil.getPkgInfo(getPackageName()).versionName: "0.0.0";
        lai.mEnv = DebugUtils.getServerEnv();

        boolean isDebugApp = isDebugApp();
        // A debuggable build overrides the environment from DebugUtils, so the later log line
        // reports PREPARE.
        if (isDebugApp) {
            lai.mEnv = LegoPublic.LegoAppEnv.PREPARE;
        }

        lai.mChannelId = "unknown";
        lai.mTtid = "unknown";

        lai.mModStats.put("SECGUARD", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        lai.mModStats.put("UT", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        lai.mModStats.put("MTOP", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        lai.mModStats.put("NETWORKSDK", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        lai.mModStats.put("ACCS", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        lai.mModStats.put("BC", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);

        // LegoApp needs the filled-in app info before the bundle list is loaded, so this order
        // must hold.
        LegoApp.init(lai);
        LegoApp.loadBundles("lego_bundles.json");

        DrmManager.savePubKey(this, "YOUR_APP_KEY");
        LogEx.e(tag(), "env=" + lai.mEnv + " isDebug:" + isDebugApp);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the manifest flags. Any exception while reading them yields false
     * instead of propagating.
     */
    public boolean isDebugApp() {
        try {
            return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * True only when "user_privacy_policy" is stored as false and "user_privacy_has_update" is
     * false or absent. With no stored values it returns false, because the first default is true.
     */
    private boolean hasPassPrivacyPolicy() {
        return SharedPreferenceUtils.getBoolean("user_privacy_policy", true) == false &&
                SharedPreferenceUtils.getBoolean("user_privacy_has_update",false) == false;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("MyApplication", "onTerminate");
        // Frees the Lego app that checkInit may have set up.
        LegoApp.freeIf();
    }
}
