package com.youku.usercenter.passport.orange;

/**
 * Remote switches that turn a newer behaviour back to the older one, read through OrangeManager.
 * A switch the remote configuration does not hold reads as its default.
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
