/*
 * Handles a code that parses as a URI with a scheme. http and https addresses open in the in-app
 * browser, and any other scheme goes to the system as a view intent. Success is reported in every
 * case, even when no activity accepts the intent or there is no caller.
 */
package com.yunos.tvhelper.ui.trunk.qrcode_processor;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.qrcode.BaseQrcodeProcessor;

public class QrcodeProcessor_url extends BaseQrcodeProcessor {

    public static boolean isRecognized(final String qrcode) {

        Uri uri = Uri.parse(qrcode);
        // For example, tel:123 has scheme tel and is recognized, while plain text such as hello
        // has no scheme and is not.
        return null != uri && StrUtil.isValidStr(uri.getScheme());
    }

    public QrcodeProcessor_url(String qrcode) {
        super(qrcode);
    }

    @Override
    protected void onStartProcess() {
        Uri uri = Uri.parse(qrcode());
        // The scheme comparison ignores case, so an HTTPS address also goes to the browser.
        if (!uri.getScheme().equalsIgnoreCase("https")
                && !uri.getScheme().equalsIgnoreCase("http")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW).setData(uri);
                if (null != caller())
                    caller().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                    /*
                     * could not resolve the intent of the scheme, ignore it to
					 * make the case fool proof. notify qr code processed to
					 * keep on with everything as nothing happened
					 */
                LogEx.e(tag(), "ActivityNotFoundException: " + e.toString());
            }
        } else {
            UiApiBu.h5().openBrowser(caller(), new UiH5Public.UiH5Opt(qrcode()).setForceClose());
        }

        notifyQrcodeProcessed(true);
    }

    @Override
    protected void onCancelProcess() {

    }

    @Override
    protected void onFinish() {

    }

    private String tag() {
        return LogEx.tag(this);
    }
}
