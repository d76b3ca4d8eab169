package com.youku.usercenter.passport;

/**
 * Server environment the sign-in service talks to. Online is the default.
 */
public enum Domain {
    DOMAIN_ONLINE,
    DOMAIN_PRE,
    DOMAIN_TEST,
    DOMAIN_TRUNK
}
