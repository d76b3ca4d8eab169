/*
 * Sends requests and keeps each one in a pending map under a sequence id; the SDK hands that id
 * back as the request context. Answers are posted to the main thread. There onResp removes the
 * pending entry and drops the answer if the request was cancelled or the instance freed. A good
 * answer's data is bound with Gson and validated. If the request asks for caching, the raw data is
 * stored under its cache key, and tryGetCachedResp later serves it from there. APIs starting with
 * "mtop.youku." go to the Youku domains, all others to the Tao domains.
 */
package com.yunos.tvhelper.support.biz.mtop;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Sends MtopPublic requests through the mtop SDK. A request's API name and version are its
 * API_NAME and VERSION fields; every other public field is a parameter. The answer's data is
 * bound to the given response class, and the listener is called on the main thread, unless the
 * request was cancelled first.
 */
public class Mtoper implements MtopPublic.IMtoper {

    /**
     * onResp compares itself with this field, so answers arriving after freeInstIf are ignored.
     */
    private static Mtoper mInst;

    private final Gson mGson = new Gson();

    /**
     * Starts at 0 and is incremented before use, so the first request id is 1.
     */
    private int mReqSeq;

    /**
     * Requests sent and not yet answered or cancelled, by id. Touched on the main thread only.
     */
    private final Map<Integer, PendingReq> mPendingReqs = new LinkedHashMap<Integer, PendingReq>();

    /**
     * Data of the last good answer per cache key, for requests that opt in to caching.
     */
    private final Map<String, String> mCache = new HashMap<String, String>();

    private static class PendingReq {
        final MtopPublic.MtopBaseReq mReq;
        final Class<? extends MtopPublic.IMtopDo> mRespClz;
        final MtopPublic.IMtopListener<? extends MtopPublic.IMtopDo> mListener;

