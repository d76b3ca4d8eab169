package com.taobao.motou.ui.localplay;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApiLocalPlay;

/**
 * Local play bundle. Its interface has no members and nothing calls it: playing the phone's own
 * videos on the box is the local video cast of the photo cast screen.
 */
class UiLocalPlayBu extends LegoBundle implements IUiApiLocalPlay {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }
}
