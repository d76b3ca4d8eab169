/*
 * Keeps one process-wide instance in a static field: getInst creates it on demand, createInst
 * creates it explicitly, and freeInstIf releases it. Each sync call first cancels the earlier sync
 * of the same kind, and releasing the instance cancels both kinds.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class RacctDlgBiz {
    private static RacctDlgBiz mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Requires that no instance exists yet; getInst calls this only when the field is null.
        AssertEx.logic(mInst == null);
        mInst = new RacctDlgBiz();
    }

    public static void freeInstIf() {
        if (null == mInst) {
            return;
        }

        // The static field is cleared before closing, so haveInst() is already false during
        // closeObj and a later getInst builds a new instance.
        final RacctDlgBiz savedInst = mInst;
        mInst = null;

        savedInst.closeObj();
    }

    public static RacctDlgBiz getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private RacctDlgBiz() {
    }

    private void closeObj() {
        cancelSyncTbAcctIf();
        cancelSyncYkAcctIf();
    }

    public void syncTbAcct(final BaseActivity activity) {
        // Cancels any earlier tb sync first; the activity must be non-null.
        cancelSyncTbAcctIf();

        AssertEx.logic(activity != null);

        LogEx.i(tag(), "hit");
    }

    public void cancelSyncTbAcctIf() {
        LogEx.i(tag(), "hit");
    }

    public void syncYkAcct(final BaseActivity activity) {
        // Same order for yk: cancel the earlier sync, then require a non-null activity.
        cancelSyncYkAcctIf();

        AssertEx.logic(activity != null);

        LogEx.i(tag(), "hit");
    }

    public void cancelSyncYkAcctIf() {
        LogEx.i(tag(), "hit");
    }
}
