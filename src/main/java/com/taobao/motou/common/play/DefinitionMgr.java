/*
 * Keeps the viewer's video quality choice in two places: a last choice persisted under the
 * "definition" key in the forever shared preferences, and a separate value held only in memory. A
 * single instance exists from createInst until freeInst, and getInst returns null outside that
 * window.
 */
package com.taobao.motou.common.play;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class DefinitionMgr {
    private static DefinitionMgr mInst;
    private final static String DEFINITION = "definition";

    /**
     * Held in memory only and never persisted; it stays Integer.MAX_VALUE until setCacheDefinition
     * is called.
     */
    private int mCacheQuality = Integer.MAX_VALUE;

    public static void createInst() {
        synchronized (DefinitionMgr.class) {
            if (null == mInst) {
                mInst = new DefinitionMgr();
            }
        }
    }

    public static DefinitionMgr getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static void freeInst() {
        if (null != mInst) {
            DefinitionMgr bak = mInst;

            mInst = null;

            bak.closeObj();
        }
    }

    public void closeObj() {
    }

    public int getLastDefinition() {
        // Returns -1 when no quality has ever been stored.
        return SpMgr.getInst().foreverSp().getInt(DEFINITION, -1);
    }

    public void setLastDefinition(int quality) {
        // Reads the stored value first so that choosing the same quality again causes no write.
        int def = getLastDefinition();
        if (def != quality) {
            SpMgr.getInst().foreverSp().edit().putInt(DEFINITION, quality).commit();
        }

    }

    public void setCacheDefinition(int quality) {
        mCacheQuality = quality;
    }

    public int getCacheQuality() {
        return mCacheQuality;
    }
}
