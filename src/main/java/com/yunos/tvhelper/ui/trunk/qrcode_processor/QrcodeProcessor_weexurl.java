/*
 * Opens the decoded payload of a private WEEX_URL code as a Weex page in StdWeexActivity, and
 * reports success as soon as open returns.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.std.StdWeexActivity;

public class QrcodeProcessor_weexurl extends BaseQrcodeProcessor {

    public QrcodeProcessor_weexurl(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        StdWeexActivity.open(caller(), new WeexParams(qrcode()));
        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {
        // nop
    }

    @Override
    protected void onFinish() {
        // nop
    }

    private String tag() {
        return LogEx.tag(this);
    }

}
