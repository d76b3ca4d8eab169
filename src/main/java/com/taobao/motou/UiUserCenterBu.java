/*
 * A Lego bundle exposing the user centre through IUiApiUserCenter; creating and destroying the
 * bundle only log, and open starts UserCenterActivity from the given activity.
 */
package com.taobao.motou;

import android.app.Activity;

import com.taobao.motou.activity.UserCenterActivity;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApiUserCenter;

/**
 * The user centre bundle (UiApiBu.userCenter()): opens the user centre page.
 */
public class UiUserCenterBu extends LegoBundle implements IUiApiUserCenter {
    /**
     * Tag built by LogEx from this object for the log lines below.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        LogEx.i(tag(), "hit");
    }

    @Override
    protected void onBundleDestroy() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void open(Activity activity) {
        UserCenterActivity.open(activity);
    }
}
