package com.yunos.tvhelper.ui.dongle.pair;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;

import java.util.List;

/**
 * Finds a dongle among the renderers of the current network, by its name (its access point name)
 * or else by its address, searching again every few seconds until it shows up or the time is up.
 * The dongle found is bound under its name and becomes the device in use. One detection at a time: a new one
 * ends the one running, without result. Runs on the main thread.
 */
public class DLNADetector implements IDeviceObserver {
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final int SEARCH_PERIOD = 5 * 1000;

    private static DLNADetector sInst;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mIp;
    private String mName;
    private DetectCallback mCallback;
    private boolean mDetecting;

    public interface DetectCallback {
        void onDetectFail(String ip);

        void onDetectSucceed(String ip, DeviceClient info);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static synchronized DLNADetector getInstance() {
        if (null == sInst) {
            sInst = new DLNADetector();
        }
        return sInst;
    }

    private DLNADetector() {
    }

    public void selectDevice(String ip, String name) {
        selectDevice(ip, name, DEFAULT_TIMEOUT, null);
    }

    /**
     * @param timeoutMs how long to look for the dongle
     * @param callback  told the result on the main thread; may be null
     */
    public void selectDevice(String ip, String name, int timeoutMs, DetectCallback callback) {
        stop();
        LogEx.i(tag(), "selectDevice ip: " + ip + " name: " + name + " timeout: " + timeoutMs);
        mIp = ip;
        mName = name;
        mCallback = callback;
        if (TextUtils.isEmpty(ip) && TextUtils.isEmpty(name)) {
            fail();
            return;
        }

        mDetecting = true;
        bridge().registerDeviceObserver(this);
        DeviceClient known = findKnown();
        if (null != known) {
            succeed(known);
            return;
        }
        mHandler.post(mSearchRunnable);
        mHandler.postDelayed(mTimeoutRunnable, timeoutMs);
    }

    @Override
    public void onAdded(DeviceClient device) {
        checkFound(device);
    }

    @Override
    public void onUpdate(DeviceClient device) {
        checkFound(device);
    }

    @Override
    public void onRemove(DeviceClient device) {
    }

    private void checkFound(DeviceClient device) {
        if (mDetecting && matches(device)) {
            succeed(device);
        }
    }

    private boolean matches(DeviceClient device) {
        if (null == device) {
            return false;
        }
        if (!TextUtils.isEmpty(mName)) {
            return mName.equals(device.getDeviceName());
        }
        return mIp.equals(device.getIp());
    }

    /**
     * The dongle among the renderers the stack already knows on this network.
     */
    private DeviceClient findKnown() {
        if (TextUtils.isEmpty(mName)) {
            DeviceClient c = bridge().getDeviceByIP(mIp);
            return matches(c) ? c : null;
        }
        MTDlna dlna = MTDlnaApi.getInstance();
        List<DmrDevice> devs = null != dlna ? dlna.getDeviceBySsidAndBssid(null, null) : null;
        if (null != devs) {
            for (DmrDevice d : devs) {
                if (null != d && mName.equals(d.getApName())) {
                    return bridge().getDeviceByUuid(d.getUdn());
                }
            }
        }
        return null;
    }

    private void succeed(DeviceClient device) {
        LogEx.i(tag(), "found " + device);
        DetectCallback cb = mCallback;
        String ip = mIp;
        String name = mName;
        stop();
        if (!TextUtils.isEmpty(name)) {
            LocalDevApiBu.api().bindDevice(name, device);
        }
        LocalDevApiBu.api().setCurrentDevice(device);
        if (null != cb) {
            cb.onDetectSucceed(ip, device);
        }
    }

    private void fail() {
        LogEx.i(tag(), "not found, ip: " + mIp + " name: " + mName);
        DetectCallback cb = mCallback;
        String ip = mIp;
        stop();
        if (null != cb) {
            cb.onDetectFail(ip);
        }
    }

    private void stop() {
        mDetecting = false;
        mCallback = null;
        mHandler.removeCallbacks(mSearchRunnable);
        mHandler.removeCallbacks(mTimeoutRunnable);
        bridge().unregisterDeviceObserver(this);
    }

    private IDeviceBridge bridge() {
        return DevBridgeManager.getInstance().getDeviceBridge();
    }

    private final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            bridge().search();
            if (!TextUtils.isEmpty(mIp)) {
                bridge().searchDlnaByIp(mIp);
            }
            mHandler.postDelayed(this, SEARCH_PERIOD);
        }
    };

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            fail();
        }
    };
}
