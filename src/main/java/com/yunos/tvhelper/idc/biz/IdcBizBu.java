/*
 * A bundle that creates the three IDC singletons, frees them when it is destroyed, and serves them
 * through the IIdcApi getters.
 */
package com.yunos.tvhelper.idc.biz;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcPublic;

/**
 * The IDC bundle: the link to the device, its commands and its modules.
 */
class IdcBizBu extends LegoBundle implements IdcPublic.IIdcApi {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // IdcComm must come first because the IdcCmds constructor registers a listener on
        // IdcComm.getInst().
        IdcComm.createInst();
        IdcCmds.createInst();
        IdcModules.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // They are freed in reverse order so that IdcCmds can still reach IdcComm when it
        // unregisters.
        IdcModules.freeInstIf();
        IdcCmds.freeInstIf();
        IdcComm.freeInstIf();
    }

    @Override
    public IdcPublic.IIdcComm idcComm() {
        return IdcComm.getInst();
    }

    @Override
    public IdcPublic.IIdcCmds idcCmds() {
        return IdcCmds.getInst();
    }

    @Override
    public IdcPublic.IIdcModules idc() {
        return IdcModules.getInst();
    }

    @Override
    public boolean isIdcCmdsAvailable() {
        // haveInst avoids the assertion in getInst once the bundle has been destroyed.
        return IdcComm.haveInst() && IdcComm.getInst().isEstablished();
    }
}
