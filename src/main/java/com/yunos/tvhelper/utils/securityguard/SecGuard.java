/*
 * Reads the app key and per-key extra data from the security guard's static data store, fetching
 * the store component anew for each lookup. The app key is read once and cached in the singleton.
 * Extra data is looked up on every call through a StaticDataStore view.
 */
package com.yunos.tvhelper.utils.securityguard;

import android.support.annotation.Nullable;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

/**
 * Access to the security guard: the app key (first key of its static data store) and the extra
 * data stored with it.
 */
public class SecGuard {

    private static SecGuard mInst;

    private String mAppKey;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new SecGuard();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    public static SecGuard getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private SecGuard() {
    }

    /**
     * "" when the store has no app key.
     */
    public synchronized String appKey() {
        // Synchronized lazy load: the first caller fills mAppKey and later callers get the cached
        // value. A failed read caches "" too, so the store is not asked again until a new instance
        // exists.
        if (null == mAppKey) {
            try {
                mAppKey = store().getAppKeyByIndex(0, "");
            } catch (SecException e) {
                LogEx.e(tag(), "no app key, code: " + e.getErrorCode());
                mAppKey = "";
            }
        }
        return mAppKey;
    }

    public StaticDataStore staticDataStore() {
        return new StaticDataStore();
    }

    /**
     * As an inner class, each view shares its outer instance's tag and store access;
     * staticDataStore returns a new view on every call.
     */
    public class StaticDataStore {
        /**
         * null when the store has no data for key.
         */
        @Nullable
        public String getExtraData(String key) {
            try {
                return store().getExtraData(key);
            } catch (SecException e) {
                LogEx.e(tag(), "no extra data for " + key + ", code: " + e.getErrorCode());
                return null;
            }
        }
    }

    private IStaticDataStoreComponent store() {
        return SecurityGuardManager.getInstance(LegoApp.ctx()).getStaticDataStoreComp();
    }
}
