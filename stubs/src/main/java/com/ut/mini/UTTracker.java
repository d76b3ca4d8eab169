// Stand-in for the UT analytics SDK (not served; nothing is uploaded): a tracker of one app key; hits are logged, not uploaded.
package com.ut.mini;

import android.util.Log;

import java.util.Map;

public class UTTracker {
    private final String mAppkey;

    UTTracker(String appkey) {
        mAppkey = appkey;
    }

    public void pageAppear(Object page, String pageName) {
        UTPageHitHelper.getInstance().setCurrentPageName(pageName);
        Log.d("UTTracker", mAppkey + " page appear " + pageName);
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
        Log.d("UTTracker", mAppkey + " page properties " + properties);
    }

    public void pageDisAppear(Object page) {
        Log.d("UTTracker", mAppkey + " page disappear " + UTPageHitHelper.getInstance().getCurrentPageName());
        UTPageHitHelper.getInstance().setCurrentPageName(null);
    }

    public void send(Map<String, String> hit) {
        Log.d("UTTracker", mAppkey + " hit " + hit);
    }
}
