/*
 * Bundle that implements IAcctykApi by owning the YkLogin and YkToken singletons: it creates both
 * on bundle creation, frees both on destruction, and forwards the two accessors to their getInst()
 * methods.
 */
package com.yunos.tvhelper.acctyk.biz;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.acctyk.api.IAcctykApi;
import com.yunos.tvhelper.acctyk.biz.yklogin.YkLogin;
import com.yunos.tvhelper.acctyk.biz.yktoken.YkToken;

class AcctykBizBu extends LegoBundle implements IAcctykApi {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        YkLogin.createInst();
        YkToken.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        // Frees in the reverse order of creation, token before login.
        YkToken.freeInstIf();
        YkLogin.freeInstIf();
    }

    @Override
    public AcctykPublic.IYkLogin ykLogin() {
        return YkLogin.getInst();
    }

    @Override
    public AcctykPublic.IYkToken ykToken() {
        return YkToken.getInst();
    }

}
