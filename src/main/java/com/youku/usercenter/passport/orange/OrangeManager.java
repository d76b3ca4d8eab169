package com.youku.usercenter.passport.orange;

import com.taobao.orange.OrangeConfig;

/**
 * Remote configuration of the passport module: the keys of the group "passport" of the remote
 * configuration service. A key the group does not hold gives the default (getUrl: null).
 */
public class OrangeManager {

    private static final String GROUP = "passport";

    public static String getConfig(String key, String def) {
        return OrangeConfig.getInstance().getConfig(GROUP, key, def);
    }

    /**
     * Page url configured remotely under key, or null.
     */
    public static String getUrl(String key) {
        return getConfig(key, null);
    }
}
