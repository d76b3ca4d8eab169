// Stand-in for the dongle's Bluetooth LE pre-pairing (the BLE link to the dongle and its protocol
// are not in the tree; no dongle here answers over BLE): the manager finds no dongle that takes a
// network over BLE, so the home page falls back to pairing over the dongle's access point with the
// phone's current Wi-Fi. A dongle named by its QR code is reported back by name.
package com.yunos.tvhelper.ui.dongle.pair;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yunos.tvhelper.ui.dongle.data.WifiData;

import java.util.List;

public class DongleBleHotelPairPreManager {

    public interface DongleInfoCallBack {
        void onDeviceName(String deviceName);

        void onWifiInfo(List<WifiData> wifiInfoList);

        void onApInfo(String apSsid, String apSecret, String disPlayName);

        void onDongleSupportBleWifi(boolean supportBleWifi);
    }

    private final DongleInfoCallBack mCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DongleBleHotelPairPreManager(Context context, DongleInfoCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * @param dongleName the dongle's name, empty for any dongle nearby
     */
    public void startFechtDongleInfo(final String dongleName) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(dongleName)) {
                    mCallBack.onDeviceName(dongleName);
                }
                mCallBack.onDongleSupportBleWifi(false);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
