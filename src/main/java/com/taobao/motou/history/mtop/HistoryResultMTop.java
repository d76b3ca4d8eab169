/*
 * Fetches cloud play history for a user and a device, filters it, and hands it to HistoryManager
 * for merging. sync stores the ids and the listener, then sends one request after cancelling any
 * earlier one on the shared listener. On success, handleHistory tags each entry and removes some
 * entries in place. HistoryManager.merge then receives the result together with the sync listener.
 * On failure or no network, the listener gets onComplete(false).
 */
package com.taobao.motou.history.mtop;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.History;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.HistoryResult;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryResultMTop {
    private MtopPublic.IMtopListener mMtopListener;
    private SyncHistoryMTopListener mSyncListener;
    private String mUid;
    private String mDeviceId;

    private final String TAG = "HistoryResultMTop";

    public HistoryResultMTop() {
        mMtopListener = new MtopPublic.IMtopListener<HistoryResult>() {

            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq req
                    , @NonNull HistoryResult result
                    , MtopPublic.MtopDataSource dataSrc) {
                handleHistory(result);
                HistoryManager.getInstance().merge(result, mSyncListener);
            }

            public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                LogEx.e(TAG, "error=" + err);
                if (null != mSyncListener) {
                    mSyncListener.onComplete(false);
                }
            }
        };
    }

    public void sync(String uid, String deviceId, SyncHistoryMTopListener listener) {
        mUid = uid;
        mDeviceId = deviceId;
        // Kept until cancelSync or the next sync; merge receives it on success.
        mSyncListener = listener;

        sysncHistory();
    }

    public void cancelSync() {
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        mSyncListener = null;
    }

    // Drops unsupported H5 entries and entries with a duplicate videoKey
    public void handleHistory(HistoryResult result) {
        if (null != result && null != result.model && result.model.size() > 0) {
            for (History history : result.model) {
                // The key map and removal list are created per History group, so duplicates are
                // detected only within one group.
                Map<String, HistoryItem> testmap = new HashMap<String, HistoryItem>();
                List<HistoryItem> testList = new ArrayList<HistoryItem>();
                if (null != history && null != history.playLogList && history.playLogList.size() > 0) {
                    for (HistoryItem item : history.playLogList) {
                        if (item != null) {
                            item.uid = history.entityId;
                            // Entity type "DEVICE_ID" gives account type "0"; anything else,
                            // including null, gives "1".
                            item.accountType = "DEVICE_ID".equals(history.entityType) ? "0" : "1";
                            // H5 entries are removed when H5 casting is unsupported, before any
                            // video key is assigned to them.
                            if (item.isH5() && !SupportApiBu.api().orange().h5cast().isSupportH5Cast()) {
                                testList.add(item);
                            } else {
                                HistoryUtils.assignHistoryVideoKey(item);
                                // Entries whose video key stays empty are kept and never count as
                                // duplicates.
                                if (!TextUtils.isEmpty(item.videoKey)) {
                                    // The first entry with a key wins; for example, keys A, B, A
                                    // keep the first two entries and queue the third for removal.
                                    if (testmap.get(item.videoKey) != null) {
                                        testList.add(item);
                                    } else {
                                        testmap.put(item.videoKey, item);
                                    }
                                }
                            }
                        }
                    }
                    try {
                        if (testList.size() > 0) {
                            for (HistoryItem item : testList) {
                                // Removal runs after the loop, because removing during the
                                // for-each would throw ConcurrentModificationException; remove
                                // matches by equals, which HistoryItem does not override, so the
                                // queued instances are removed.
                                history.playLogList.remove(item);
                            }
                            testList.clear();
                            testmap.clear();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    private void sysncHistory() {
        // Cancelling first means only the newest sync's response reaches the listener.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        HistoryResultReq req = new HistoryResultReq();
        req.deviceId = mDeviceId;
        req.uid = mUid;
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            SupportApiBu.api().mtop().sendReq(req, HistoryResult.class, mMtopListener);
        } else {
            LogEx.i(TAG, "network is disconnected!");
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);

            if (mSyncListener != null) {
                mSyncListener.onComplete(false);
            }
        }
    }

    /**
     * Carries an optional SyncHistoryListener that can be set and read back alongside the
     * mtop-level callback.
     */
    public static abstract class SyncHistoryMTopListener {
        protected SyncHistoryListener mListener;

        public void setMTopListener(SyncHistoryListener listener) {
            mListener = listener;
        }

        public SyncHistoryListener getListener() {
            return mListener;
        }

        /**
         * Called here with false on request failure or when offline; on success the listener goes
         * to HistoryManager.merge instead.
         */
        public abstract void onComplete(boolean isLogin);
    }
}
