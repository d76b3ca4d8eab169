/*
 * Remembers which source site the user last picked for playback and chooses a site from a list of
 * results. The selected id is cached in memory and persisted under "play_select_site_id".
 * getCurrentSite prefers site "14", then the remembered id, then site "19", then the first entry.
 * One instance exists from createInst until freeInst.
 */
package com.taobao.motou.utils;

import android.text.TextUtils;

import com.taobao.motou.search.result.SRSite;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.List;

public class SourceSiteMgr {
    private static SourceSiteMgr mInst;
    private final static String SOURCE_SITE_ID = "play_select_site_id";
    private String mSelectSourceId;

    public static void createInst() {
        synchronized (SourceSiteMgr.class) {
            if (null == mInst) {
                mInst = new SourceSiteMgr();
            }
        }
    }

    public static SourceSiteMgr getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static void freeInst() {
        if (null != mInst) {
            SourceSiteMgr bak = mInst;

            mInst = null;

            bak.closeObj();
        }
    }

    public void closeObj() {
    }

    public void setSelectSiteId(String index) {
        mSelectSourceId = index;
        // Updates the cache and commits to storage on every call, even when the id is unchanged.
        SpMgr.getInst().foreverSp().edit().putString(SOURCE_SITE_ID, index).commit();
    }

    public String getSelectSiteId() {
        // Storage is read only while the cached id is null or empty, and "14" is returned if
        // nothing was ever saved. An empty id passed to setSelectSiteId therefore causes a fresh
        // read on each call.
        if (TextUtils.isEmpty(mSelectSourceId)) {
            mSelectSourceId = SpMgr.getInst().foreverSp().getString(SOURCE_SITE_ID, "14");
        }
        return mSelectSourceId;
    }

    public SRSite getCurrentSite(List<SRSite> sites) {
        SRSite ykSite = null;
        SRSite defaultSite = null;
        SRSite iqiyiSite = null;
        // A null or empty list yields null.
        if (sites != null && !sites.isEmpty()) {
            String historyId = getSelectSiteId();
            // The whole list is scanned with no early exit, so when ids repeat, the last matching
            // entry fills each slot.
            for (SRSite s : sites) {
                if (TextUtils.equals(s.siteId, "14")) {
                    ykSite = s;
                }
                if (TextUtils.equals(s.siteId, historyId)) {
                    defaultSite = s;
                }
                if (TextUtils.equals(s.siteId, "19")) {
                    iqiyiSite = s;
                }
            }
            if (ykSite == null) {
                if (defaultSite != null) {
                    ykSite = defaultSite;
                } else if (iqiyiSite != null) {
                    ykSite = iqiyiSite;
                } else {
                    ykSite = sites.get(0);
                }
            }
        }
        return ykSite;
    }
}