        PendingReq(MtopPublic.MtopBaseReq req, Class<? extends MtopPublic.IMtopDo> respClz,
                   MtopPublic.IMtopListener<? extends MtopPublic.IMtopDo> listener) {
            mReq = req;
            mRespClz = respClz;
            mListener = listener;
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Mtoper();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Mtoper tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static Mtoper getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Mtoper() {
        LogEx.i(tag(), "hit");
    }

    /**
     * Answers still on their way are dropped.
     */
    private void closeObj() {
        LogEx.i(tag(), "hit, pending: " + mPendingReqs.size());
        mPendingReqs.clear();
        mCache.clear();
    }

    @Override
    public int sendReq(MtopPublic.MtopBaseReq req, Class<? extends MtopPublic.IMtopDo> respClz,
                       MtopPublic.IMtopListener<? extends MtopPublic.IMtopDo> lsn) {
        AssertEx.logic(null != req);
        AssertEx.logic(null != respClz);
        AssertEx.logic(null != lsn);

        // Example: after two earlier requests mReqSeq is 2, so this request gets id 3 and mReqSeq
        // becomes 3.
        int reqId = ++mReqSeq;
        String api = req._getApiName();
        MtopRequest mtopReq = new MtopRequest();
        mtopReq.setApiName(api);
        mtopReq.setVersion(req._getApiVer());
        mtopReq.setData(params(req).toString());
        LogEx.i(tag(), "req " + reqId + ": " + api + " " + mtopReq.getVersion() + " " + mtopReq.getData());

        // The entry is registered before the asynchronous request starts, so the answer always
        // finds it unless it is cancelled first.
        mPendingReqs.put(reqId, new PendingReq(req, respClz, lsn));

        // The online, prepare and daily domains are passed to setCustomDomain in that order.
        String[] domains = api.startsWith("mtop.youku.")
                ? new String[]{MtopPublic.YOUKU_ONLINE, MtopPublic.YOUKU_PREPARE, MtopPublic.YOUKU_DAILY}
                : new String[]{MtopPublic.TAO_ONLINE, MtopPublic.TAO_PREPARE, MtopPublic.TAO_DAILY};
        Mtop.instance(MtopPublic.MTOP_INSTANCE_ID, LegoApp.ctx())
                .build(mtopReq, LegoApp.ttid())
                .setCustomDomain(domains[0], domains[1], domains[2])
                .reqContext(reqId)
                .addListener(mFinishListener)
                .asyncRequest();
        return reqId;
    }

    @Override
    public boolean isPendingReq(MtopPublic.IMtopListener<? extends MtopPublic.IMtopDo> lsn) {
        // Listeners are compared by identity with a linear scan over all pending requests.
        for (PendingReq p : mPendingReqs.values()) {
            if (p.mListener == lsn) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPendingReq(int reqId) {
        return mPendingReqs.containsKey(reqId);
    }

    @Nullable
    @Override
    public <T extends MtopPublic.IMtopDo> T tryGetCachedResp(MtopPublic.MtopBaseReq req, Class<T> respClz,
                                                             @Nullable MtopPublic.IMtopListener<T> lsn) {
        // A request that does not opt in to caching never reads the cache, even if an entry exists
        // for its key.
        if (!req._needCache()) {
            return null;
        }
        String data = mCache.get(req._getCacheKey());
        if (null == data) {
            return null;
        }
        // The stored JSON is parsed again on each call, so every caller gets a new object. Data
        // that fails to parse or validate gives null, and the listener is not called.
        T resp = parse(data, respClz);
        if (null != resp && null != lsn) {
            // The listener is called synchronously, before this method returns, with CACHE as the
            // source.
            lsn.onMtopSucc(req, resp, MtopPublic.MtopDataSource.CACHE);
        }
        return resp;
    }

    @Override
    public void cancelReqIf(MtopPublic.IMtopListener<? extends MtopPublic.IMtopDo> lsn) {
        // Every pending request of this listener is removed, matched by identity. Their answers
        // are later dropped in onResp.
        Iterator<PendingReq> it = mPendingReqs.values().iterator();
        while (it.hasNext()) {
            if (it.next().mListener == lsn) {
                it.remove();
            }
        }
    }

    @Override
    public void cancelReqIf(int reqId) {
        mPendingReqs.remove(reqId);
    }

    /**
     * The request's public instance fields except API_NAME and VERSION; objects go as JSON.
     */
    private JsonObject params(MtopPublic.MtopBaseReq req) {
        JsonObject params = new JsonObject();
        // getFields includes inherited public fields. Null values are left out of the JSON.
        // Example: fields keyword="tv" and page=null, plus API_NAME and VERSION, give
        // {"keyword":"tv"}.
        for (Field f : req.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())
                    || "API_NAME".equals(f.getName()) || "VERSION".equals(f.getName())) {
                continue;
            }
            try {
                // a request class may be package-private (e.g. the video search's), so its public
                // fields are read past the class's access
                f.setAccessible(true);
                Object value = f.get(req);
                if (null != value) {
                    params.add(f.getName(), mGson.toJsonTree(value));
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and skipped; the request is still sent
                // without it.
                LogEx.w(tag(), e);
            }
        }
        return params;
    }

    @Nullable
    private <T extends MtopPublic.IMtopDo> T parse(String data, Class<T> respClz) {
        try {
            T resp = mGson.fromJson(data, respClz);
            // A parse that succeeds still gives null if checkValidMtopDo rejects it, so callers
            // treat it like a bad answer.
            return (null != resp && resp.checkValidMtopDo()) ? resp : null;
        } catch (JsonParseException e) {
            LogEx.w(tag(), "bad resp for " + respClz.getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * Called by the SDK on a thread of its choosing; the answer is handled on the main thread.
     */
    private final MtopListener mFinishListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(final MtopFinishEvent event, final Object reqContext) {
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    onResp((Integer) reqContext, event.getMtopResponse());
                }
            });
        }
    };

    @SuppressWarnings("unchecked")
    private void onResp(int reqId, MtopResponse resp) {
        if (this != mInst) {
            return;
        }
        // Removing the entry before calling back means each listener is called at most once per
        // request id.
        PendingReq p = mPendingReqs.remove(reqId);
        if (null == p) {
            LogEx.i(tag(), "req " + reqId + " was cancelled");
            return;
        }
        MtopPublic.IMtopListener<MtopPublic.IMtopDo> lsn = (MtopPublic.IMtopListener<MtopPublic.IMtopDo>) p.mListener;

        if (!resp.isApiSuccess()) {
            LogEx.w(tag(), "req " + reqId + " " + resp.getApi() + " failed: " + resp.getRetCode() + " " + resp.getRetMsg());
            // toErr classifies the failure; the listener receives the original request object.
            lsn.onMtopFailed(p.mReq, toErr(resp));
            return;
        }

        JSONObject data = resp.getDataJsonObject();
        // A success with no data object is reported the same way as one whose data fails to bind
        // or validate.
        MtopPublic.IMtopDo obj = null == data ? null : parse(data.toString(), p.mRespClz);
        if (null == obj) {
            LogEx.w(tag(), "req " + reqId + " " + resp.getApi() + ": invalid resp");
            lsn.onMtopFailed(p.mReq, MtopPublic.MtopErr.ERR_TVH_INVALID_RESP);
            return;
        }

        // Only data that has already bound and validated is cached, stored as its raw JSON text.
        if (p.mReq._needCache()) {
            mCache.put(p.mReq._getCacheKey(), data.toString());
        }
        lsn.onMtopSucc(p.mReq, obj, MtopPublic.MtopDataSource.NETWORK);
    }

    private static MtopPublic.MtopErr toErr(MtopResponse resp) {
        // The checks run in order and the first match wins; a response matching none of them maps
        // to ERR_MTOP_UNDEFINE.
        if (resp.isNetworkError()) {
            return MtopPublic.MtopErr.ERR_MTOP_NETWORK;
        } else if (resp.isSessionInvalid()) {
            return MtopPublic.MtopErr.ERR_MTOP_SESSSION_INVALID;
        } else if (resp.isApiLockedResult()) {
            return MtopPublic.MtopErr.ERR_MTOP_API_LOCKED;
        } else if (resp.isIllegelSign()) {
            return MtopPublic.MtopErr.ERR_MTOP_ILLEGAL_SIGN;
        } else if (resp.isExpiredRequest()) {
            return MtopPublic.MtopErr.ERR_MTOP_EXPIRED;
        } else if (resp.is41XResult()) {
            return MtopPublic.MtopErr.ERR_MTOP_41X;
        } else if (resp.isMtopSdkError()) {
            return MtopPublic.MtopErr.ERR_MTOP_SDK;
        } else if (resp.isMtopServerError()) {
            return MtopPublic.MtopErr.ERR_MTOP_SYS;
        }
        return MtopPublic.MtopErr.ERR_MTOP_UNDEFINE;
    }
}
