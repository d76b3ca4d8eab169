package com.yunos.tvhelper.ui.lebo;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_lebo;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Third-party cast bundle. The third-party cast SDK is not part of the app, so casting to another
 * renderer goes through the app's own device picker.
 */
class UiLeboBu extends LegoBundle implements IUiApi_lebo {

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
    public void open(BaseActivity caller) {
        LogEx.i(tag(), "hit");
        UiApiBu.trunk().openDeviceList(caller);
    }
}
