/*
 * Keeps the chosen playback source site id as a lazily created process-wide singleton, cached in
 * memory and persisted in the forever shared preferences. getCurrentSite picks a site from a list:
 * site id 14 if present, else the stored selection, else site id 19, else the first entry.
 */
package com.taobao.motou.common;

import android.text.TextUtils;

import com.taobao.motou.common.mtop.model.SRSite;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.List;

/**
 * site源初始化管理
 */
public class SourceSiteMgr {

    private static final String SOURCE_SITE_ID = "play_select_site_id";

    private static SourceSiteMgr mInst;

    public static void createInst() {
        synchronized (SourceSiteMgr.class) {
            if (mInst == null) {
                mInst = new SourceSiteMgr();
            }
        }
    }

    /**
     * The null check is outside the lock and createInst checks again inside it, so concurrent
     * first calls still create just one instance.
     */
    public static SourceSiteMgr getInst() {
        if (mInst == null) {
            createInst();
        }
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    public static void freeInst() {
        if (null != mInst) {
            SourceSiteMgr inst = mInst;
            // The field is cleared before closeObj runs, so getInst during or after closing builds
            // a new instance rather than returning the closed one.
            mInst = null;
            inst.closeObj();
        }
    }

    public void closeObj() {
    }

    private String mSelectSourceId;

    public void setSelectSiteId(String siteId) {
        mSelectSourceId = siteId;
        // commit writes synchronously, so the value is on disk before this returns.
        SpMgr.getInst().foreverSp().edit().putString(SOURCE_SITE_ID, siteId).commit();
    }

    public String getSelectSiteId() {
        if (TextUtils.isEmpty(mSelectSourceId)) {
            // An empty cached id is reloaded from preferences on each call, defaulting to "14"
            // when nothing was ever saved.
            mSelectSourceId = SpMgr.getInst().foreverSp().getString(SOURCE_SITE_ID, "14");
        }
        return mSelectSourceId;
    }

    public SRSite getCurrentSite(List<SRSite> sites) {
        if (sites == null || sites.isEmpty()) {
            return null;
        }
        SRSite iqiyiSite = null;
        SRSite currentSite = null;
        SRSite kankanSite = null;
        String selectId = getSelectSiteId();
        for (SRSite site : sites) {
            if (TextUtils.equals(site.siteId, "14")) {
                iqiyiSite = site;
            }

            if (TextUtils.equals(site.siteId, selectId)) {
                currentSite = site;
            }

            if (TextUtils.equals(site.siteId, "19")) {
                kankanSite = site;
            }

        }
        // Site 14 wins even over the user's selection. With ids [5, 19] and selection 5 the result
        // is 5; with selection 7 it is 19; with ids [5, 6] and selection 7 it is 5.
        if (iqiyiSite != null) {
            return iqiyiSite;
        } else if (currentSite != null) {
            return currentSite;
        } else if (kankanSite != null) {
            return kankanSite;
        } else {
            return sites.get(0);
        }
    }
}
