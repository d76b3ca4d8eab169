/*
 * Exposes Youku login to the rest of the app as a lazily created singleton wrapping YkLoginBiz.
 * The constructor creates the biz singleton with a private listener. Every login-state change from
 * the biz goes to the registered listeners. When it comes from a manual login, it also goes to the
 * one pending manual-login callback. showLoginUi stores that callback and its arguments before
 * asking the biz to show the UI; logout and teardown clear them. freeInstIf asserts that all
 * listeners were unregistered, then frees the biz singleton.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.IYkLogin;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.IYkLoginStatListener;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.IYkManualLoginCb;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.YkLoginParams;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.YkLoginStatChangeReason;

import java.util.LinkedList;

public class YkLogin implements IYkLogin {

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private String tag() {
        return LogEx.tag(this);
    }

    // singleton support
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private static YkLogin mInst;

    public static void createInst() {
        // Creating a second instance is a logic error; getInst only calls this when none exists.
        AssertEx.logic(null == mInst);
        mInst = new YkLogin();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closeObj runs, so haveInst reports false during
            // teardown and a repeated call does nothing.
            final YkLogin v = mInst;
            mInst = null;
            v.closeObj();
        }
    }

    public static YkLogin getInst() {
        if (null == mInst) {
            // Lazy creation: the first getInst call builds the instance, which also creates the
            // YkLoginBiz singleton.
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private LinkedList<IYkLoginStatListener> mStatListeners = new LinkedList<>();
    private IYkManualLoginCb mManualLoginCb;
    private Object[] mManualLoginArgs;

    // life cycle
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private YkLogin() {
        LogEx.i(tag(), "hit");
        YkLoginBiz.createInst(mBizStatListener);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        // All listeners must be unregistered before teardown; any leftover trips this assertion.
        AssertEx.checkEmptyArr(mStatListeners.toArray(), "stat listeners");
        resetManualLoginCbIf();
        YkLoginBiz.freeInstIf();
    }

    private IYkLoginStatListener mBizStatListener = new IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(final YkLoginStatChangeReason reason) {
            LogEx.i(tag(), "hit, reason: " + reason);

            // The loop walks a snapshot array, so a listener may register or unregister during its
            // callback without disturbing it.
            Object[] listeners = mStatListeners.toArray();
            for (Object item : listeners) {
                IYkLoginStatListener listener = (IYkLoginStatListener) item;
                listener.onYkLoginStatChanged(reason);
            }

            // Only a MANUAL_LOGIN change completes the pending callback; other reasons leave it
            // waiting.
            if (YkLoginStatChangeReason.MANUAL_LOGIN == reason && null != mManualLoginCb) {
                // The callback and its arguments are taken and cleared before the call, so a
                // callback that starts another showLoginUi keeps its new registration. Completion
                // here reports false.
                IYkManualLoginCb cb = mManualLoginCb;
                Object[] cbArgs = mManualLoginArgs;
                resetManualLoginCbIf();
                LogEx.i(tag(), "notify cb: " + cb);
                cb.onYkManualLoginComplete(false, cbArgs);
            }
        }
    };

    // IYkLogin
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void registerLoginListener(IYkLoginStatListener listener) {
        AssertEx.logic(null != listener);
        // Each listener may be registered once; a duplicate trips this assertion.
        AssertEx.logic("duplicated register", !mStatListeners.contains(listener));
        mStatListeners.add(listener);

        // A new listener gets an immediate INLINE_NOTIFY, so it can read the current state without
        // waiting for a change.
        listener.onYkLoginStatChanged(YkLoginStatChangeReason.INLINE_NOTIFY);
    }

    @Override
    public void unregisterLoginListenerIf(IYkLoginStatListener listener) {
        AssertEx.logic(null != listener);
        mStatListeners.remove(listener);
    }

    @Override
    public boolean isLogined() {
        return YkLoginBiz.getInst().isLogined();
    }

    @NonNull
    @Override
    public YkLoginParams getLoginParams() {
        return YkLoginBiz.getInst().getLoginParams();
    }

    @Override
    public void showLoginUi(Context context, @Nullable IYkManualLoginCb cb, Object... args) {
        LogEx.i(tag(), "hit");

        // When already logged in, the callback fires at once with true, the UI is not shown and
        // nothing is stored.
        if (isLogined()) {
            if (null != cb) {
                cb.onYkManualLoginComplete(true, args);
            }
            return;
        }

        // A later call overwrites an earlier pending callback, so only the most recent one is
        // notified; a null cb just clears it.
        mManualLoginCb = cb;
        mManualLoginArgs = args;

        YkLoginBiz.getInst().showLoginUi(context);
    }

    @Override
    public void logout() {
        LogEx.i(tag(), "hit");

        // Does nothing when not logged in; otherwise the pending manual-login callback is dropped
        // before the biz logs out.
        if (isLogined()) {
            resetManualLoginCbIf();
            YkLoginBiz.getInst().logout();
        }
    }

    // help
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void resetManualLoginCbIf() {
        // The arguments are cleared with the callback so the caller's objects are not held after
        // completion or logout.
        mManualLoginCb = null;
        mManualLoginArgs = null;
    }
}
