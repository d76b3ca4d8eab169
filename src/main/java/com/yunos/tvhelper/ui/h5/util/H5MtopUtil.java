/*
 * Sends MTOP API calls for an H5 page and answers its WindVane callback. Each request gets the
 * next sequence number as its request context, and its H5ReqInfo is stored in mReqs under that
 * number. The finish listener looks the entry up by that number, removes it, attaches the response
 * and passes it to H5UIHandler. The handler calls success or error. The instance is a lazy
 * singleton, and closeObj drops pending entries so that late responses are discarded.
 */
package com.yunos.tvhelper.ui.h5.util;

import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.util.SparseArray;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.lego.LegoApp;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONException;
import org.json.JSONObject;

public class H5MtopUtil {
    private H5UIHandler mH5UIHandler = new H5UIHandler(this);
    private static H5MtopUtil mInst;

    public class H5ReqInfo {
        public int reqSeq;
        public WVCallBackContext wvCallbackContext;
        public MtopResponse response;
        public String apiName;
    }

    public static void createInst() {
        // createInst asserts that no instance exists; getInst calls it only when the field is
        // null.
        AssertEx.logic(mInst == null);
        mInst = new H5MtopUtil();
    }

    public static H5MtopUtil getInst() {
        if (mInst == null) {
            createInst();
        }

        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    public static void freeInst() {
        if (mInst == null)
            return;

        final H5MtopUtil obj = mInst;
        // The field is cleared before closeObj, so a getInst call afterwards builds a fresh
        // instance.
        mInst = null;

        obj.closeObj();
    }

    public H5MtopUtil() {
    }

    public void closeObj() {
        synchronized (mReqs) {
            mReqs.clear();
        }
    }

    public void sendMtopRequest(String apiName, String params, boolean needSign, WVCallBackContext wvCallbackContext) {
        MtopRequest request = new MtopRequest();
        request.setApiName(apiName);
        // The API version is fixed at "1.0", and needSign only turns on setNeedEcode.
        request.setVersion("1.0");
        request.setData(params);
        if (needSign) {
            request.setNeedEcode(true);
        }

        int reqContext;
        H5ReqInfo h5ReqInfo = new H5ReqInfo();
        h5ReqInfo.wvCallbackContext = wvCallbackContext;
        h5ReqInfo.apiName = apiName;
        // The sequence number is drawn and stored under the same lock the listener uses, so each
        // id maps to exactly one pending request.
        synchronized (mReqs) {
            reqContext = mReqSeq++;
            mReqs.put(reqContext, h5ReqInfo);
        }

        Mtop.instance(LegoApp.ctx())
                .build(request, LegoApp.ttid())
                .reqContext(reqContext)
                .addListener(mMtopListener)
                .asyncRequest();
    }

    private static class H5UIHandler extends Handler {
        private H5MtopUtil mThis;

        public H5UIHandler(H5MtopUtil mThis) {
            this.mThis = mThis;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            H5ReqInfo h5ReqInfo = (H5ReqInfo) msg.obj;
            // success() is called only when the API succeeds and the data has a "result" string. A
            // missing key is printed and error() is called.
            if (h5ReqInfo.response != null && h5ReqInfo.response.isApiSuccess()) {
                JSONObject jsonObject = h5ReqInfo.response.getDataJsonObject();
                try {
                    String result = jsonObject.getString("result");
                    h5ReqInfo.wvCallbackContext.success(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    h5ReqInfo.wvCallbackContext.error();
                }
            } else {
                h5ReqInfo.wvCallbackContext.error();
            }
        }
    }

    private int mReqSeq;

    private MtopListener mMtopListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(MtopFinishEvent event, Object handler) {
            // handler is the reqContext integer given to build(), which identifies the request.
            int reqId = ((Integer) handler).intValue();
            H5ReqInfo h5ReqInfo;
            synchronized (mReqs) {
                h5ReqInfo = mReqs.get(reqId);
                mReqs.remove(reqId);
            }
            // The entry is absent if closeObj cleared it before the response arrived; the response
            // is then dropped.
            if (h5ReqInfo == null)
                return;
            h5ReqInfo.response = event.getMtopResponse();
            // The message is handled on the looper of the thread that created mH5UIHandler, so the
            // WindVane callbacks run there.
            Message msg = mH5UIHandler.obtainMessage(h5ReqInfo.reqSeq, h5ReqInfo);
            mH5UIHandler.sendMessage(msg);
        }
    };

    /**
     * Pending requests keyed by sequence number; every access synchronizes on this object.
     */
    private SparseArray<H5ReqInfo> mReqs = new SparseArray<H5ReqInfo>();
}
