package com.ali.ott.dongle.bluetoothUtil;

import android.util.Log;

/**
 * Debug log of the dongle's Bluetooth and Wi-Fi helpers, under one tag.
 */
public class BluetoothLog {
    private static final String TAG = "DongleBt";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
