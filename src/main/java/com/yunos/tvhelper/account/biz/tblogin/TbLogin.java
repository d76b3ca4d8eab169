/*
 * Holds the single ITbLogin instance in a static field, created by createInst and released by
 * freeInstIf; getInst builds one on demand if none exists. The constructor and closeObj log each
 * creation and release. A newly registered login listener is called back at once with
 * INLINE_NOTIFY, not stored.
 */
package com.yunos.tvhelper.account.biz.tblogin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctPublic;

public class TbLogin implements AcctPublic.ITbLogin {

    private static TbLogin mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        // Calling createInst twice without freeInstIf in between trips this assertion; getInst
        // avoids it by checking first.
        AssertEx.logic(null == mInst);
        mInst = new TbLogin();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            TbLogin inst = mInst;
            // Clearing the static before closeObj means haveInst() returns false during close, and
            // any later getInst() creates a new instance.
            mInst = null;
            inst.closeObj();
        }
    }

    public static TbLogin getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private TbLogin() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    @Override
    public void registerLoginListener(AcctPublic.ITbLoginStatListener cb) {
        // A null listener is rejected by assertion before it is called.
        AssertEx.logic(null != cb);
        cb.onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason.INLINE_NOTIFY);
    }

    @Override
    public void unregisterLoginListenerIf(AcctPublic.ITbLoginStatListener cb) {
    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @NonNull
    @Override
    public AcctPublic.TbLoginParams getLoginParams() {
        return null;
    }

    @Override
    public void showLoginUi(Activity ctxt, @Nullable AcctPublic.ITbManualLoginCb cb, Object... obj) {
    }

    @Override
    public void logout() {
    }

}
