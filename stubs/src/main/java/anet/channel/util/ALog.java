// Stand-in for the network SDK's (anet) logger (not served): its switches.
package anet.channel.util;

public class ALog {
    private static boolean sUseTlog = true;
    private static boolean sPrintLog;

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }
}
