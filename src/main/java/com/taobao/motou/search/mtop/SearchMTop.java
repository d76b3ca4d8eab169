/*
 * Runs one keyword search through the mtop layer. Callers set the keyword, page and full-net flag,
 * then call request, and results reach their SearchResultListener through a single reused
 * SearchCallback. With no network the call fails at once with a SearchException instead of
 * sending. cancel detaches the listener before cancelling, so the callback stops passing on
 * replies.
 */
package com.taobao.motou.search.mtop;

import android.support.annotation.NonNull;

import com.taobao.motou.common.Constants;
import com.taobao.motou.common.result.SearchException;
import com.taobao.motou.common.result.SearchResult;
import com.taobao.motou.search.listener.SearchResultListener;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

/**
 * 搜索接口
 * 
 */
public class SearchMTop {
    private final String TAG = "SearchMTop";

    /**
     * One callback per instance; it holds the current listener and is also the handle given to
     * cancelReqIf.
     */
    private SearchCallback mCallback = new SearchCallback();

    private String mKeyWord;
    private int mPageNo;
    private boolean mSupportFullNetSearch;
    
    public void setKeyWord(String keyword) {
    	this.mKeyWord = keyword;
    }
    
    public void setPageNo(int pageNo) {
    	this.mPageNo = pageNo;
    }
    
    public void setSupportFullNetSearch(boolean support) {
    	this.mSupportFullNetSearch = support;
    }

	public void request(SearchResultListener listener) {
	    SearchResultReq req = new SearchResultReq();
        req.name = mKeyWord;
        // Pages start at 1, so zero or a negative value, including the unset default 0, becomes 1.
        req.page = mPageNo > 0 ? mPageNo : 1;
        req.siteIds = Constants.SITE_SUPPORTED;
        if (ConnectivityMgr.getInst().haveConnectivty()) {
            mCallback.setListener(listener);
            SupportApiBu.api().mtop().sendReq(req, SearchResult.class, mCallback);
        } else {
            // Drops any earlier request still tied to this callback before reporting failure.
            SupportApiBu.api().mtop().cancelReqIf(mCallback);
            if (listener != null) {
                LogEx.w(TAG, "network is disconnected!");
                listener.onSearchFail(new SearchException("network is disconnected!"));
            }
        }
    }

    public void cancel() {
        // Clearing the listener first means a reply already on its way is ignored, even if
        // cancellation comes too late.
        mCallback.setListener(null);
	    SupportApiBu.api().mtop().cancelReqIf(mCallback);
	}

	public static class SearchCallback implements MtopPublic.IMtopListener<SearchResult> {
		private SearchResultListener mListener;
		
		public void setListener(SearchResultListener listener) {
			this.mListener = listener;
		}

		@Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull SearchResult resData, MtopPublic.MtopDataSource dataSource) {
			if (mListener != null) {
				mListener.onSearchSuccess(resData);
			}
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
			if (mListener != null) {
				// String concatenation turns the error into text, and a null err becomes "null"
				// rather than throwing.
				mListener.onSearchFail(new SearchException("" + err));
			}
        }
    }
}
