// Stand-in for the login SDK (login4android, not served): the static flags of the current login
// flow that the passport screens read and write.
package com.taobao.login4android.constants;

public class LoginStatus {
    public static String mFrom;
    public static String benifit_id;
    public static boolean youkuFirstLogin;
    public static boolean huaweiLogin;
    public static boolean askServerForGuide;
    public static String locationUrl;

    /**
     * Clears the flags of a finished login flow.
     */
    public static void resetLoginFlag() {
        mFrom = null;
        benifit_id = null;
        huaweiLogin = false;
    }
}
