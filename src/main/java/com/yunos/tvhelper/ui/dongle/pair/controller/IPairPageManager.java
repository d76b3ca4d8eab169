package com.yunos.tvhelper.ui.dongle.pair.controller;

import com.yunos.tvhelper.ui.dongle.PairData;

/**
 * The page that shows the steps of a pairing one after the other.
 */
public interface IPairPageManager {

    /** Argument of each step: its State. */
    String KEY_STATE = "state";
    /** Argument of pair_result_fail: the result code (IWifiPairController.CODE_*). */
    String KEY_CODE = "code";

    enum State {
        /** Network and key of the phone's current Wi-Fi (dongle named by its QR code). */
        pair_input,
        /** Network list of the dongle, or the phone's current Wi-Fi, on the home page. */
        pair_input_home,
        /** The pairing runs. */
        pair_action,
        pair_result_succeed,
        /** The pairing failed; the page tells why by the code. */
        pair_result_fail,
        /** The pairing from the home page failed. */
        pair_hotel_fail
    }

    void moveToState(State state, PairData pairData);

    /**
     * @param code the result code, for pair_result_fail
     */
    void moveToState(State state, PairData pairData, int code);

    void updateTitle(String title);
}
