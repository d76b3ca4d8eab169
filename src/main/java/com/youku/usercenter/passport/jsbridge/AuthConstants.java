package com.youku.usercenter.passport.jsbridge;

/**
 * Keys shared between the sign-on entries and the authorisation page they open.
 */
public class AuthConstants {
    public static final String TYPE = "type";
    public static final String OAUTH_API = "oauth";

    public static class Type {
        public static final String AUTH_OPEN = "open";
        public static final String AUTH_INNER = "inner";
    }

    /**
     * Query of the intent that opened the authorisation page, as JSON text; "" when none.
     */
    public static String sIntentData = "";
}
