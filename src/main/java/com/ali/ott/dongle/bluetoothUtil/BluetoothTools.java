package com.ali.ott.dongle.bluetoothUtil;

import android.os.Build;

/**
 * Platform facts the Bluetooth helpers check.
 */
public class BluetoothTools {

    /**
     * @return the API level of the running platform
     */
    public static int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }
}
