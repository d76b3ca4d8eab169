/*
 * Fetches hot-search words through the mtop layer and reports them to a HotSearchListener through
 * one reused HotSearchCallback. When connected, request sends a HotSearchReq with an empty
 * category. Otherwise it cancels any pending call on that callback and reports failure at once.
 * Failures from the server are logged before the listener is told.
 */
package com.taobao.motou.search.mtop;

import android.support.annotation.NonNull;

import com.taobao.motou.search.history.HotSearchResultEntity;
import com.taobao.motou.search.listener.HotSearchListener;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * 热搜词接口
 * 
 */
public class SearchReqMtop {
    private static final String TAG = "SearchReqMtop";
    private HotSearchCallback mCallback = new HotSearchCallback();

    public void request(HotSearchListener listener) {
        HotSearchReq req = new HotSearchReq();
        // The category is always sent empty; categories come back inside the response's model
        // list.
        req.category = "";
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            mCallback.setListener(listener);
            SupportApiBu.api().mtop().sendReq(req, HotSearchResultEntity.class, mCallback);
        }else {
            SupportApiBu.api().mtop().cancelReqIf(mCallback);
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    /**
     * Only cancels; the listener stays set on the callback, unlike SearchMTop.cancel, which clears
     * it first.
     */
    public void cancel() {
        SupportApiBu.api().mtop().cancelReqIf(mCallback);
	}

	public static class HotSearchCallback implements MtopPublic.IMtopListener<HotSearchResultEntity> {
		private HotSearchListener mListener;
		
		public void setListener(HotSearchListener listener) {
			this.mListener = listener;
		}

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull HotSearchResultEntity resData, MtopPublic.MtopDataSource dataSource) {
			if (mListener != null) {
				mListener.onSuccess(resData);
			}
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
			// Logs every server failure, whether or not a listener is attached.
			LogEx.e(TAG, "fail to load hot-words,err=" + err);
			if (mListener != null) {
				mListener.onFail();
			}
        }
    }
}
