package com.taobao.motou.dev.util;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;

public class CompatUtils {
    /**
     * @return true when the device in use is one of the maker's own boxes or dongles
     */
    public static boolean currentIsOwnDevice() {
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        return null != client && client.isOwnDevice();
    }
}
