package com.yunos.tvhelper.ui.dongle.pair.controller;

/**
 * Pairing over the dongle's access point: the phone joins the dongle's access point, hands it the
 * network to join and goes back to that network.
 */
public interface IWifiPairController {

    /** The dongle took the network. */
    int CODE_OK = 0;
    /** Answer of the dongle: the key of the network is wrong. */
    int CODE_PSD_ERROR = 1;
    /** Answer of the dongle: it does not find the network. */
    int CODE_AP_NOT_FOUND = 2;
    /** The phone did not get onto the dongle's access point in time. */
    int CODE_CONNECT_DONGLE_TIMEOUT = 103;
    /** The network could not be handed to the dongle. */
    int CODE_SEND_FAIL = 104;

    interface PairCallback {
        /**
         * @param deviceSsid the dongle's access point name
         * @param detectTimeout seconds within which the dongle should show up on the network
         */
        void onConfigSucceed(String deviceSsid, int detectTimeout);

        /**
         * @param code one of the CODE_* values, or another code of the dongle
         */
        void onConfigFail(int code, String deviceSsid);
    }

    /**
     * @param security WifiSecurityUtil value, 0 for an open network
     */
    void setTargetNetworkConfiguration(String ssid, String passwd, int security, boolean isHotelMode);

    /**
     * @param deviceSsid the dongle's access point name
     * @param deviceName the new name for the dongle, null or empty to keep its name
     * @param mac the dongle's MAC address
     */
    void setTargetDevice(String deviceSsid, String deviceName, String mac);

    /**
     * @return false when no target network is set
     */
    boolean startPair(PairCallback callback);

    /**
     * @param reconnectAP the network the phone goes back to when the pairing is dropped
     */
    void setReconnectAP(String reconnectAP);

    void destroy();
}
