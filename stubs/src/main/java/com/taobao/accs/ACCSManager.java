// Stand-in for the ACCS push SDK (not served; no push channel is opened): process-wide settings.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    private static String sAppkey;
    private static int sEnv;

    public static void setAppkey(Context ctx, String appkey, int env) {
        sAppkey = appkey;
        sEnv = env;
    }
}
