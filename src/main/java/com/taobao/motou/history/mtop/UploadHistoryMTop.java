/*
 * Uploads one playback history entry to the play-log MTop API. The public upload stores the item
 * in a field, and the private upload copies its fields into an UploadHistoryReq. Along the way it
 * converts the publish time string with DateUtil and builds the extra field from the whole item.
 * With connectivity the request is sent; without it, any pending request bound to the shared
 * listener is cancelled and nothing is kept for a later retry. The listener only logs the outcome,
 * so callers receive no result.
 */
package com.taobao.motou.history.mtop;

import android.support.annotation.NonNull;

import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.UploadHistoryResult;
import com.taobao.motou.share.util.DateUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class UploadHistoryMTop {

    private final String TAG = "UploadHistoryMTop";
    private HistoryItem mHistoryItem;

    public void upload(HistoryItem historyItem) {
        // The field is overwritten on every call; a null item fails on the first field read in
        // upload().
        mHistoryItem = historyItem;
        upload();
    }

    private void upload() {
        UploadHistoryReq req = new UploadHistoryReq();
        req.videoId = mHistoryItem.videoId;
        // The item's uid is what goes out as the device id.
        req.deviceId = mHistoryItem.uid;
        req.playUrl = mHistoryItem.playUrl;
        req.point = mHistoryItem.point;
        req.seconds = mHistoryItem.seconds;
        req.showId = mHistoryItem.showId;
        req.site = mHistoryItem.site;
        req.showVideoType = mHistoryItem.showVideoType;
        req.category = mHistoryItem.category;
        req.name = mHistoryItem.name;
        req.publishTime = DateUtil.stringTimeToLong(mHistoryItem.publishTime);
        req.lang = mHistoryItem.lang;
        req.pageType = mHistoryItem.pageType;
        req.pageUrl = mHistoryItem.pageUrl;
        req.extra = HistoryUtils.getExtra(mHistoryItem);
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            SupportApiBu.api().mtop().sendReq(req, UploadHistoryResult.class, mMtopListener);
        } else {
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        }
    }

    private MtopPublic.IMtopListener<UploadHistoryResult> mMtopListener = new MtopPublic.IMtopListener<UploadHistoryResult>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull UploadHistoryResult uploadHistoryResult, MtopPublic.MtopDataSource mtopDataSource) {
            LogEx.i(TAG, "result=" + uploadHistoryResult);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
            LogEx.i(TAG, "emErr=" + mtopErr);

        }
    };

}
