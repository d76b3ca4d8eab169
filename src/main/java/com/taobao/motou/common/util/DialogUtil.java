package com.taobao.motou.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.taobao.motou.common.R;
import com.taobao.motou.dialog.AppDialog;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.UiApiBu;

/**
 * Dialogs and tips about the TV shared by the control pages.
 */
public class DialogUtil {

    private static boolean sMuteTipShown;

    /**
     * No TV is connected: offers to open the device list.
     */
    public static void showDevNotFound(final Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return;
        }

        final AppDialog dlg = new AppDialog(activity);
        dlg.setTitle(R.string.dev_not_found_title);
        dlg.setMessage(R.string.dev_not_found_msg);
        dlg.setNegativeText(R.string.dev_not_found_cancel);
        dlg.setPositiveText(R.string.dev_not_found_connect);
        dlg.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                UiApiBu.trunk().openDeviceList(activity);
            }
        });
        dlg.show();
    }

    /**
     * The TV is muted: tells the user once per run of the app.
     */
    public static void tryShowMuteTip() {
        if (sMuteTipShown) {
            return;
        }
        sMuteTipShown = true;
        Toast.makeText(LegoApp.ctx(), R.string.dev_mute_tip, Toast.LENGTH_LONG).show();
    }
}
