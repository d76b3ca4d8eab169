/*
 * Caches playback schemes for history items, keyed by the MD5 of playUrl, and fetches missing ones
 * asynchronously. getScheme returns only what is already cached: on a miss it starts a SchemeMTop
 * request and returns null, so a caller gets the scheme on a later call once the callback has
 * filled the cache. mSchemeRequstMap marks keys with a request in flight so repeated calls do not
 * issue duplicates, and both callbacks clear the mark.
 */
package com.taobao.motou.history;

import android.text.TextUtils;
import android.util.LruCache;

import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.Scheme;
import com.taobao.motou.history.model.SchemeResult;
import com.taobao.motou.history.mtop.SchemeMTop;
import com.taobao.motou.listener.OnSchemeRequestListener;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemeManager {
    private final String TAG = "SchemeManager";
    /**
     * LruCache counts one per entry by default, so at most five schemes are held and the least
     * recently used one is evicted first.
     */
    private final int MAX_CACHE = 5;
    private final String INVALIDATE_SITE_ID = "0";

    private SchemeMTop mSchemeMTop;
    private LruCache<String, Scheme> mSchemeMap;
    private Map<String, Boolean> mSchemeRequstMap;

    public SchemeManager() {
        mSchemeMTop = new SchemeMTop();
        mSchemeMap = new LruCache<String, Scheme>(MAX_CACHE);
        mSchemeRequstMap = new ConcurrentHashMap<String, Boolean>();
    }

    public Scheme getScheme(HistoryItem item) {
        Scheme model = null;
        if(item == null || TextUtils.isEmpty(item.playUrl)) {
            return model;
        }

        final String urlMd5 = HistoryUtils.md5(item.playUrl);
        model = mSchemeMap.get(urlMd5);
        // A request is started only when nothing is cached and none is already pending for this
        // key.
        if(model == null && mSchemeRequstMap.get(urlMd5) == null) {
            mSchemeRequstMap.put(urlMd5, true);
            mSchemeMTop.requestScheme(item, new OnSchemeRequestListener() {
                @Override
                public void onSchemeRequestSucc(SchemeResult result) {
                    mSchemeRequstMap.remove(urlMd5);

                    // A missing model or a site of "0" is logged and not cached, so the next
                    // getScheme call for this URL requests again.
                    if(result == null || result.model == null || INVALIDATE_SITE_ID.equals(result.model.site)) {
                        String errMsg = "result=" + result;
                        if(result != null) {
                            errMsg += ",scheme=" + result.model;
                        }

                        LogEx.e(TAG, errMsg);
                        return;
                    }
                    mSchemeMap.put(urlMd5, result.model);
                }

                @Override
                public void onSchemeRequestFail(Exception e) {
                    mSchemeRequstMap.remove(urlMd5);
                    LogEx.e(TAG, "fail to request scheme,error=" + e.getMessage());
                }
            });
        }
        return model;
    }
}
