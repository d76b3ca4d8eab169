package com.youku.usercenter.passport.remote;

/**
 * Server environment a calling app asks the passport service to use (PassportConfig.mDomain).
 */
public enum Domain {
    DOMAIN_ONLINE,
    DOMAIN_PRE,
    DOMAIN_TEST,
    DOMAIN_TRUNK
}
