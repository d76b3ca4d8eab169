// Stand-in for the player-service SDK (not served): the player configuration a video-info request carries.
package com.youku.playerservice;

import com.youku.playerservice.util.concurrent.Callable;

public class PlayerConfig {
    private String mAppVersion;
    private Callable<String> mDynamicProperties;

    public PlayerConfig setAppVersion(String appVersion) {
        mAppVersion = appVersion;
        return this;
    }

    public PlayerConfig setDynamicProperties(Callable<String> properties) {
        mDynamicProperties = properties;
        return this;
    }
}
