/*
 * Builds a Properties set for each event and passes it to the support API's analytics commit. A
 * null PairData still sends the succeed event, just with no properties.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.dongle.PairData;

import java.util.Properties;

/**
 * Analytics events of the pairing.
 */
public class DongleUT {
    private static final String EVT_PAIR_SUCCEED = "dongle_pair_succeed";
    private static final String EVT_PAIR_PLAY = "dongle_pair_play";

    public static void commitPairSucceedEV(PairData pairData) {
        Properties prop = new Properties();
        if (null != pairData) {
            // Properties rejects null values, and String.valueOf turns a null name into the text
            // "null" instead.
            prop.setProperty("device", String.valueOf(pairData.deviceName));
            // Any mode other than PAIR_MODE_BT is reported as "wifi".
            prop.setProperty("pair_mode", pairMode(pairData.pairMode == PairData.PAIR_MODE_BT));
            prop.setProperty("hotel_mode", String.valueOf(pairData.hotelMode));
            // True whenever a new name is set, even an empty one.
            prop.setProperty("rename", String.valueOf(null != pairData.newDisplayName));
        }
        SupportApiBu.api().ut().commitEvt(EVT_PAIR_SUCCEED, prop);
    }

    /**
     * @param bt true when the dongle was paired over Bluetooth
     */
    public static void commitPairPlayEV(boolean bt) {
        Properties prop = new Properties();
        prop.setProperty("pair_mode", pairMode(bt));
        SupportApiBu.api().ut().commitEvt(EVT_PAIR_PLAY, prop);
    }

    private static String pairMode(boolean bt) {
        return bt ? "bt" : "wifi";
    }
}
