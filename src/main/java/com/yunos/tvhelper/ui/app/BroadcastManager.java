package com.yunos.tvhelper.ui.app;

import android.content.Intent;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

/**
 * Tells the pages about the device link by app broadcasts (PageFragment.ACTION_DEVICE_*).
 */
public class BroadcastManager {

    private String tag() {
        return LogEx.tag(this);
    }

    private static BroadcastManager mInst;

    public static synchronized BroadcastManager getInstance() {
        if (null == mInst) {
            mInst = new BroadcastManager();
        }
        return mInst;
    }

    /**
     * show: the link to the device is lost, pages show their "devices" tip; otherwise they hide
     * it.
     */
    public void showOrHiddenDevices(boolean show) {
        LogEx.i(tag(), "show: " + show);
        Intent intent = new Intent(show
                ? PageFragment.ACTION_DEVICE_DISCONNECT : PageFragment.ACTION_DEVICE_CONNECT);
        intent.setPackage(LegoApp.ctx().getPackageName());
        LegoApp.ctx().sendBroadcast(intent);
    }
}
