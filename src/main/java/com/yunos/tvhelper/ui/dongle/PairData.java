package com.yunos.tvhelper.ui.dongle;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * What one pairing knows about the dongle and the network it is to join. The pages of the pairing
 * share one instance: it travels in their arguments under KEY and each page fills in its part.
 */
public class PairData implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String KEY = "pairData";

    /** pairMode: dongle found over Bluetooth, the pairing starts on the home page (Wi-Fi list). */
    public static final int PAIR_MODE_BT = 0;
    /** pairMode: dongle named by its QR code, the pairing starts on the phone's current Wi-Fi. */
    public static final int PAIR_MODE_WIFI = 1;

    /** The network the dongle is to join. */
    public String wifiSSID;
    public String wifiSecret;
    /** WifiSecurityUtil value of the network, 0 for an open one. */
    public int wifiSecurity;
    /** BSSID of the access point the phone used when the network was chosen. */
    public String wifiMac;
    public boolean hotelMode;

    /** Name the user gave the dongle for this pairing, null to keep its name. */
    public String newDisplayName;
    /** Name the dongle shows. */
    public String displayName;
    /** The dongle's name, which is also the name of the access point it opens for pairing. */
    public String deviceName;
    /** MAC address of the dongle, from its QR code. */
    public String deviceMac;
    /** Address of the dongle on the network, null until known. */
    public String deviceIP;
    public boolean supportRename;

    /** Access point of the dongle in hotel mode, as the dongle reports it. */
    public String apSsid;
    public String apSecret;

    /** Bluetooth was switched on for this pairing (and may be switched off afterwards). */
    public boolean openBt;
    public int pairMode = PAIR_MODE_BT;

    /**
     * The new name if one was given, else the dongle's name as shown, else its device name.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(newDisplayName)) {
            return newDisplayName;
        }
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return deviceName;
    }

    /**
     * @return the access point the dongle opens for pairing: its device name
     */
    public String getDonglePairApName() {
        return deviceName;
    }

    /**
     * @return the access point of the dongle in hotel mode, null when not known
     */
    public String getDongleHotelName() {
        return apSsid;
    }

    public void saveBundle(Bundle bundle) {
        bundle.putSerializable(KEY, this);
    }

    @Override
    public String toString() {
        return "[device: " + deviceName + ", display: " + getDisplayName() + ", wifi: " + wifiSSID
                + ", security: " + wifiSecurity + ", hotel: " + hotelMode + ", mode: " + pairMode + "]";
    }
}
