/*
 * Forwards Mtop requests described as JSON by Weex pages to the Mtop network library and hands
 * each result back to the page's JS callback. process parses the JSON into a request, picks a
 * domain set by API name prefix, and passes the JS callback along as the request context. The
 * shared listener posts each finish event to a Handler, so the response is built and the callback
 * invoked on the thread that created the proxy. One process-wide instance is kept in a static
 * field.
 */
package com.yunos.tvhelper.ui.weex.module;

import android.os.Handler;
import android.os.Message;

import com.taobao.weex.bridge.JSCallback;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.ui.weex.data.WeexMtopReqDo;
import com.yunos.tvhelper.ui.weex.data.WeexRespDo;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

class TvhMtopProxy {

    private static TvhMtopProxy mInst;

    /**
     * Must only be called while no instance exists; the assertion flags a second creation.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TvhMtopProxy();
    }

    /**
     * The static field is cleared before closeObj runs, so haveInst already reports false;
     * responses that arrive later are then dropped in onThreadSwitch.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            TvhMtopProxy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    /**
     * Creates the instance lazily on first use, which also fixes the thread whose looper will
     * receive every response.
     */
    public static TvhMtopProxy getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TvhMtopProxy() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    /**
     * If the JSON does not parse into a request object, nothing is sent and the callback is never
     * invoked. The callback travels with the request as its context, so each response finds its
     * own page callback without any shared lookup table.
     */
    public void process(String mtopData, JSCallback jsCallback) {
        LogEx.d(tag(), "mtop req: " + mtopData);

        final WeexMtopReqDo wmrd = WeexUtils.safeParseWeexDo(mtopData, WeexMtopReqDo.class);
        if (null != wmrd) {
            MtopRequest req = new MtopRequest();
            req.setApiName(wmrd.api);
            req.setVersion(wmrd.version);
            req.setNeedEcode(wmrd.needEcode);
            req.setData(wmrd.params);

            // APIs whose name starts with this prefix go to the first domain set and every other
            // API goes to the second; each set lists the online, pre-release and daily domains in
            // that order.
            if (wmrd.api.startsWith("mtop.youku.tvpioneer.tvassist")) {
                Mtop.instance("INNER", LegoApp.ctx()).build(req, LegoApp.ttid()).setCustomDomain("acs.youku.com",
                        "pre-acs.youku.com", "daily-acs.youku.com").reqContext(jsCallback).addListener(
                        mMtopListener).asyncRequest();
            }
            else {
                Mtop.instance("INNER", LegoApp.ctx()).build(req, LegoApp.ttid()).setCustomDomain("acs.m.taobao.com",
                        "acs.wapa.taobao.com", "acs.waptest.taobao.com").reqContext(jsCallback).addListener(
                        mMtopListener).asyncRequest();
            }
        }
    }


    /**
     * Message code for finish events that the Mtop listener passes to the handler.
     */
    private static final int MSG_WHAT_THREAD_SWITCH = 1;

    /**
     * Receives finish events on the proxy's thread and turns each MtopResponse into a WeexRespDo
     * for the JS side.
     */
    private static class MyHandler extends Handler {

        private TvhMtopProxy mThis;

        MyHandler(TvhMtopProxy thiz) {
            mThis = thiz;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (MSG_WHAT_THREAD_SWITCH == msg.what) {
                // msg.obj is the two-element array built in onFinished: index 0 holds the finish
                // event and index 1 the request context, which is the JS callback given to
                // process.
                onThreadSwitch((MtopFinishEvent) ((Object[]) msg.obj)[0], ((Object[]) msg.obj)[1]);
            }
        }

        /**
         * A response counts as success only when the API call succeeded and it carries a data JSON
         * object. On failure the raw body is logged when present, and the page receives just the
         * api name and the FAILED code with no data.
         */
        private void onThreadSwitch(final MtopFinishEvent e, Object reqContext) {
            boolean succ;
            final WeexRespDo wrd = new WeexRespDo();

            MtopResponse response = e.getMtopResponse();
            if (!response.isApiSuccess()) {
                succ = false;
                if (null != response.getBytedata() && response.getBytedata().length > 0) {
                    LogEx.w(mThis.tag(), "error mtop resp [" + new String(response.getBytedata()) + "]");
                }
                else {
                    LogEx.w(mThis.tag(), "error mtop resp with empty data");
                }
            }
            else {

                if (null == response.getDataJsonObject()) {
                    succ = false;
                    LogEx.e(mThis.tag(), "null data json");
                }
                else {
                    succ = true;
                }
            }

            wrd.api = response.getApi();

            if (succ) {
                // Codes are enum ordinals, so reordering WeexRetCode changes the numbers the JS
                // side receives.
                wrd.code = WeexPrivDef.WeexRetCode.SUCCESS.ordinal();
                wrd.data = response.getDataJsonObject().toString();
            }
            else {
                wrd.code = WeexPrivDef.WeexRetCode.FAILED.ordinal();
            }

            // The callback runs only when a context was supplied and a proxy instance is still
            // registered, so responses that finish after freeInstIf are discarded.
            if (null != reqContext) {
                if (TvhMtopProxy.haveInst()) {
                    JSCallback callback = (JSCallback) reqContext;
                    callback.invoke(wrd);
                }
            }
        }
    }

    /**
     * Built during construction with the default Handler constructor, so it binds to the looper of
     * the thread that constructs the proxy; that thread must have a looper.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Handler mHandler = new MyHandler(this);

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Mtop calls this on its own thread; it only packs event and context into a message, so no
     * response handling or JS call happens there.
     */
    private MtopListener mMtopListener = new MtopCallback.MtopFinishListener() {

        @Override
        public void onFinished(MtopFinishEvent e, Object reqContext) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_THREAD_SWITCH, new Object[]{
                    e, reqContext
            }));
        }
    };
}
