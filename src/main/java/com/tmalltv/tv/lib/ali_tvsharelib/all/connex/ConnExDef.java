package com.tmalltv.tv.lib.ali_tvsharelib.all.connex;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;

public class ConnExDef {
    /**
     * Extended connectivity: a network connection, or the device's own Wi-Fi hotspot.
     */
    public interface IConnExListener {
        /**
         * @param connType current connectivity, NONE if only the hotspot is on
         * @param apEnabled whether the hotspot is on
         */
        void onConnExAvailable(ConnectivityMgr.ConnectivityType connType, boolean apEnabled);

        void onConnExUnavailable();
    }
}
