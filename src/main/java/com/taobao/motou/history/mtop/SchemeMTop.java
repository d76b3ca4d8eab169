/*
 * Requests a scheme result for a history item's play URL through the MTop service, allowing one
 * request at a time per instance. requestScheme stores the caller's listener and sets a busy flag
 * before sending. The shared mMtopListener clears the flag and forwards success or failure to the
 * stored listener. When offline, it shows a toast and reports failure directly, without touching
 * the flag or the stored listener. A null item, or a call made while a request is pending, returns
 * with no callback at all.
 */
package com.taobao.motou.history.mtop;

import android.support.annotation.NonNull;
import android.widget.Toast;

import com.taobao.motou.history.R;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.listener.OnSchemeRequestListener;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class SchemeMTop {

    private final String TAG = "SchemeMTop";

    private OnSchemeRequestListener mRequestListener;
    private boolean mIsRequesting;

    public void requestScheme(HistoryItem historyItem, OnSchemeRequestListener listener) {
        // While a request is pending, further calls return at once: the new listener is never
        // called, and the stored one still gets the pending result.
        if (mIsRequesting) {
            return;
        }

        if (historyItem == null) {
            return;
        }
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            // Set before sendReq so the response callback finds the listener and the busy flag
            // already in place.
            mRequestListener = listener;
            mIsRequesting = true;
            SchemeReq req = new SchemeReq();
            req.playUrl = historyItem.playUrl;
            SupportApiBu.api().mtop().sendReq(req, SchemeResult.class, mMtopListener);
        } else {
            LogEx.i(TAG, "network is disconnected!");
            Toast.makeText(LegoApp.ctx(), "" + LegoApp.ctx().getResources().getString(R.string.network_disconnect), Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onSchemeRequestFail(new Exception("network is disconnected!"));
            }
        }
    }

    private MtopPublic.IMtopListener<SchemeResult> mMtopListener = new MtopPublic.IMtopListener<SchemeResult>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull SchemeResult schemeResult, MtopPublic.MtopDataSource mtopDataSource) {
            // Cleared before notifying, so the listener may start a new request from inside this
            // callback.
            mIsRequesting = false;
            if(mRequestListener != null) {
                mRequestListener.onSchemeRequestSucc(schemeResult);
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
            LogEx.e(TAG, "onMtopFailed error=" + mtopErr);
            mIsRequesting = false;
            if(mRequestListener != null) {
                mRequestListener.onSchemeRequestFail(new Exception("onMtopFailed error=" + mtopErr));
            }
        }
    };
}
