// Stand-in for the dongle's Bluetooth LE pre-pairing (the BLE link to the dongle and its protocol
// are not in the tree): the dongle found nearby is a waiting simulated dongle (SimDongle.nearby()),
// the one named when a name is given (its QR code), else the first. It reports its name and that
// it does not take a network over BLE, so the home page pairs it over its access point with the
// phone's current Wi-Fi. No dongle nearby: nothing is reported.
package com.yunos.tvhelper.ui.dongle.pair;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.stub.dongle.SimDongle;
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
                List<String> nearby = SimDongle.nearby();
                String name = TextUtils.isEmpty(dongleName)
                        ? (nearby.isEmpty() ? null : nearby.get(0))
                        : (nearby.contains(dongleName) ? dongleName : null);
                if (null == name) {
                    return;
                }
                mCallBack.onDeviceName(name);
                mCallBack.onDongleSupportBleWifi(false);
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
