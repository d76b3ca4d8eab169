// Stand-in for the login SDK (not served): resources looked up by name in the app.
package com.ali.user.mobile.utils;

import android.content.Context;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

public class ResourceUtil {
    public static int getViewId(String name) {
        Context context = DataProviderFactory.getApplicationContext();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getStringById(String name) {
        Context context = DataProviderFactory.getApplicationContext();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
