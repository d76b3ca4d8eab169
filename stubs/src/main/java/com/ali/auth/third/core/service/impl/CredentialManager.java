// Stand-in for the account-link SDK's auth core (not served): the shop-site session the SDK holds.
// It comes only from the SDK's own login, which needs the shop-site app; none happens here, so the
// session is empty (no sid, no user name or picture).
package com.ali.auth.third.core.service.impl;

public enum CredentialManager {
    INSTANCE;

    private final InternalSession mSession = new InternalSession();

    public InternalSession getInternalSession() {
        return mSession;
    }

    public static class InternalSession {
        public String sid;
        public final User user = new User();
    }

    public static class User {
        public String nick;
        public String avatarUrl;
    }
}
