/*
 * Holds the single ITbAsoToken instance in a static field. createInst asserts that none exists
 * yet, getInst creates one on demand, and freeInstIf clears the field before closing the old
 * instance.
 */
package com.yunos.tvhelper.account.biz.tbaso;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctPublic;

public class TbAsoToken implements AcctPublic.ITbAsoToken {

    private static TbAsoToken mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new TbAsoToken();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TbAsoToken inst = mInst;
            // The field is cleared before closeObj runs, so haveInst() already reports false while
            // closing, and a later getInst() builds a fresh instance.
            mInst = null;
            inst.closeObj();
        }
    }

    public static TbAsoToken getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TbAsoToken() {
    }

    private void closeObj() {
    }

    @Override
    public void apply(AcctPublic.ITbApplyAsoTokenCb cb) {
    }

    @Override
    public void cancelApplyIf(AcctPublic.ITbApplyAsoTokenCb cb) {
    }

}
