/*
 * Reads boolean settings from the app's default shared preferences through a lazily created
 * singleton that holds no state of its own.
 */
package com.yunos.tvhelper.utils.pref;

import android.preference.PreferenceManager;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * The user's settings (switches) in the app's default preferences. A switch the user never
 * changed is on.
 */
public class PrefMgr {

    private static PrefMgr mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new PrefMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static PrefMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private PrefMgr() {
    }

    public boolean getBoolean(String key) {
        // The preferences are fetched again on each call, so values written elsewhere are seen at
        // once; a key that was never stored reads as true.
        return PreferenceManager.getDefaultSharedPreferences(LegoApp.ctx()).getBoolean(key, true);
    }
}
