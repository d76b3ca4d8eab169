package com.youku.usercenter.passport.orange;

/**
 * Remote configuration of the passport module. The remote configuration service is not reached
 * from this app, so every lookup gives its default and no page url is configured.
 */
public class OrangeManager {

    public static String getConfig(String key, String def) {
        return def;
    }

    /**
     * Page url configured remotely under key, or null.
     */
    public static String getUrl(String key) {
        return null;
    }
}
