/*
 * Searches the network for a device with a given name. It registers a traversal listener, starts a
 * device-bridge search and repeats the search after each finished pass. Every detected device is
 * also probed over DLNA by its address. The search ends when the target name is detected or the
 * retry budget runs out; stop then unregisters the listener and clears the target. One shared
 * instance holds the target and retry count, so a new connect call restarts the count and replaces
 * the target.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;

public class DevAutoConnector {
    private static final String TAG = "DevAutoConnector";
    private static final int SEARCH_PERIOD = 2000;
    private static final int MAX_RETRY = 4;
    private String mTargetDevNme;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private int mRetryCount;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private DevAutoConnector() {
    }

    public static DevAutoConnector getInstance() {
        return DevAutoConnector.SingleHolder.instance;
    }

    /**
     * Returns false only for an empty name. Otherwise it returns true once the search is started,
     * not when the device is found.
     */
    public boolean connect(String devName) {
        /**
         * 反复搜索设备，直到找到目标设备或重试次数用完。
         */
        do {
            if (TextUtils.isEmpty(devName)) {
                Log.w(TAG, "connect devName null");
                break;
            }
            mTargetDevNme = devName;
            mRetryCount = 0;

            // unregister listener to avoid "XXX has registered" exception
            try{
                IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListenerEx);
                IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListenerEx);
                mDeviceBridge.search();
            }catch(Error e){
                Log.i(TAG, "has registerTraversalListener",e);
            }

            Log.i(TAG, "start connect devName:" + devName);
            return true;
        } while (false);
        return false;
    }
    private IdcPublic.IIdcTraversalListener mIdcTraversalListenerEx = new IdcPublic.IIdcTraversalListener() {
        public void onStartDetect() {
            Log.i(TAG, "onStartDetect : " + mRetryCount);
        }

        public void onDevDetected(IdcPublic.IdcDevInfo di) {
            if (null == di) {
                Log.i(TAG, "onDevDetected IdcDevInfo null");
                return;
            }
            // Each detected device gets a DLNA probe by address, whether or not it is the target.
            mDeviceBridge.searchDlnaByIp(di.mDevAddr);
            Log.i(TAG, "onDevDetected : " + di.mDevName);
            // Matches on exact name equality. After stop clears the target, later detections no
            // longer match.
            if (!TextUtils.isEmpty(mTargetDevNme) && mTargetDevNme.equals(di.mDevName)) {
                Log.i(TAG, "find target device, start connect " + di.mDevName);
                stop();
            }
        }

        public void onDetectProgress(int devCountTotal, int devCountLeftDetect) {
        }

        public void onFinishDetectIf() {
            Log.i(TAG, "onFinishDetectIf current:");
            //未超过最大重试次数则继续搜索，否则停止
            if (mRetryCount < MAX_RETRY) {
                mRetryCount++;
                mDeviceBridge.search();
            } else {
                stop();
            }
        }
    };

    private static class SingleHolder {
        private static final DevAutoConnector instance = new DevAutoConnector();
    }

    private void stop() {
        // Clearing the target after unregistering ends both the retry loop and name matching.
        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListenerEx);
        mTargetDevNme = null;
    }
}
