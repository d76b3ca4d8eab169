// Stand-in for the WindVane hybrid SDK (not served): the SDK's log switch; logs go to android.util.Log
// while it is on.
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
    private static boolean sOn;

    public static void setLogSwitcher(boolean on) {
        sOn = on;
    }

    public static boolean getLogStatus() {
        return sOn;
    }

    public static void i(String tag, String msg) {
        if (sOn) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sOn) {
            Log.w(tag, msg);
        }
    }
}
