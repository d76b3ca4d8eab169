package com.taobao.motou.dev.bridge;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.IBKey;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import org.json.JSONObject;

/**
 * Screen mirroring of the device in use. Its state comes from the device: the "miracast" field of
 * the system info ("open" or "close"), and the answers to the bridge's start and stop. A device
 * whose system info has no such field does not support mirroring.
 */
public class MiracastManager {
    private static MiracastManager sInst;

    private boolean mConnected;
    private boolean mSupport;
    private OnMiracastConnectivityListener mListener;

    public interface OnMiracastConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static synchronized MiracastManager getInstance() {
        if (null == sInst) {
            sInst = new MiracastManager();
        }
        return sInst;
    }

    private MiracastManager() {
        DevBridgeManager.getInstance().getDeviceBridge().registerSystemInfoCallback(mSysInfoCallback);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isSupportMiracast() {
        return mSupport;
    }

    /**
     * Forgets the state, as for another device, and reads it again from the device in use.
     */
    public void reset() {
        LogEx.i(tag(), "reset");
        mSupport = false;
        setConnected(false);
        syncSystemInfo();
    }

    /**
     * Reads the device's system info, which carries its mirroring state.
     */
    public void syncSystemInfo() {
        DevBridgeManager.getInstance().getDeviceBridge().getSysInfo();
    }

    /**
     * While mirroring, the play keys do nothing on the device; the user is told so.
     *
     * @return true when the tip was shown and the key should not be sent
     */
    public boolean tryShowMiracastTip(IBKey key) {
        if (!mConnected) {
            return false;
        }
        LogEx.i(tag(), "miracast on, key " + key + " not sent");
        Toast.makeText(LegoApp.ctx(), "镜像投屏中，暂不支持该操作", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    public void registerListener(OnMiracastConnectivityListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /**
     * The device answered a start or stop with its status, or null when the command failed.
     */
    void onMiracastStatus(String udn, String status) {
        LogEx.i(tag(), "miracast status of " + udn + ": " + status);
        if (null == status) {
            return;
        }
        mSupport = true;
        setConnected("open".equals(status));
    }

    private void setConnected(boolean connected) {
        if (connected == mConnected) {
            return;
        }
        mConnected = connected;
        LogEx.i(tag(), "connected: " + connected);
        if (null != mListener) {
            mListener.onConnectivityChanged(connected);
        }
    }

    private final DevInfocallback mSysInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(DevSystemInfo sysInfo) {
            String status = null;
            try {
                JSONObject obj = new JSONObject(sysInfo.getOriMsg());
                status = obj.has("miracast") ? obj.optString("miracast") : null;
            } catch (Exception e) {
                LogEx.w(tag(), "system info: " + e);
            }
            mSupport = !TextUtils.isEmpty(status);
            setConnected("open".equals(status));
        }
    };
}
