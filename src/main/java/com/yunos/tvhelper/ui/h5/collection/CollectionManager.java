/*
 * Keeps an in-memory list of collected web pages, each with a url, title and favicon, guarded by
 * dataLock, and mirrors it to persistent shared preferences as a JSON array. The constructor reads
 * the edit flag at once and loads the list on SingleThread, so a caller that arrives before that
 * task runs sees an empty list. Each mutating method changes the list under the lock and then
 * calls saveToLocal, which writes a snapshot on SingleThread. Readers get copies of the list, but
 * the items in them are the same objects the manager holds.
 */
package com.yunos.tvhelper.ui.h5.collection;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.SingleThread;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.h5.util.H5Util;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionManager {
    private static final String TAG = "CollectionManager";

    private static final String SP_KEY_DATA = "local_h5_collection_data";
    private static final String SP_KEY_EDIT = "local_h5_collection_edit";

    /**
     * Created eagerly, so the constructor and its preference read run when the class is first
     * loaded.
     */
    private static final CollectionManager sInstance = new CollectionManager();

    /**
     * Newest entries sit at the front, because collect inserts at index 0; every access holds
     * dataLock.
     */
    private List<CollectionItem> mCollectionList = new ArrayList<>();
    private final Object dataLock = new Object();
    /**
     * Stored as "1" or "0" under SP_KEY_EDIT. No shown method sets it back to false. It chooses
     * which merge branch getComposedCollectionList takes.
     */
    private boolean hasEdit;

    public static CollectionManager getInstance() {
        return sInstance;
    }

    private CollectionManager() {
        // Read synchronously, not with the list, so hasEdit is already valid before the
        // asynchronous load finishes.
        hasEdit = "1".equals(SpMgr.getInst().foreverSp().getString(SP_KEY_EDIT, "0"));
        SingleThread.run(new Runnable() {
            @Override
            public void run() {
                readFromLocal();
            }
        });
    }

    /**
     * Runs on SingleThread. A null or empty string, or a parse error (which is logged), leaves the
     * list empty.
     */
    private void readFromLocal() {
        String data = SpMgr.getInst().foreverSp().getString(SP_KEY_DATA, null);
        List<CollectionItem> collectionList = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                collectionList = JSONObject.parseArray(data, CollectionItem.class);
            } catch (Exception ex) {
                LogEx.w(TAG, ex);
            }
        }
        // Parsing happens outside the lock to keep the lock short. Clearing before addAll replaces
        // the contents rather than appending to them.
        synchronized (dataLock) {
            mCollectionList.clear();
            if (collectionList != null && !collectionList.isEmpty()) {
                mCollectionList.addAll(collectionList);
            }
        }
    }

    public boolean isCollected(String url) {
        return getCollectItem(url) != null;
    }

    /**
     * Removes every entry whose url matches by H5Util.urlEquals, so duplicates all go, and returns
     * how many were removed. It saves only when the count is above zero.
     */
    public int delete(String url) {
        int ret = 0;
        synchronized (dataLock) {
            Iterator<CollectionItem> iterator = mCollectionList.iterator();
            while (iterator.hasNext()) {
                CollectionItem item = iterator.next();
                boolean inner = H5Util.urlEquals(item.getUrl(), url);
                if (inner) {
                    ret++;
                    iterator.remove();
                }

            }
        }
        if (ret > 0) {
            saveToLocal();
        }
        return ret;
    }

    /**
     * Matches with list.contains, which is String.equals on the stored url, not urlEquals. Returns
     * the removal count and saves only when something was removed.
     */
    public int delete(List<String> list) {
        int ret = 0;
        synchronized (dataLock) {
            Iterator<CollectionItem> iterator = mCollectionList.iterator();
            while (iterator.hasNext()) {
                CollectionItem item = iterator.next();
                boolean inner = list.contains(item.getUrl());
                if (inner) {
                    ret++;
                    iterator.remove();
                }

            }
        }
        if (ret > 0) {
            saveToLocal();
        }
        return ret;
    }

    /**
     * The copy is taken under the lock, so callers can iterate it or change it without affecting
     * the stored list.
     */
    public List<CollectionItem> getCollectionList() {
        List<CollectionItem> tmpList = new ArrayList<>();
        synchronized (dataLock) {
            tmpList.addAll(mCollectionList);
        }
        return tmpList;
    }

    /**
     * With no deleteItems it returns the stored list unchanged. With hasEdit, stored items found
     * in deleteItems become non-deletable, the rest become deletable, and unmatched deleteItems
     * are appended. Without hasEdit, stored items whose url exactly equals a deleteItem url are
     * dropped, their title goes onto that deleteItem, and all deleteItems are appended. Example
     * without edit: stored [A,B], deleteItems [B',C] with B' sharing B's url gives [A,B',C]; the
     * size goes from 2 to 3, so it is persisted.
     */
    public List<CollectionItem> getComposedCollectionList(List<CollectionItem> deleteItems) {
        LogEx.i(TAG, "getComposedCollectionList hasEdit:" + hasEdit);
        List<CollectionItem> defaultList = getCollectionList();
        if (deleteItems == null || deleteItems.isEmpty()) {
            return defaultList;
        }

        List<CollectionItem> deleteList = new ArrayList<>();
        deleteList.addAll(deleteItems);

        List<CollectionItem> mergeList = new ArrayList<>();
        mergeList.addAll(defaultList);

        if (hasEdit) {
            for (CollectionItem item : mergeList) {
                // Relies on CollectionItem equality. Each match is removed from deleteList, so
                // only the unmatched leftovers get appended.
                if (deleteList.contains(item)) {
                    deleteList.remove(item);
                    item.setDeletable(false);
                } else {
                    item.setDeletable(true);
                }
            }
            if (!deleteList.isEmpty()) {
                mergeList.addAll(deleteList);
            }
        } else {
            Iterator<CollectionItem> iterator = mergeList.iterator();
            while (iterator.hasNext()) {
                CollectionItem item = iterator.next();

                for (CollectionItem collectionItem : deleteList) {
                    if (TextUtils.equals(collectionItem.getUrl(), item.getUrl())) {
                        iterator.remove();
                        collectionItem.setTitle(item.getTitle());
                    }
                }
            }
            if (!deleteList.isEmpty()) {
                mergeList.addAll(deleteList);
            }
        }
        // Persists only when the size changed. Flag changes on an equal-sized list are not saved,
        // although they were made on the shared item objects.
        if (defaultList.size() != mergeList.size()) {
            updateList(mergeList);
        }
        return mergeList;
    }

    /**
     * Searches a snapshot after releasing the lock and returns the first entry that matches by
     * urlEquals, or null.
     */
    public CollectionItem getCollectItem(String url) {
        List<CollectionItem> tmpList = new ArrayList<>();
        synchronized (dataLock) {
            tmpList.addAll(mCollectionList);
        }
        for (CollectionItem item : tmpList) {
            if (H5Util.urlEquals(item.getUrl(), url)) {
                return item;
            }
        }
        return null;
    }

    /**
     * An existing entry is replaced by a new item at the front, so collecting again moves the page
     * to the top with the new title and favicon.
     */
    public void collect(String url, String title, String faviconUrl) {
        CollectionItem item = getCollectItem(url);
        if (item != null) {
            synchronized (dataLock) {
                mCollectionList.remove(item);
                mCollectionList.add(0, new CollectionItem(url, title, faviconUrl));
            }
            LogEx.i(TAG, "collect exit : " + title);
        } else {
            synchronized (dataLock) {
                CollectionItem item2 = new CollectionItem(url, title, faviconUrl);
                mCollectionList.add(0, item2);
            }
            LogEx.i(TAG, "collect add new : " + title);
        }
        saveToLocal();
    }

    /**
     * Returns true only when the entry exists and its favicon differs. It changes the held item
     * directly and then saves.
     */
    public boolean updateCollectFavicon(String url, String faviconUrl) {
        CollectionItem item = getCollectItem(url);
        if (item == null) {
            return false;
        }
        if (TextUtils.equals(faviconUrl, item.getFaviconUrl())) {
            return false;
        }
        item.setFaviconUrl(faviconUrl);
        saveToLocal();
        return true;
    }

    /**
     * Returns false when there is no entry or when both the title and the favicon are already
     * equal; otherwise it updates both and saves.
     */
    public boolean updateCollect(String url, String title, String faviconUrl) {
        CollectionItem item = getCollectItem(url);
        if (item == null) {
            return false;
        }
        if (TextUtils.equals(title, item.getTitle()) && TextUtils.equals(faviconUrl, item.getFaviconUrl())) {
            return false;
        }
        item.setTitle(title);
        item.setFaviconUrl(faviconUrl);
        saveToLocal();
        return true;
    }

    /**
     * A one-way switch. commit writes the flag synchronously, and only on the first call.
     */
    public void setHasEdit() {
        if (!hasEdit) {
            hasEdit = true;
            SpMgr.getInst().foreverSp().edit().putString(SP_KEY_EDIT, "1").commit();
        }
    }

    /**
     * The given list's elements are copied into the stored list, so later changes to the argument
     * list do not reach it.
     */
    public void updateList(List<CollectionItem> list) {
        synchronized (dataLock) {
            mCollectionList.clear();
            mCollectionList.addAll(list);
        }
        saveToLocal();
    }

    /**
     * The snapshot is taken when the task runs, not when it is scheduled, so a queued save writes
     * the latest state. Write failures are only logged.
     */
    private void saveToLocal() {
        SingleThread.run(new Runnable() {
            @Override
            public void run() {
                try {
                    List<CollectionItem> tmpList = new ArrayList<>();
                    synchronized (dataLock) {
                        tmpList.addAll(mCollectionList);
                    }
                    String data = JSON.toJSONString(tmpList);
                    SpMgr.getInst().foreverSp()
                            .edit()
                            .putString(SP_KEY_DATA, data)
                            .commit();
                } catch (Exception ex) {
                    Log.e(TAG, "saveLocal", ex);
                }
            }
        });
    }
}
