/*
 * Sends the programme detail request and routes its outcome to a ProgrammeResultListener through
 * one shared ProgrammeCallback. The caller first sets either a show id or a vid, and the two
 * setters clear each other so only one is kept. Once the connectivity listener is registered, each
 * connectivity change builds a request by show id if one is set, else by vid. While connected it
 * sends that request; when disconnected it cancels pending work and reports a failure. request()
 * sends a vid request directly, without waiting for a connectivity change.
 */
package com.taobao.motou.common.mtop;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class ProgrammeMtop {

    private static final String TAG = "ProgrammeMtop";

    /**
     * Single callback shared by every request sent from here; its listener is replaced on each
     * register or request call, and it is the handle passed to cancelReqIf.
     */
    private ProgrammeCallback mCallback = new ProgrammeCallback();
    private String mShowId; // 节目的id
    private String mVid;

    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            MtopPublic.TvhMtopReq req;
            // Show id takes precedence; a null or empty show id falls back to the vid, which may
            // itself be null.
            if (!TextUtils.isEmpty(mShowId)) {
                // 通过showid获取节目信息
                ProgrammeReq programmeReq = new ProgrammeReq();
                programmeReq.id = mShowId;
                req = programmeReq;
            } else {
                // 通过vid获取节目信息
                ProgrammeByVidReq progReq = new ProgrammeByVidReq();
                progReq.id = mVid;
                req = progReq;
            }
            if (type != ConnectivityMgr.ConnectivityType.NONE) {
                SupportApiBu.api().mtop().sendReq(req, ProgrammeResult.class, mCallback);
            } else {
                // With no connection, cancel any request for this callback and report
                // ERR_TVH_UNDEFINE to the listener directly on this thread.
                SupportApiBu.api().mtop().cancelReqIf(mCallback);
                mCallback.onMtopFailed(req, MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
            }
        }
    };

    public void setShowId(String showId) {
        // Clearing mVid makes the next connectivity-triggered request use this show id.
        mShowId = showId;
        mVid = null;
    }

    public void setVid(String vid) {
        mVid = vid;
        mShowId = null;
    }

    public void registerConnectivityListener(ProgrammeResultListener listener) {
        // Set the listener first so results of requests triggered by later connectivity events
        // reach it.
        mCallback.setListener(listener);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
    }

    public void unregisterConnectivityListenerIf() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);
    }

    public void request(ProgrammeResultListener listener) {
        mCallback.setListener(listener);
        // Builds a vid request even when a show id was set, and replaces the callback's listener
        // before sending.
        ProgrammeByVidReq req = new ProgrammeByVidReq();
        req.id = mVid;
        SupportApiBu.api().mtop().sendReq(req, ProgrammeResult.class, mCallback);
    }

    public void cancle() {
        // The null check keeps a second call from passing null to cancelReqIf after the callback
        // has been dropped.
        if (mCallback != null) {
            SupportApiBu.api().mtop().cancelReqIf(mCallback);
        }
        mCallback = null;
    }

    /**
     * Adapts the mtop listener interface to ProgrammeResultListener; with no listener set, results
     * and errors are dropped, though errors are still logged.
     */
    public static class ProgrammeCallback implements MtopPublic.IMtopListener<ProgrammeResult>  {
        private ProgrammeResultListener mListener;
        public void setListener(ProgrammeResultListener listener) {
            mListener = listener;
        }

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull ProgrammeResult content,
                               MtopPublic.MtopDataSource source) {
            if (mListener != null) {
                mListener.onProgrammeSuccess(content);
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr error) {
            // The error may be null; it is logged only when present but is forwarded to the
            // listener either way.
            if (error != null) {
                LogEx.i(TAG, "fail to load content of programme,err=" + error);
            }
            if (mListener != null) {
                mListener.onFail(error);
            }
        }
    }
}
