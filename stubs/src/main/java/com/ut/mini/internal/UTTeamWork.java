// Stand-in for the UT analytics SDK (not served; nothing is uploaded): real-time debug switch.
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork sInst = new UTTeamWork();

    private Map<String, String> mRealTimeDebug;

    public static UTTeamWork getInstance() {
        return sInst;
    }

    public synchronized void turnOnRealTimeDebug(Map<String, String> params) {
        mRealTimeDebug = new HashMap<String, String>(params);
    }

    public synchronized void turnOffRealTimeDebug() {
        mRealTimeDebug = null;
    }
}
