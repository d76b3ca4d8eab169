/*
 * Static entry points that open dongle screens through UiApiBu: the video control screen, in
 * pairing or plain mode, and the QR code scanner with a boolean extra selecting pairing or
 * dongle-info mode.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Intent;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class DongleStarter {

    public static void openVideoControl(BaseActivity activity, boolean isPair) {
        Intent intent2  = new Intent("motou.pair.close.action");
        // The close action is broadcast before the control screen opens, so its receivers act
        // first.
        activity.sendBroadcast(intent2);

        if (isPair) {
            // In pairing mode the guideVid from SupportApiBu is passed along with "pair" and 1;
            // otherwise both ids are empty.
            UiApiBu.video().openControl(
                    activity,
                    SupportApiBu.api().orange().motou().guideVid, "", "pair" ,1);
        } else {
            UiApiBu.video().openControl(activity,"", "");
        }
    }

    public static void openQrcode(BaseActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("pair", true);
        UiApiBu.trunk().openQrcode(activity, intent);
    }

    public static void openQrcodeForDongleInfo(BaseActivity activity, IUiApi_trunk.QrCodeCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("dongle_info", true);
        // Only this variant passes a callback, through which the dongle-info scan reports back.
        UiApiBu.trunk().openQrcode(activity, intent, callback);
    }
}
