package com.yunos.tvhelper.support.biz.secguard;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SecguardPublic;
import com.yunos.tvhelper.utils.securityguard.SecGuard;

/**
 * The security guard service of the support bundle. Creating it loads the security guard
 * (SecGuard), so the app key is ready for the SDKs started after it.
 */
public class Secguard implements SecguardPublic.ISecguard {

    private static Secguard mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new Secguard();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            Secguard tmpRef = mInst;
            mInst = null;
            tmpRef.closeObj();
        }
    }

    public static Secguard getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private Secguard() {
        LogEx.i(tag(), "app key: " + SecGuard.getInst().appKey());
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }
}
