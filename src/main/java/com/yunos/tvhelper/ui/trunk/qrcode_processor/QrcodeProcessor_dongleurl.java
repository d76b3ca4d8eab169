/*
 * Handles a dongle pairing code. It percent-decodes the code, reads the device details from the
 * query string and starts the pairing activity with them as extras, then reports the result.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.motou.share.util.DebugUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

import java.net.URLDecoder;

public class QrcodeProcessor_dongleurl extends BaseQrcodeProcessor {

    public static final String DONGLE_PAIR_URL_PREFIX = "https://motou.youku.com/?";

    private String tag() {
        return LogEx.tag(this);
    }

    public QrcodeProcessor_dongleurl(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        try {
            String qrdecode = URLDecoder.decode(qrcode(), "utf-8");
            // Needs both a matching prefix and a caller; otherwise the failure is reported with
            // showPairDlg.
            boolean valid = qrdecode.startsWith(DONGLE_PAIR_URL_PREFIX) && null != caller();
            do {
                if (!valid)
                    break;
                Uri uri = Uri.parse(qrdecode);
                // Parameter a is the device name and is required. b, c and rn are optional, and
                // the rename extra is true only when rn is exactly 1.
                String deviceName = uri.getQueryParameter("a");
                if (!TextUtils.isEmpty(deviceName)) {
                    String displayName = uri.getQueryParameter("b");
                    String mac = uri.getQueryParameter("c");
                    String rename = uri.getQueryParameter("rn");
                    Intent intent = new Intent("com.yunos.intent.action.MOTOU_PAIR" + DebugUtils.getSchemeSuffix());
                    intent.putExtra("deviceName", deviceName);
                    intent.putExtra("rename", "1".equals(rename));
                    intent.putExtra("displayName", displayName);
                    intent.putExtra("mac", mac);
                    caller().startActivity(intent);
                    notifyQrcodeProcessed(true);
                    break;
                }
                // Reached only when a is missing or empty, so that case is also reported with
                // showPairDlg.
                valid = false;
            } while (false);

            if (!valid) {
                notifyQrcodeProcessed(false, "showPairDlg");
            }
        } catch (Exception e) {
            notifyQrcodeProcessed(false);
        }
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {

    }
}
