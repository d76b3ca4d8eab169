// Stand-in for the WindVane hybrid SDK (not served): SDK set-up. Keeps the context and app
// parameters it is given; the web views of this stand-in run on android.webkit.WebView.
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.util.TaoLog;

public class WindVaneSDK {
    private static boolean sInitialized;
    private static Context sContext;
    private static String sCacheDir;
    private static WVAppParams sParams;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void init(Context context, String cacheDir, WVAppParams params) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sCacheDir = cacheDir;
        sParams = params;
        sInitialized = true;
        TaoLog.i("WindVaneSDK", "init, cacheDir: " + cacheDir + ", appVersion: "
                + (params != null ? params.appVersion : null));
    }

    public static void openLog(boolean open) {
        TaoLog.setLogSwitcher(open);
    }

    public static Context getContext() {
        return sContext;
    }

    public static WVAppParams getAppParams() {
        return sParams;
    }

    public static String getCacheDir() {
        return sCacheDir;
    }
}
