package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

/**
 * A device's pair code scanned for its info ("dongle_info"): the code itself is the result, which
 * the scanner hands to the caller's callback.
 */
public class QrcodeProcessor_dongleurlInfo extends BaseQrcodeProcessor {

    private String tag() {
        return LogEx.tag(this);
    }

    public QrcodeProcessor_dongleurlInfo(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        notifyQrcodeProcessed(true, qrcode());
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {

    }
}
