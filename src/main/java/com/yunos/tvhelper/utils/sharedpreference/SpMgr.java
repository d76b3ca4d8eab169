package com.yunos.tvhelper.utils.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * The app's own preference stores: one kept for good, and one per app version (a new version
 * starts with an empty store, so "shown once" flags show again after an update).
 */
public class SpMgr {

    private static final String SP_FOREVER = "tvhelper_forever";
    private static final String SP_VERSION_PREFIX = "tvhelper_version_";

    private static SpMgr mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new SpMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static SpMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private SpMgr() {
    }

    public SharedPreferences foreverSp() {
        return LegoApp.ctx().getSharedPreferences(SP_FOREVER, Context.MODE_PRIVATE);
    }

    public SharedPreferences versionSp() {
        return LegoApp.ctx().getSharedPreferences(SP_VERSION_PREFIX + LegoApp.verCode(), Context.MODE_PRIVATE);
    }
}
