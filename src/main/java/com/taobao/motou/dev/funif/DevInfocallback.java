package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DevSystemInfo;

/**
 * The device's system info, each time it is read. Called on the main thread.
 */
public interface DevInfocallback {
    void onGetSystemInfo(DevSystemInfo sysInfo);
}
