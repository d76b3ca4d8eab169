package com.yunos.tvhelper.support.api;

/**
 * Remote privacy/info config fetch.
 */
public class ConfigCenterPublic {

    public interface IConfigCenter {
        /**
         * Starts a fetch; the result is stored in shared preferences when it arrives.
         */
        void loadConfig();
    }
}
