package com.yunos.tvhelper.ui.localprojection;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_lproj;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Local projection bundle: the phone's photos and videos cast to the box, which is the photo
 * cast screen (its folder list holds the video entry too).
 */
class UiLocalProjectionBu extends LegoBundle implements IUiApi_lproj {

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
        UiApiBu.video().openCastPhoto(caller);
    }
}
