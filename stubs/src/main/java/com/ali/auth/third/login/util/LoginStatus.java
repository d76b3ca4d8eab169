// Stand-in for the account-link SDK (not served): whether one of its logins is under way.
package com.ali.auth.third.login.util;

public class LoginStatus {
    private static volatile boolean sLogining;

    /**
     * No login of the SDK is under way any more.
     */
    public static void resetLoginFlag() {
        sLogining = false;
    }
}
