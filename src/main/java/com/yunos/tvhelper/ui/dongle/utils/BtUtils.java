/*
 * Static Bluetooth checks: whether this device can use Bluetooth Low Energy, and whether the
 * default adapter is switched on.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ali.ott.dongle.bluetoothUtil.BluetoothTools;

public class BtUtils {

    public static boolean isSupportBLE(Context context){
        int androidVersion = BluetoothTools.getAndroidOSVersion();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // BLE needs API level 18 or later, an adapter and the system feature; a null context or
        // missing adapter gives false instead of throwing.
        boolean ret = (androidVersion >= 18 && bluetoothAdapter != null && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
        return ret;
    }

    public static boolean isBtOpen() {
        BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();
        // No default adapter means no Bluetooth hardware, which is reported as off.
        if (b == null) {
            return false;
        }
        return b.isEnabled();
    }

}
