package com.taobao.motou.dev.bridge;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * Holds the process-wide device bridge. It is built on first use from the application context
 * and needs no bundle while it is built, because bundles themselves take it when they are created.
 */
public class DevBridgeManager {
    private static DevBridgeManager sInst;

    private final DeviceBridge mBridge;

    private String tag() {
        return LogEx.tag(this);
    }

    public static synchronized DevBridgeManager getInstance() {
        if (null == sInst) {
            sInst = new DevBridgeManager();
        }
        return sInst;
    }

    private DevBridgeManager() {
        LogEx.i(tag(), "hit");
        mBridge = new DeviceBridge(LegoApp.ctx());
    }

    public IDeviceBridge getDeviceBridge() {
        return mBridge;
    }

    DeviceBridge bridge() {
        return mBridge;
    }
}
