package com.yunos.tvhelper.ui.screenshot;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_screenshot;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * TV screenshot bundle: shows what the current box's screen shows, taken over the device
 * bridge's screenshot request.
 */
class UiScreenshotBu extends LegoBundle implements IUiApi_screenshot {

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
        ScreenshotActivity.open(caller);
    }
}
