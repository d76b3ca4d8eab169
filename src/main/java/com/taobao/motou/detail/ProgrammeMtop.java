/*
 * Fetches programme details over mtop whenever the connectivity manager reports a change, and
 * relays the outcome to one listener. A caller sets either a show id or a video id, then
 * registers. Each connectivity callback builds a fresh request from whichever id is set. It sends
 * that request when a network is present, and otherwise cancels pending requests and reports a
 * failure. Unregistering detaches the connectivity hook, cancels requests and clears the listener.
 */
package com.taobao.motou.detail;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class ProgrammeMtop {
    private static final String TAG = "ProgrammeMtop";

    /**
     * One callback object serves every request, so cancelling by it drops all of this instance's
     * in-flight requests at once.
     */
    private ProgrammeCallback mCallback = new ProgrammeCallback();

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType emType) {
            MtopPublic.MtopBaseReq req;
            // Show id wins. setShowId and setVid clear each other, so at most one is set; with
            // neither set, a by-vid request is built with a null id.
            if (!TextUtils.isEmpty(mShowId)) {
                ProgrammeReq programmeReq = new ProgrammeReq();
                programmeReq.id = mShowId;
                req = programmeReq;
            } else {
                ProgrammeByVidReq programmeByVidReq = new ProgrammeByVidReq();
                programmeByVidReq.id = mVid;
                req = programmeByVidReq;
            }
            if (emType != ConnectivityMgr.ConnectivityType.NONE) {
                SupportApiBu.api().mtop().sendReq(req, ProgrammeResult.class, mCallback);
            } else {
                // Without a network, pending requests are cancelled and the failure is reported
                // directly through the same callback, with no request sent.
                SupportApiBu.api().mtop().cancelReqIf(mCallback);
                mCallback.onMtopFailed(req, MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
            }
        }
    };
    private String mShowId;
    private String mVid;

    /**
     * Clearing the video id makes the next connectivity change look up by show id.
     */
    public void setShowId(String showId) {
        this.mShowId = showId;
        mVid = null;
    }

    public void setVid(String vid) {
        this.mVid = vid;
        mShowId = null;
    }

    /**
     * 注册一个等待网络连接状态回调接口
     *
     * @param listener 结果监听器
     */
    public void registerConnectivityListener(final ProgrammeResultListener listener) {
        // The listener is stored before the connectivity hook is attached; results arriving while
        // no listener is set are dropped by the callback's null checks.
        this.mCallback.setListener(listener);
        ConnectivityMgr.getInst().registerConnectivityListener(this.mConnListener);
    }

    /**
     * 取消注册的网络连接状态监听器接口
     */
    public void unregisterConnectivityListenerIf() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
        // Requests are cancelled before the listener is cleared, and anything that still arrives
        // afterwards is dropped by the null checks.
        SupportApiBu.api().mtop().cancelReqIf(mCallback);
        this.mCallback.setListener(null);
    }

    /**
     * Adapts mtop callbacks to ProgrammeResultListener; being static, it keeps no reference to the
     * enclosing ProgrammeMtop.
     */
    public static class ProgrammeCallback implements MtopPublic.IMtopListener<ProgrammeResult> {

        private ProgrammeResultListener mListener;

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull ProgrammeResult mtopRespDo,
                               MtopPublic.MtopDataSource emSource) {
            if (mListener != null) mListener.onProgrammeSuccess(mtopRespDo);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr emErr) {
            // A null error is still forwarded to the listener; only the log line is skipped.
            if( null != emErr)
                LogEx.i(TAG, "fail to load content of programme,err=" + emErr);
            if (mListener != null) mListener.onFail(emErr);
        }

        public void setListener(ProgrammeResultListener mListener) {
            this.mListener = mListener;
        }
    }
}
