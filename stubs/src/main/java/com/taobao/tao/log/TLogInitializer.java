// Stand-in for the TLog SDK (not served): the log level setting.
package com.taobao.tao.log;

public class TLogInitializer {
    private static final TLogInitializer sInst = new TLogInitializer();

    private String mLogLevel = "INFO";

    public static TLogInitializer getInstance() {
        return sInst;
    }

    public synchronized void updateLogLevel(String level) {
        mLogLevel = level;
    }
}
