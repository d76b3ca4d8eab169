// Stand-in for the login SDK (login4android, not served): remote switches of the SDK. No remote
// configuration reaches this app, so each switch has its default.
package com.taobao.login4android.config;

public class LoginSwitch {
    public static int getSwitch(String key, int def) {
        return def;
    }
}
