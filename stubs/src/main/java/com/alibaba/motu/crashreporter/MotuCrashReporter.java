// Stand-in for the Motu crash reporter (not served; no crash handler is installed and nothing is
// uploaded): keeps what it was enabled with.
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {
    private static final MotuCrashReporter sInst = new MotuCrashReporter();

    private boolean mEnabled;
    private String mAppId;
    private ReporterConfigure mConfigure;

    public static MotuCrashReporter getInstance() {
        return sInst;
    }

    public synchronized boolean enable(Context ctx, String appId, String appKey, String appVersion, String channel,
                                       String userNick, ReporterConfigure configure) {
        mEnabled = true;
        mAppId = appId;
        mConfigure = configure;
        return true;
    }
}
