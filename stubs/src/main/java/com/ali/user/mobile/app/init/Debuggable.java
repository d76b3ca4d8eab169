// Stand-in for the login SDK (not served): whether the SDK runs in a debuggable app.
package com.ali.user.mobile.app.init;

import android.content.pm.ApplicationInfo;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

public class Debuggable {
    public static boolean isDebug() {
        android.content.Context context = DataProviderFactory.getApplicationContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
