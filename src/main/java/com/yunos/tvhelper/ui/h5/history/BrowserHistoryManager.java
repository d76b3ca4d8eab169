/*
 * Keeps a browser history in a database. add drops a URL that equals the last one added, stamps a
 * new History with the current time, then on a ThreadPool task finds a favicon and inserts the
 * row. The favicon comes from a matching recommended H5 app's logo, or else from
 * FaviconDownloader. Reads and deletes run on the caller's thread, and deleting the remembered
 * last entry lets the same URL be recorded again.
 */
package com.yunos.tvhelper.ui.h5.history;

import android.text.TextUtils;

import com.taobao.motou.ThreadPool;
import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Result;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.h5.db.BrowserHistoryDBDao;
import com.yunos.tvhelper.ui.h5.util.FaviconDownloader;
import com.yunos.tvhelper.ui.h5.util.H5Util;

import java.util.List;

public class BrowserHistoryManager {

    private static final String TAG = "BrowserHistoryManager";
    private static BrowserHistoryManager sInstance = new BrowserHistoryManager();
    /**
     * Last entry passed to add, kept only to drop back-to-back repeats of one URL; cleared by
     * deleteSync when it is among the deleted items.
     */
    private History mLastHistory;

    public static BrowserHistoryManager getsInstance() {
        return sInstance;
    }

    private BrowserHistoryManager() {
    }

    public void add(final String url, String title) {

        // TextUtils.equals treats two nulls as equal, so loading the same page twice in a row
        // yields one row, and so do two null URLs.
        if (mLastHistory != null &&
                TextUtils.equals(mLastHistory.getUrl(), url)) {
            return;
        }

        final History history = new History();
        history.setTime(System.currentTimeMillis());
        history.setUrl(url);
        history.setTitle(title);

        // Set before the background insert, so a quick repeat call is dropped even while the first
        // insert is still pending.
        mLastHistory = history;

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String faviconUrl = null;

                RecommendH5Result recommendH5Result = RecommendPresenter.getInstance().getRecommendH5Result();

                //如果是h5应用，有logo地址，直接采用logo
                if (recommendH5Result != null
                        && recommendH5Result.model != null
                        && recommendH5Result.model.h5Apps != null) {
                    // There is no break, so when several apps match the URL the last one's logo is
                    // used.
                    for (FeatureItem item : recommendH5Result.model.h5Apps) {
                        if (H5Util.urlEqualsIgnoreHttps(item.url, url)) {
                            faviconUrl = item.logo;
                        }
                    }
                }

                //不是h5应用，或者没有logo
                if (TextUtils.isEmpty(faviconUrl)) {
                    try {
                        faviconUrl = FaviconDownloader.getIconUrlString(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                history.setFavicon(faviconUrl);

                BrowserHistoryDBDao.getInstance().insert(history);

                LogEx.i(TAG, "insert:" + history);
            }
        });
    }

    public List<History> getHistoryListSync() {
        // Blocking query on the calling thread, passing 500 to the DAO.
        return BrowserHistoryDBDao.getInstance().query(500);
    }

    /**
     * A null or empty list returns false without touching the database.
     */
    public boolean deleteSync(List<History> historyList) {

        if (historyList != null && !historyList.isEmpty()) {

            if (mLastHistory != null && historyList.contains(mLastHistory)) {
                mLastHistory = null;
            }

            return BrowserHistoryDBDao.getInstance().delete(historyList);
        } else {
            return false;
        }

    }

}
