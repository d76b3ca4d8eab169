// Stand-in for the login SDK (not served): facts about the SDK in this app.
package com.ali.user.mobile.info;

public class AppInfo {
    /**
     * Version of the login SDK this stand-in replaces the calls of.
     */
    private static final String SDK_VERSION = "1.0";

    private static final AppInfo sInstance = new AppInfo();

    public static AppInfo getInstance() {
        return sInstance;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
