package com.youku.usercenter.passport.orange;

/**
 * Remote switches that turn a newer behaviour back to the older one. The remote configuration
 * service is not reached from this app, so every switch reads as "keep the new behaviour".
 */
public class RollBackSwitch {

    public static boolean willRollBack(String key) {
        return willRollBack(key, "false");
    }

    public static boolean willRollBack(String key, String def) {
        return Boolean.parseBoolean(OrangeManager.getConfig(key, def));
    }

    public static boolean willConfig(String key) {
        return Boolean.parseBoolean(OrangeManager.getConfig(key, "false"));
    }
}
