package com.taobao.motou.dev.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import org.json.JSONObject;

/**
 * "TV audio on the phone" (occult): the device sends its sound to the phone instead of playing
 * it. The device's side is switched with its private occult command ("open" / "close") and shows
 * in the "occult" field of its system info; a device without that field does not support it. The
 * phone's side runs from a confirmed start until the stop.
 */
public class OccultManager {
    private static OccultManager sInst;

    private boolean mSupport;
    private boolean mConnected;
    private boolean mLocalRunning;
    private OnOccultConnectivityListener mListener;

    public interface OnOccultConnectivityListener {
        void onConnectivityChanged(boolean opened);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static synchronized OccultManager getInstance(Context ctx) {
        if (null == sInst) {
            sInst = new OccultManager(ctx);
        }
        return sInst;
    }

    private OccultManager(Context ctx) {
        DevBridgeManager.getInstance().getDeviceBridge().registerSystemInfoCallback(mSysInfoCallback);
    }

    /**
     * Reads the device's system info, which tells whether it supports occult and whether it is on.
     */
    public void checkSupportOccult() {
        DevBridgeManager.getInstance().getDeviceBridge().getSysInfo();
    }

    public boolean isSupportOccult() {
        return mSupport;
    }

    /**
     * @return true while the device sends its sound to the phone
     */
    public boolean isConnected() {
        return mConnected;
    }

    /**
     * @return true while the phone plays the device's sound
     */
    public boolean isLocalOccultRunning() {
        return mLocalRunning;
    }

    public void startOccult() {
        LogEx.i(tag(), "startOccult");
        DevBridgeManager.getInstance().bridge().setOccult("open", new DeviceBridge.OccultStatusCallback() {
            @Override
            public void onOccultStatus(String status) {
                boolean opened = "open".equals(status);
                mLocalRunning = opened;
                // a failed start leaves the device's side as it was
                setConnected(null == status ? mConnected : opened, true);
            }
        });
    }

    public void stopOccult() {
        LogEx.i(tag(), "stopOccult");
        mLocalRunning = false;
        DevBridgeManager.getInstance().bridge().setOccult("close", new DeviceBridge.OccultStatusCallback() {
            @Override
            public void onOccultStatus(String status) {
                // a failed stop leaves the device's side as it was
                setConnected(null == status ? mConnected : "open".equals(status), true);
            }
        });
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public void registerListener(OnOccultConnectivityListener listener) {
        mListener = listener;
    }

    private void setConnected(boolean connected, boolean notifyAlways) {
        boolean changed = connected != mConnected;
        mConnected = connected;
        if (!connected) {
            mLocalRunning = false;
        }
        LogEx.i(tag(), "connected: " + connected);
        if ((changed || notifyAlways) && null != mListener) {
            mListener.onConnectivityChanged(connected);
        }
    }

    private final DevInfocallback mSysInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo sysInfo) {
            String status = null;
            try {
                JSONObject obj = new JSONObject(sysInfo.getOriMsg());
                status = obj.has("occult") ? obj.optString("occult") : null;
            } catch (Exception e) {
                LogEx.w(tag(), "system info: " + e);
            }
            mSupport = !TextUtils.isEmpty(status);
            setConnected("open".equals(status), false);
        }
    };
}
