/*
 * Uploads local play records in one batch request and then triggers a history sync. batchUpload
 * stores a copy of the items and sends them as UploadHistoryItem JSON. On success the items are
 * marked status 1 and passed to HistoryManager.updateStatus. Either outcome clears the stored
 * items and calls HistoryManager.syncHistory. No caller callback exists.
 */
package com.taobao.motou.history.mtop;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.taobao.motou.history.HistoryManager;
import com.taobao.motou.history.model.BatchUplaodHistoryResult;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.UploadHistoryItem;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.ArrayList;
import java.util.List;

public class BatchUploadHistoryMTop {
    private MtopPublic.IMtopListener mMtopListener;
    private List<HistoryItem> mHistoryItems = new ArrayList<>();
    private final String TAG = "BatchUploadHistoryMTop";

    public BatchUploadHistoryMTop() {
        mMtopListener = new MtopPublic.IMtopListener<BatchUplaodHistoryResult>() {

            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq req
                    , @NonNull BatchUplaodHistoryResult result
                    , MtopPublic.MtopDataSource dataSrc) {
                LogEx.i(TAG, "result=" + result);
                // Works on a copied list, so clearing mHistoryItems afterwards does not empty the
                // list handed to updateStatus; the item objects themselves are shared.
                List<HistoryItem> items = new ArrayList<>();
                if (!ListUtil.isEmpty(mHistoryItems)) {
                    items.addAll(mHistoryItems);
                    for (HistoryItem item : items) {
                        // Status 1 makes isUploaded return true for these entries.
                        item.status = 1;
                    }

                    HistoryManager.getInstance().updateStatus(items, null);
                }

                mHistoryItems.clear();
                // A sync is requested after both success and failure.
                HistoryManager.getInstance().syncHistory(null);
            }

            public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                LogEx.i(TAG, "emErr=" + err);
                mHistoryItems.clear();
                HistoryManager.getInstance().syncHistory(null);
            }
        };
    }

    public void batchUpload(List<HistoryItem> items) {
        // Null or empty input does nothing: no request and no sync.
        if (!ListUtil.isEmpty(items)) {
            mHistoryItems.clear();
            mHistoryItems.addAll(items);
            upload();
        }
    }

    private String listToJson(List<HistoryItem> items) {
        List<UploadHistoryItem> uploadHistoryItems = new ArrayList<>();
        if (!ListUtil.isEmpty(items)) {
            for (HistoryItem item : items) {
                uploadHistoryItems.add(new UploadHistoryItem(item));
            }
        }
        Gson gson = new Gson();
        return gson.toJson(uploadHistoryItems);
    }

    private void upload() {
        BatchUploadHistoryReq req = new BatchUploadHistoryReq();
        req.data = listToJson(mHistoryItems);
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            SupportApiBu.api().mtop().sendReq(req, BatchUplaodHistoryResult.class, mMtopListener);
        } else {
            LogEx.i(TAG, "network is disconnected!");
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        }
    }
}
