package com.yunos.tvhelper.ui.app.qrcode;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Handles one scanned QR code. The scanner calls startProcess; the subclass does its work in
 * onStartProcess and reports once through notifyQrcodeProcessed, after which onFinish runs.
 * cancelProcess stops a processor that has not reported yet.
 */
public abstract class BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    private final String mQrcode;

    private BaseActivity mCaller;

    private UiAppDef.IOnQrcodeProcessed mListener;

    private boolean mRunning;

    public BaseQrcodeProcessor(String qrcode) {
        AssertEx.logic(StrUtil.isValidStr(qrcode));
        mQrcode = qrcode;
    }

    public String qrcode() {
        return mQrcode;
    }

    public BaseActivity caller() {
        return mCaller;
    }

    public void startProcess(BaseActivity caller, UiAppDef.IOnQrcodeProcessed listener) {
        AssertEx.logic(null != caller);
        AssertEx.logic("duplicated start", !mRunning);
        LogEx.i(tag(), "qrcode: " + mQrcode);

        mCaller = caller;
        mListener = listener;
        mRunning = true;
        onStartProcess();
    }

    public void cancelProcess() {
        if (mRunning) {
            mRunning = false;
            onCancelProcess();
            onFinish();
        }
    }

    protected void notifyQrcodeProcessed(boolean handled) {
        notifyQrcodeProcessed(handled, null);
    }

    /**
     * Reports the result once; later calls and calls after a cancel are ignored.
     */
    protected void notifyQrcodeProcessed(boolean handled, Object resultObj) {
        if (!mRunning) {
            LogEx.w(tag(), "not running, handled: " + handled);
            return;
        }

        mRunning = false;
        if (null != mListener) {
            mListener.onQrcodeProcessed(this, handled, resultObj);
        }
        onFinish();
    }

    protected abstract void onStartProcess();

    protected abstract void onCancelProcess();

    protected abstract void onFinish();
}
