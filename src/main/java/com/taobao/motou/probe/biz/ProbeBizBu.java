/*
 * Runs timed probes: startDetect() stops any earlier probe, clears the last results and starts a
 * Detection that asks the device bridge to search and then reposts itself on a main-thread handler
 * each retry interval. Every round reads the maker's own renderers from the DLNA stack into
 * mDetected and either finishes, reporting to the listener once, or searches again. The outer
 * class and Detection share mDetected and mDetection, and finish() clears mDetection before
 * calling back. sendSingleMsg() and the captive-portal check are one-shot calls beside the
 * probing.
 */
package com.taobao.motou.probe.biz;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.probe.api.ProbePublic;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Probes for dongles through the DLNA stack: the dongles are the maker's own renderers on the
 * current network. Each round asks the stack to search again and reads the renderers it knows.
 */
class ProbeBizBu extends LegoBundle implements ProbePublic.IProbeApi {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ProbePublic.Device> mDetected = new ArrayList<>();
    /**
     * The probe in progress, null when none; replaced by startDetect() and cleared by stopDetect()
     * or by the probe's own finish().
     */
    private Detection mDetection;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
        stopDetect();
    }

    @Override
    public List<ProbePublic.Device> getDetectedDevices() {
        // A copy, so callers may change it while later rounds replace the shared list.
        return new ArrayList<>(mDetected);
    }

    @Override
    public void startDetect(String name, int durationMs, int retryIntervalMs, boolean multi,
                            ProbePublic.IProbeResultListener listener) {
        stopDetect();
        LogEx.i(tag(), "startDetect name:" + name + " duration:" + durationMs + " retry:" + retryIntervalMs + " multi:" + multi);
        // Cleared first so getDetectedDevices() shows nothing stale before the first round, which
        // runs one interval after the start.
        mDetected.clear();
        // The interval is held to at least 100 ms so rounds cannot flood the handler; a caller
        // passing 0 gets rounds every 100 ms.
        mDetection = new Detection(name, durationMs, Math.max(retryIntervalMs, 100), multi, listener);
        mDetection.start();
    }

    @Override
    public void stopDetect() {
        if (null != mDetection) {
            LogEx.i(tag(), "stopDetect");
            mDetection.cancel();
            mDetection = null;
        }
    }

    @Override
    public void sendSingleMsg(String ip, final ProbePublic.Message msg) {
        MTDlna dlna = MTDlnaApi.getInstance();
        // Nothing is sent without the stack, an IP or a renderer known at that address; the answer
        // is only logged, never given to the caller.
        DmrDevice dev = (null != dlna && !TextUtils.isEmpty(ip)) ? dlna.getDeviceByIp(ip) : null;
        if (null == dev) {
            LogEx.w(tag(), "sendSingleMsg no device at " + ip);
            return;
        }
        LogEx.i(tag(), "sendSingleMsg " + ip + " " + msg);
        dlna.privateCommonCMD(dev.getUdn(), msg.toJson(), new DlnaStrCallback() {
            @Override
            public void onSucceed(String udn, String result) {
                LogEx.i(tag(), "sendSingleMsg " + msg.mType + " answered: " + result);
            }

            @Override
            public void onFail(String udn, int errorCode) {
                LogEx.w(tag(), "sendSingleMsg " + msg.mType + " failed: " + errorCode);
            }
        });
    }

    @Override
    public boolean checkWhetherNeedDoPortal() {
        ConnectivityManager cm = (ConnectivityManager) LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = null != cm ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = null != network ? cm.getNetworkCapabilities(network) : null;
        // Any missing piece (service, active network or capabilities) counts as no portal.
        return null != caps && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
    }

    /**
     * @return the dongles the stack knows on the current network
     */
    private List<ProbePublic.Device> readDongles() {
        List<ProbePublic.Device> devices = new ArrayList<>();
        MTDlna dlna = MTDlnaApi.getInstance();
        if (null == dlna) {
            return devices;
        }
        String curSsid = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
        for (DmrDevice dmr : dlna.getDeviceBySsidAndBssid(null, null)) {
            // Only the maker's own renderers count as dongles.
            if (null == dmr || !dmr.isOwnDevice()) {
                continue;
            }
            ProbePublic.Device dev = new ProbePublic.Device();
            dev.deviceName = dmr.getApName();
            dev.displayName = dmr.getFriendlyName();
            dev.dlnaUUID = dmr.getUdn();
            dev.ip = dmr.getIp();
            dev.motouVersion = dmr.getModelNumber();
            dev.bindSSID = dmr.getSsid();
            dev.bindBSSID = dmr.getBssid();
            // The phone counts as on the dongle's access point when its SSID equals the renderer's
            // AP name; the emptiness check keeps two missing names from matching, since
            // TextUtils.equals treats two nulls as equal.
            dev.apMode = !TextUtils.isEmpty(curSsid) && TextUtils.equals(curSsid, dmr.getApName());
            devices.add(dev);
        }
        return devices;
    }

    private class Detection implements Runnable {
        private final String mName;
        private final int mDuration;
        private final int mRetryInterval;
        private final boolean mMulti;
        private final ProbePublic.IProbeResultListener mListener;
        private long mEndTime;
        /**
         * Set by cancel() and finish(); a round that still runs afterwards returns at once, so the
         * listener is called at most once.
         */
        private boolean mDone;

        Detection(String name, int duration, int retryInterval, boolean multi, ProbePublic.IProbeResultListener listener) {
            mName = name;
            mDuration = duration;
            mRetryInterval = retryInterval;
            mMulti = multi;
            mListener = listener;
        }

        void start() {
            mEndTime = SystemClock.uptimeMillis() + mDuration;
            DevBridgeManager.getInstance().getDeviceBridge().search();
            mHandler.postDelayed(this, mRetryInterval);
        }

        void cancel() {
            mDone = true;
            mHandler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (mDone) {
                return;
            }
            List<ProbePublic.Device> found = readDongles();
            mDetected.clear();
            mDetected.addAll(found);
            boolean haveTarget = false;
            // With no name any found dongle is the target, so an empty round leaves haveTarget
            // false.
            for (ProbePublic.Device dev : found) {
                if (null == mName || TextUtils.equals(mName, dev.deviceName)) {
                    haveTarget = true;
                }
            }
            // Example with duration 5000 and retry 1000: without multi the probe ends at the first
            // round that sees the target; with multi it keeps collecting and at the deadline
            // succeeds if the last round saw the target, or any dongle when no name was given.
            if (!mMulti && haveTarget) {
                finish(found, true);
            } else if (SystemClock.uptimeMillis() >= mEndTime) {
                finish(found, null == mName ? !found.isEmpty() : haveTarget);
            } else {
                DevBridgeManager.getInstance().getDeviceBridge().search();
                // The last wait is cut to the time left: with 300 ms to the deadline and a 1000 ms
                // interval, the next round runs in 300 ms, right at the end.
                mHandler.postDelayed(this, Math.min(mRetryInterval, Math.max(0, mEndTime - SystemClock.uptimeMillis())));
            }
        }

        private void finish(List<ProbePublic.Device> found, boolean succeed) {
            mDone = true;
            // Cleared only if still current, and before the callback, so a listener that calls
            // startDetect() keeps its new probe.
            if (mDetection == this) {
                mDetection = null;
            }
            LogEx.i(tag(), "detect " + (succeed ? "succeed: " + found : "failed, found " + found.size()));
            if (null == mListener) {
                return;
            }
            if (succeed) {
                mListener.onSucceed(found);
            } else {
                mListener.onFail();
            }
        }
    }
}
