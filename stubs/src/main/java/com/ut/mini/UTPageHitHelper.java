// Stand-in for the UT analytics SDK (not served; nothing is uploaded): keeps the page trackers last reported as shown.
package com.ut.mini;

public class UTPageHitHelper {
    private static final UTPageHitHelper sInst = new UTPageHitHelper();

    private String mCurrentPageName;

    public static UTPageHitHelper getInstance() {
        return sInst;
    }

    public synchronized String getCurrentPageName() {
        return mCurrentPageName;
    }

    synchronized void setCurrentPageName(String pageName) {
        mCurrentPageName = pageName;
    }
}
