/*
 * Sends one batch request that deletes cloud play records and reports the outcome through
 * OnCloudHistoryDeleteListener. delete stores a copy of the items and serializes them as
 * DeletedHistoryItem JSON. It sends the request only when the network is up. The listener built in
 * the constructor is shared by every request; it clears the stored items and then notifies success
 * or failure. cancel drops the caller's listener and cancels any pending request tied to that
 * shared listener.
 */
package com.taobao.motou.history.mtop;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.taobao.motou.history.model.BatchDeleteHistoryResult;
import com.taobao.motou.history.model.DeletedHistoryItem;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;
import java.util.List;

public class BatchDeleteHistoryMTop {
    private MtopPublic.IMtopListener mMtopListener;
    /**
     * Holds the items of the current request; refilled by each non-empty delete and cleared by
     * either response.
     */
    private List<HistoryItem> mHistoryItems = new ArrayList<>();
    private final String TAG = "BatchDeleteHistoryMTop";
    /**
     * Replaced on every non-empty delete and nulled by cancel; responses notify whichever listener
     * is current when they arrive.
     */
    private OnCloudHistoryDeleteListener mDeleteListener;

    public BatchDeleteHistoryMTop() {
        // One listener instance serves every request, which lets cancel and cancelReqIf find
        // pending requests by it.
        mMtopListener = new MtopPublic.IMtopListener<BatchDeleteHistoryResult>() {

            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq req
                    , @NonNull BatchDeleteHistoryResult result
                    , MtopPublic.MtopDataSource dataSrc) {
                LogEx.i(TAG, "result=" + result);

                if (mDeleteListener != null) {
                    mDeleteListener.onSuccess();
                }

                mHistoryItems.clear();
            }

            public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                LogEx.i(TAG, "emErr=" + err);
                mHistoryItems.clear();

                if (null != mDeleteListener) {
                    mDeleteListener.onFailure();
                }
            }
        };
    }

    public void delete(List<HistoryItem> items, OnCloudHistoryDeleteListener listener) {
        if (!ListUtil.isEmpty(items)) {
            mDeleteListener = listener;
            mHistoryItems.clear();
            mHistoryItems.addAll(items);
            deleteHistories();
        } else {
            // Null or empty input is reported as success at once, with no network call, and the
            // stored listener is left unchanged.
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    public void cancel() {
        mDeleteListener = null;
        // Clearing the listener first means a response that still arrives after cancel notifies no
        // one.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
    }

    private String listToJson(List<HistoryItem> items) {
        List<DeletedHistoryItem> deletedHistoryItems = new ArrayList<>();
        if (!ListUtil.isEmpty(items)) {
            for (HistoryItem item : items) {
                deletedHistoryItems.add(new DeletedHistoryItem(item));
            }
        }
        Gson gson = new Gson();
        return gson.toJson(deletedHistoryItems);
    }

    private void deleteHistories() {
        BatchDeleteHistoryReq req = new BatchDeleteHistoryReq();
        req.data = listToJson(mHistoryItems);
        // When offline, any pending request on this listener is cancelled and failure is reported
        // synchronously.
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            SupportApiBu.api().mtop().sendReq(req, BatchDeleteHistoryResult.class, mMtopListener);
        } else {
            LogEx.i(TAG, "network is disconnected!");
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
            if (null != mDeleteListener) {
                mDeleteListener.onFailure();
            }
        }
    }

    public interface OnCloudHistoryDeleteListener {
        void onSuccess();

        void onFailure();
    }
}
