// Stand-in for the app performance SDK (not served): app-wide states such as "isInBackground".
// The SDK's activity tracking is not started in this app, so every state reads as its default.
package com.taobao.application.common;

public class ApmManager {

    public interface IAppPreferences {
        boolean getBoolean(String key, boolean def);
    }

    private static final IAppPreferences sPreferences = new IAppPreferences() {
        @Override
        public boolean getBoolean(String key, boolean def) {
            return def;
        }
    };

    public static IAppPreferences getAppPreferences() {
        return sPreferences;
    }
}
