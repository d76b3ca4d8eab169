/*
 * Sends a DongleAdReq through the support API's mtop service and passes the outcome to one
 * caller-supplied IDongleAdCallback. One listener instance is reused for every request. The
 * callback field is the only shared state: request replaces it, cancel clears it, and the listener
 * checks it for null before passing anything on.
 */
package com.taobao.motou.common.devlist.mtop;

import android.support.annotation.NonNull;

import com.taobao.motou.common.devlist.IDongleAdCallback;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class DongleAdMtop {
    private IDongleAdCallback mDongleAdCallback;

    private MtopPublic.IMtopListener<DongleAdResult> mMtopListener = new MtopPublic.IMtopListener<DongleAdResult>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull final DongleAdResult dongleAdResult, MtopPublic.MtopDataSource mtopDataSource) {
            if (mDongleAdCallback != null) {
                mDongleAdCallback.onSuccess(dongleAdResult);
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
            if (mDongleAdCallback != null) {
                mDongleAdCallback.onFailed(new Exception());
            }
        }
    };

    public void request(IDongleAdCallback dongleAdCallback) {
        mDongleAdCallback = dongleAdCallback;

        // Because the listener object is the same each time, this drops any request still pending
        // from an earlier call before the new one goes out.
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);

        DongleAdReq req = new DongleAdReq();

        SupportApiBu.api().mtop().sendReq(req, DongleAdResult.class, mMtopListener);
    }

    public void cancel() {
        mDongleAdCallback = null;
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
    }
}
