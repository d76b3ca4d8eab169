/*
 * Bundle that implements IAcctApi by owning the TbLogin and TbAsoToken singletons: it creates both
 * when the bundle is created, frees both when it is destroyed, and forwards the two accessors to
 * their getInst() methods.
 */
package com.yunos.tvhelper.account.biz;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.account.api.IAcctApi;
import com.yunos.tvhelper.account.biz.tbaso.TbAsoToken;
import com.yunos.tvhelper.account.biz.tblogin.TbLogin;

class AcctBizBu extends LegoBundle implements IAcctApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        TbLogin.createInst();
        TbAsoToken.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Frees in the reverse order of creation, token before login.
        TbAsoToken.freeInstIf();
        TbLogin.freeInstIf();
    }

    @Override
    public AcctPublic.ITbLogin tbLogin() {
        return TbLogin.getInst();
    }

    @Override
    public AcctPublic.ITbAsoToken tbAsoToken() {
        return TbAsoToken.getInst();
    }

}
