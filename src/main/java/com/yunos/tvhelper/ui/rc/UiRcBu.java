package com.yunos.tvhelper.ui.rc;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_rc;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Remote control bundle: the remote keys and the joystick of the current box, both on the
 * device bridge's click and key events.
 */
class UiRcBu extends LegoBundle implements IUiApi_rc {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    @Override
    public void openRcGroup(BaseActivity caller) {
        RcActivity.open(caller, RcActivity.RcMode.RC);
    }

    @Override
    public void openJoystickGroup(BaseActivity caller) {
        RcActivity.open(caller, RcActivity.RcMode.JOYSTICK);
    }
}
