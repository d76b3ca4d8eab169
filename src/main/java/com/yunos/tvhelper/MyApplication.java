/*
 * Sets up process-wide state when the app process starts. The application context is handed to the
 * shared helpers before anything else runs. Logging and assertion behaviour are then configured
 * from the debug flag. A LegoAppInfo is filled with app identity, version and module states and
 * passed to LegoApp.init, and only after that are bundles loaded from a JSON file. onTerminate
 * logs and hands teardown to LegoApp.
 */
package com.yunos.tvhelper;

import android.app.Application;
import android.support.multidex.MultiDexApplication;

import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.DebugUtils;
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
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both context setters run before any other library call in this method.
        SharelibCtx.setCtx(this);
        AppUtil.setContext(this);
        LogEx.init("motou");
        LogEx.i(tag(), "hit, process: " + ProcUtil.getMyProcName());
        // Whether assertion failures may crash follows the debug-mode flag from DebugUtils.
        AssertEx.setAllowCrash(DebugUtils.isDebugMode());
        LegoAppInfo info = new LegoAppInfo();
        // Application.class.cast throws ClassCastException if the application context is not an
        // Application.
        info.mAppCtx = Application.class.cast(getApplicationContext());
        info.mAppName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        info.mAppShortName = "motou";
        info.mAppIcon = getApplicationInfo().icon;
        // The package info is looked up twice, once for the version code and once for the version
        // name.
        info.mVerCode = PkgUtil.getPkgInfo(getPackageName()).versionCode;
        info.mVerName = PkgUtil.getPkgInfo(getPackageName()).versionName;
        info.mEnv = DebugUtils.getServerEnv();
        // Channel id and ttid are fixed to "unknown" rather than read from the build.
        info.mChannelId = "unknown";
        info.mTtid = "unknown";
        // Each module is marked available and needing init; these entries must be in place before
        // LegoApp.init receives info.
        info.mModStats.put("SECGUARD", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        info.mModStats.put("UT", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        info.mModStats.put("MTOP", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        info.mModStats.put("NETWORKSDK", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        info.mModStats.put("ACCS", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        info.mModStats.put("BC", LegoPublic.LegoModStat.AVAIL_AND_NEEDINIT);
        LegoApp.init(info);
        // Bundles are loaded only after LegoApp.init has been given the app info.
        LegoApp.loadBundles("lego_bundles.json");
        DrmManager.savePubKey(this, "YOUR_DRM_APP_KEY");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogEx.i(tag(), "hit, process: " + ProcUtil.getMyProcName());
        // Android does not call onTerminate on production devices, so this cleanup normally runs
        // only under emulation.
        LegoApp.freeIf();
    }
}
