/*
 * Wraps the cloud history requests: sync, single and batch upload, and batch delete. Each sync
 * gets its own HistoryResultMTop, registered in mHisResultMTopMap under a wrapper listener that
 * forwards the result to the caller's SyncHistoryListener. cancelSync finds and cancels every
 * request whose wrapper holds the given caller listener, and a wrapper removes itself when it
 * completes. Uploads and deletes reuse single request objects created in the constructor.
 */
package com.taobao.motou.history;

import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.mtop.BatchDeleteHistoryMTop;
import com.taobao.motou.history.mtop.BatchUploadHistoryMTop;
import com.taobao.motou.history.mtop.HistoryResultMTop;
import com.taobao.motou.history.mtop.UploadHistoryMTop;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 历史管理
 */
class CloudHistoryManager {

    private final String TAG = "CloudHistoryManager";

    /**
     * 同步历史接口
     */
    private HistoryResultMTop mHistoryResultMTop;
    /**
     * 上报的接口
     */
    private UploadHistoryMTop mUploadMTop;
    /**
     * 批量上报历史
     */
    private BatchUploadHistoryMTop mBatchUploadMTop;
    /**
     * 批量删除历史接口
     */
    private BatchDeleteHistoryMTop mBatchDeleteMTop;

    /**
     * Removing entries while iterating keySet, as cancelSync does, is allowed on ConcurrentHashMap
     * without a ConcurrentModificationException.
     */
    Map<HistoryResultMTop.SyncHistoryMTopListener, HistoryResultMTop> mHisResultMTopMap = new ConcurrentHashMap<>();

    CloudHistoryManager() {
        mHistoryResultMTop = new HistoryResultMTop();
        mUploadMTop = new UploadHistoryMTop();
        mBatchUploadMTop = new BatchUploadHistoryMTop();
        mBatchDeleteMTop = new BatchDeleteHistoryMTop();
    }

    /**
     * 同步
     */
    public void sync(final String mac, final String sid, final SyncHistoryListener listener) {
        // A fresh request per call lets several syncs run and be cancelled independently.
        final HistoryResultMTop mtop = new HistoryResultMTop();
        final HistoryResultMTop.SyncHistoryMTopListener mtopListener = new HistoryResultMTop.SyncHistoryMTopListener() {
            @Override
            public void onComplete(boolean result) {
                // mListener is the caller's listener set below. After forwarding, the wrapper
                // unregisters itself and clears the reference so the caller is no longer held.
                if (mListener != null) {
                    mListener.onComplete(result);
                }

                mHisResultMTopMap.remove(this);
                setMTopListener(null);
            }
        };
        mtopListener.setMTopListener(listener);
        // Registered before the request starts, so a completion delivered during mtop.sync still
        // finds and removes its entry instead of leaving it behind.
        mHisResultMTopMap.put(mtopListener, mtop);

        mtop.sync(mac, sid, mtopListener);
    }

    /**
     * 同步取消
     */
    public void cancelSync(SyncHistoryListener listener) {
        if (listener == null) {
            return;
        }

        if (mHisResultMTopMap.size() <= 0) {
            return;
        }

        Set<HistoryResultMTop.SyncHistoryMTopListener> clients = mHisResultMTopMap.keySet();
        for(HistoryResultMTop.SyncHistoryMTopListener client : clients) {
            // Compared by identity; if one caller listener started several syncs, all of them are
            // cancelled.
            if (client.getListener() == listener) {
                HistoryResultMTop trueMTop = mHisResultMTopMap.remove(client);
                if (trueMTop != null) {
                    trueMTop.cancelSync();
                }
            }
        }
    }

    /**
     * 上报
     */
    public void upload(HistoryItem historyItem) {
        if (historyItem != null) {
            mUploadMTop.upload(historyItem);
        } else {
            LogEx.e(TAG, "upload: history is null!");
        }
    }

    /**
     * 批量上报
     */
    public void batchUpload(List<HistoryItem> historyItems) {
        if (!ListUtil.isEmpty(historyItems)) {
            mBatchUploadMTop.batchUpload(historyItems);
        } else {
            LogEx.e(TAG, "batchUpload: list is empty!");
        }
    }

    /**
     * 批量删除
     */
    public void delete(List<HistoryItem> historyItems, BatchDeleteHistoryMTop.OnCloudHistoryDeleteListener listener) {
        // A null or empty list reports success at once without sending a request.
        if (!ListUtil.isEmpty(historyItems)) {
            mBatchDeleteMTop.delete(historyItems, listener);
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * 取消删除
     */
    public void cancelDelete() {
        // Cancels on the shared delete request, which affects whichever batch delete is pending.
        mBatchDeleteMTop.cancel();
    }
}
