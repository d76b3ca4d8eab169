/*
 * Finds a chosen local device in the DLNA device list and binds it as the device in use.
 * startConnectDevice records the target and starts a pass on the main thread every 4 seconds; each
 * pass probes the target's IP and looks the device up by uuid, or by IP when uuid is empty. Device
 * added or updated events run the same lookup. The first match binds the device, calls
 * onConnectSucceed and then stops everything. After the second pass without a match, onConnectFail
 * is called, but the passes go on.
 */
package com.taobao.motou.common.play;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;

public class ControllerDlnaConnector implements IDeviceObserver {
    private static final String TAG = "ControllerDlnaConnector";
    /**
     * Milliseconds between search passes.
     */
    private static final int PERIOD = 4000;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Passes run so far. stop sets it to -1 so that a pass still queued does nothing.
     */
    private long retryTime;
    private LocalDevPublic.LocalDevice targetDevice;
    private boolean isDetect;

    private ConnectCallback connectCallBack;


    public static interface ConnectCallback {
        void onConnectSucceed(LocalDevPublic.LocalDevice device, DeviceClient deviceClient);

        void onConnectFail(LocalDevPublic.LocalDevice device);
    }

    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStop()) {
                Log.i(TAG, "task : stop");
                return;
            }

            if (retryTime < 0) {
                Log.i(TAG, "task : retryTime < 0");
                return;
            }

            if (targetDevice == null) {
                Log.i(TAG, "task : targetDevice null");
                return;
            }

            // Counted before the check below. The first pass runs at once and is pass 1, so the
            // fail callback fires on pass 2, about PERIOD (4 s) after the start.
            retryTime++;
            //ip搜索
            if (!TextUtils.isEmpty(targetDevice.ip)) {
                DevBridgeManager.getInstance().getDeviceBridge().searchDlnaByIp(targetDevice.ip);
            }
            boolean rst = traverseDevices();
            if (!rst && retryTime == 2) {
                //超时cb
                triggerCallback(false, null);
            }
            Log.i(TAG, "task : search retryTime:" + retryTime);
            //进行重新搜索
            mUIHandler.postDelayed(this, PERIOD);
        }
    };


    private static ControllerDlnaConnector sInstance = new ControllerDlnaConnector();

    public static ControllerDlnaConnector getInstance() {
        return sInstance;
    }

    private ControllerDlnaConnector() {

    }

    public void startConnectDevice(LocalDevPublic.LocalDevice device, ConnectCallback callback) {
        this.connectCallBack = callback;

        // The callback is stored before this check, but an invalid device starts nothing.
        if (device == null || (TextUtils.isEmpty(device.uuid) && TextUtils.isEmpty(device.ip))) {
            Log.w(TAG, "startConnectDev device null or uuid and ip " + " or deviceName empty!");
            return;
        }
        Log.i(TAG, "startConnectDev device uuid:" + device.uuid + " ip:" + device.ip + " deviceName:" + device.deviceName);
        this.retryTime = 0;
        isDetect = true;
        targetDevice = device;
        // Drops any queued pass of an earlier search, so only one loop posts itself.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);
        mDeviceBridge.registerDeviceObserver(this);
    }


    @Override
    public void onAdded(DeviceClient deviceClient) {
        traverseDevices();
    }

    @Override
    public void onUpdate(DeviceClient deviceClient) {
        traverseDevices();
    }

    @Override
    public void onRemove(DeviceClient deviceClient) {
    }

    private boolean traverseDevices() {
        boolean rst = false;
        if(isStop()) {
            Log.i(TAG, "onDevsChanged stop");
            return rst;
        }

        if (targetDevice == null) {
            Log.i(TAG, "onDevsChanged targetDevice null");
            return rst;
        }

        DeviceClient finalDevice = null;

        // The uuid wins when both are set; the IP is used only without a uuid.
        if (!TextUtils.isEmpty(targetDevice.uuid)) {
            finalDevice = mDeviceBridge.getDeviceByUuid(targetDevice.uuid);
        } else if (!TextUtils.isEmpty(targetDevice.ip)) {
            finalDevice = mDeviceBridge.getDeviceByIP(targetDevice.ip);
        }

        if (finalDevice != null) {
            rst = true;
            // The callback must run before stop(), because stop clears connectCallBack and
            // targetDevice, which triggerCallback reads.
            LocalDevApiBu.api().bindDevice(null, finalDevice);

            triggerCallback(true, finalDevice);

            stop();

            Log.i(TAG, "onDevsChanged succeed, find "
                    + finalDevice.getName() + " uuid:"
                    + finalDevice.getDeviceUuid());
        } else {
            Log.i(TAG, "onDevsChanged not find");
        }

        return rst;
    }


    private void triggerCallback(boolean succed, DeviceClient deviceClient) {
        if (connectCallBack != null) {
            if (succed) {
                connectCallBack.onConnectSucceed(targetDevice, deviceClient);
            } else {
                connectCallBack.onConnectFail(targetDevice);
            }
        }
    }

    public void stop() {
        isDetect = false;
        connectCallBack = null;
        mUIHandler.removeCallbacksAndMessages(null);
        mDeviceBridge.unregisterDeviceObserver(this);
        retryTime = -1;
        targetDevice = null;
    }

    private boolean isStop() {
        return !isDetect;
    }


    /**
     * Posts an immediate pass without resetting retryTime, so the fail callback still fires only
     * when the count reaches 2.
     */
    public void onResume() {
        if (isDetect) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler.post(mSearchRunnable);
        }
    }

    /**
     * Only removes the queued pass. The observer stays registered, so device events can still
     * complete the search while paused.
     */
    public void onPause() {
        if (isDetect) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }


}
