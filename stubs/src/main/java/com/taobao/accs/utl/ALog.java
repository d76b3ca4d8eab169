// Stand-in for the ACCS push SDK (not served; no push channel is opened): its log switch.
package com.taobao.accs.utl;

public class ALog {
    private static boolean sUseTlog = true;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }
}
