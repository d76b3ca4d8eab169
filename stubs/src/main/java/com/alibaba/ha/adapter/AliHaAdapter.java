// Stand-in for the AliHA SDK (not served; nothing is uploaded): keeps the started plugins and the
// remote-log settings.
package com.alibaba.ha.adapter;

import java.util.EnumSet;

public class AliHaAdapter {
    private static final AliHaAdapter sInst = new AliHaAdapter();

    public final TLogService tLogService = new TLogService();

    private final EnumSet<Plugin> mStarted = EnumSet.noneOf(Plugin.class);
    private boolean mDebug;

    public static AliHaAdapter getInstance() {
        return sInst;
    }

    public synchronized void startWithPlugin(AliHaConfig config, Plugin plugin) {
        if (null == config.application || null == config.appKey) {
            throw new IllegalArgumentException("AliHaConfig needs application and appKey");
        }
        mStarted.add(plugin);
    }

    public synchronized void openDebug(boolean debug) {
        mDebug = debug;
    }

    public static class TLogService {
        private String mOssBucket;
        private String mAccsServiceId;

        public void changeRemoteDebugOssBucket(String bucket) {
            mOssBucket = bucket;
        }

        public void changeAccsServiceId(String serviceId) {
            mAccsServiceId = serviceId;
        }
    }
}
