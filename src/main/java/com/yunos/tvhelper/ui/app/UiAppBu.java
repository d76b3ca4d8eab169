/*
 * Owns the lifetime of the app-wide UI singletons: on create it builds the font manager,
 * device-ability store and online-config store, then initializes Weex. On destroy it releases them
 * in reverse order, so a later component is torn down before the ones created ahead of it. Start
 * and stop add nothing beyond the base behaviour.
 */
package com.yunos.tvhelper.ui.app;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.app.devability.OnlineCfgs;
import com.yunos.tvhelper.ui.app.misc.FontMgr;
import com.yunos.tvhelper.ui.weex.WeexBu;

class UiAppBu extends LegoBundle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        FontMgr.createInst();
        DevAbility.createInst();
        OnlineCfgs.createInst();
        WeexBu.init();
    }

    @Override
    protected void onBundleDestroy() {
        // Released in reverse of creation order; the If suffix suggests each release is skipped
        // when no instance exists.
        WeexBu.freeIf();
        OnlineCfgs.freeInstIf();
        DevAbility.freeInstIf();
        FontMgr.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
    }
}
