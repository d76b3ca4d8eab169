// Stand-in for the UT analytics SDK (not served; nothing is uploaded): the analytics client: app setup and trackers per app key.
package com.ut.mini;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics sInst = new UTAnalytics();

    private final Map<String, UTTracker> mTrackers = new HashMap<String, UTTracker>();
    private String mDefaultAppkey = "";
    private boolean mAutoPageTrack = true;

    public static UTAnalytics getInstance() {
        return sInst;
    }

    /**
     * Only the app key is read here; the real SDK also sets itself up from the Application and the
     * other IUTApplication settings.
     */
    public synchronized void setAppApplicationInstance(Application app, IUTApplication utApp) {
        mDefaultAppkey = utApp.getUTRequestAuthInstance().getAppkey();
    }

    public synchronized void setAppApplicationInstance4sdk(Application app, IUTApplication utApp) {
        getTrackerByAppkey(utApp.getUTRequestAuthInstance().getAppkey());
    }

    public synchronized void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
    }

    public synchronized UTTracker getDefaultTracker() {
        return getTrackerByAppkey(mDefaultAppkey);
    }

    public synchronized UTTracker getTrackerByAppkey(String appkey) {
        UTTracker tracker = mTrackers.get(appkey);
        if (null == tracker) {
            tracker = new UTTracker(appkey);
            mTrackers.put(appkey, tracker);
        }
        return tracker;
    }
}
