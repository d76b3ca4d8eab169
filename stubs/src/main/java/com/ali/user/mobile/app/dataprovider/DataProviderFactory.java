// Stand-in for the login SDK (not served): holds the app's DataProvider; before the app sets one
// the SDK defaults answer.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

public class DataProviderFactory {
    private static DataProvider sProvider = new DataProvider();

    public static void setDataProvider(DataProvider provider) {
        if (provider != null) {
            sProvider = provider;
        }
    }

    public static DataProvider getDataProvider() {
        return sProvider;
    }

    public static Context getApplicationContext() {
        return sProvider.context;
    }
}
