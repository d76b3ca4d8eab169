/*
 * Keeps play history in a local database through HistoryDBDao and reconciles it with history
 * downloaded from the cloud. Most public methods pass straight through to the DAO, and write
 * chooses update or insert by asking the DAO whether the item exists. merge reads all local rows
 * and walks each cloud History entry, splitting account entries from device entries, to build
 * insert and update lists; it carries realVid and extra over from matching local or pending rows.
 * It then hands everything to HistoryDBDao.merge, reads the rows again and deletes picture files
 * that no remaining row refers to. Across the reconciliation, identity is videoKey plus uid and
 * recency is the parsed publishTime.
 */
package com.taobao.motou.history;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.motou.history.db.HistoryDBDao;
import com.taobao.motou.history.model.History;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.history.model.HistoryResult;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class LocalHistoryManager {
    private final String TAG = "LocalHistoryManager";
    private HistoryDBDao mHisotryDao;
    private Map<String, List<HistoryItem>> mHisotryMap = new HashMap<>();

    public LocalHistoryManager(Context context) {
        mHisotryDao = new HistoryDBDao(context);
    }

    /**
     * Upsert of a single item; the batch overload below always inserts without an existence check.
     */
    public boolean write(HistoryItem item) {
        if (isExist(item)) {
            return mHisotryDao.update(item);
        }
        List<HistoryItem> insert = new ArrayList<>();
        insert.add(item);
        return mHisotryDao.insert(insert);
    }

    public boolean write(List<HistoryItem> inserts) {
        return mHisotryDao.insert(inserts);
    }

    public boolean delete(String videoKey) {
        return mHisotryDao.delete(videoKey);
    }

    public boolean delete(List<HistoryItem> list) {
        return mHisotryDao.delete(list);
    }

    public void delete(String parentId, String uid) {
        mHisotryDao.delete(parentId, uid);
    }

    public List<HistoryItem> query(String parentId, String uid, int limit) {
        return mHisotryDao.query(parentId, uid, limit);
    }

    public HistoryItem query(String parentId, String uid, String videoKey) {
        return mHisotryDao.query(parentId, uid, videoKey);
    }

    public HistoryItem queryByVid(String parentId, String uid, String vid) {
        return mHisotryDao.queryByVid(parentId, uid, vid);
    }

    public List<HistoryItem> query(List<String> videoKeys) {
        return mHisotryDao.query(videoKeys);
    }

    public List<HistoryItem> queryUnuploadHistory() {
        return mHisotryDao.queryAUnuploadHistory();
    }

    public boolean updateStatus(List<HistoryItem> list) {
        return mHisotryDao.updateStatus(list);
    }

    /*
        合并云端和本地历史
     */
    public void merge(HistoryResult result) {
        // A null or empty result returns early, leaving local rows and picture files untouched.
        if (!isValidateHistoryResult(result)) {
            return;
        }
        // 1、将服务器端的历史合并至本地历史列表
        List<HistoryItem> insert = new ArrayList<HistoryItem>();
        List<HistoryItem> update = new ArrayList<HistoryItem>();
        HistoryItem temp = null;
        // Local rows are grouped by uid only to test whether a device already has history;
        // matching itself scans the flat list lh.
        Map<String, List<HistoryItem>> lhMapFromDB = new HashMap<String, List<HistoryItem>>();
        List<HistoryItem> lh = mHisotryDao.queryAll();

        if(lh != null) {
            for(HistoryItem item : lh) {
                List<HistoryItem> list = null;
                if(lhMapFromDB.containsKey(item.uid)) {
                    list = lhMapFromDB.get(item.uid);
                    list.add(item);
                } else {
                    list = new ArrayList<HistoryItem>();
                    list.add(item);
                    lhMapFromDB.put(item.uid, list);
                }
            }
        }
        // Only the last entity id seen for each type is kept and passed to the DAO merge; if two
        // entries share a type, the later one wins.
        String ykUID = "";
        String deviceUID = "";
        List<HistoryItem> ykInserts = new ArrayList<HistoryItem>();
        for (History h : result.model) {
            if (h == null) {
                continue;
            }
            // Every account item is stored as uploaded, taking realVid and extra from a local row
            // with the same videoKey and uid, if there is one.
            if (HistoryUtils.ENTITY_TYPE_YK.equals(h.entityType)) {
                ykUID = h.entityId;
                if(!ListUtil.isEmpty(h.playLogList)) {
                    for(Iterator<HistoryItem> iterator = h.playLogList.iterator(); iterator.hasNext();) {
                        HistoryItem item = iterator.next();
                        item.status = HistoryUtils.STATUS_UPLOADED;
                        HistoryItem localItem = findSameVideo(lh, item);
                        if(localItem != null) {
                            item.realVid = localItem.realVid;
                            item.extra = localItem.extra;
                        }
                    }
                    ykInserts.addAll(h.playLogList);
                }
            } else {
                deviceUID = h.entityId;
                if(ListUtil.isEmpty(h.playLogList)) {
                    continue;
                }

                // A device with no local rows has all its cloud items inserted as they are;
                // otherwise each item is reconciled with its local match.
                if(lhMapFromDB.containsKey(h.entityId)) {
                    for (Iterator<HistoryItem> it = h.playLogList.iterator(); it.hasNext(); ) {
                        temp = it.next();
                        // Items without a videoKey cannot be matched and are dropped, appearing in
                        // neither list.
                        if (temp == null || TextUtils.isEmpty(temp.videoKey)) {
                            continue;
                        }

                        HistoryItem item = findSameVideo(lh, temp);
                        // A local row that has not been uploaded yet is replaced only if the cloud
                        // time is strictly later. When it is not later but the local row lacks an
                        // id that the cloud row has, a copy of the cloud row with the invalid
                        // publish time is used, so the id is adopted without the cloud time
                        // winning later comparisons.
                        if (item != null && !item.isUploaded()) {
                            // 以服务器返回的更新时间为准
                            if (cloudIsNewer(temp, item)) {
                                temp.status = HistoryUtils.STATUS_UPLOADED;
                                update.add(temp);
                            } else {
                                // 本地没有id而云端有时，用云端数据更新，发布时间置为无效
                                if(TextUtils.isEmpty(item.id) && !TextUtils.isEmpty(temp.id)) {
                                    HistoryItem historyItem = new HistoryItem(temp);
                                    historyItem.publishTime = HistoryUtils.INVALIDATE_PUSH_TIME;
                                    update.add(historyItem);
                                }
                            }
                        } else {
                            // 本地比云端新时沿用本地的名称、realVid和extra
                            if (item != null && cloudIsNewer(item, temp)) {
                                temp.name = item.name;
                                temp.realVid = item.realVid;
                                temp.extra = item.extra;
                            }
                            temp.status = HistoryUtils.STATUS_UPLOADED;
                            insert.add(temp);
                        }
                    }
                } else {
                    for(Iterator<HistoryItem> iterator = h.playLogList.iterator(); iterator.hasNext();) {
                        iterator.next().status = HistoryUtils.STATUS_UPLOADED;
                    }
                    insert.addAll(h.playLogList);
                }
            }
        }
        // Account items are compared against the device inserts before being appended, so they
        // never match one another.
        if(!ListUtil.isEmpty(ykInserts)) {
            handleYKHistories(ykInserts, insert);
            insert.addAll(ykInserts);
        }
        mHisotryDao.merge(ykUID, deviceUID, update, insert);
        // Rows are re-read after the DAO merge so that picture cleanup sees the final state, not
        // the pre-merge lists.
        List<HistoryItem> mergeFinalHistories = mHisotryDao.queryAll();
        deletePictures(mergeFinalHistories);
    }

    /**
     * 优酷历史与待插入历史重复且云端不比其新时，沿用待插入历史的realVid和extra
     */
    private void handleYKHistories(List<HistoryItem> ykInserts, List<HistoryItem> insert) {
        if(ListUtil.isEmpty(ykInserts)) {
            return;
        }
        String videoKey;
        JSONObject jsonObject;
        for(Iterator<HistoryItem> iterator = ykInserts.iterator(); iterator.hasNext();) {
            HistoryItem item = iterator.next();
            videoKey = item.videoKey;
            if(TextUtils.isEmpty(videoKey)) {
                continue;
            }
            for(Iterator<HistoryItem> insertIt = insert.iterator(); insertIt.hasNext();) {
                HistoryItem insertItem = insertIt.next();
                if(videoKey.equals(insertItem.videoKey)) {
                    if(!cloudIsNewer(item, insertItem)) {
                        jsonObject = null;
                        try {
                            jsonObject = new JSONObject(insertItem.extra);
                        } catch (Exception e) {
                        }
                        String real_vid = HistoryUtils.getExtraByKey("real_vid", jsonObject);
                        insertItem.realVid = real_vid;
                        item.realVid = insertItem.realVid;
                        item.extra = insertItem.extra;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps files whose absolute path equals the imgUrl of a row with a local picture and deletes
     * the rest. An empty or null row list deletes every file in the directory; a missing directory
     * deletes nothing.
     */
    private void deletePictures(List<HistoryItem> start) {
        File picDir = new File(HistoryUtils.getPictureBasePath());
        File[] files = null;
        if(picDir.exists() && picDir.isDirectory()) {
            files = picDir.listFiles();
        }
        if(!ListUtil.isEmpty(start)) {
            if(files != null) {
                for(File file : files) {
                    boolean contains = false;
                    for(Iterator<HistoryItem> iterator = start.iterator(); iterator.hasNext();) {
                        HistoryItem item = iterator.next();
                        if(item.isLocalPic() && item.imgUrl.equals(file.getAbsolutePath())) {
                            contains = true;
                            break;
                        }
                    }
                    if(!contains) {
                        file.delete();
                    }
                }
            }
        } else {
            if(files != null) {
                for(File file : files) {
                    file.delete();
                }
            }
        }
    }

    private boolean isValidateHistoryResult(HistoryResult result) {
        if (result != null && result.model != null && result.model.size() > 0) {
            return true;
        }
        return false;
    }

    private boolean isEmpty(List<?> list) {
        if(list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The list must be non-null; an item without a videoKey or uid is logged and never matched,
     * and the first row with an equal videoKey and uid is returned.
     */
    private HistoryItem findSameVideo(List<HistoryItem> list, HistoryItem item) {
        if (item == null || TextUtils.isEmpty(item.videoKey)
                || TextUtils.isEmpty(item.uid)) {
            LogEx.e(TAG, "item or videoKey is empty!" + "item=" + item);
            return null;
        }
        for (Iterator<HistoryItem> it = list.iterator(); it.hasNext(); ) {
            HistoryItem tmp = it.next();
            if (item.videoKey.equals(tmp.videoKey)
                    && item.uid.equals(tmp.uid)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * True only if the first item's time is strictly later, so equal times, null or unparsable
     * times all give false, the last case being logged. A new formatter is created per call
     * because SimpleDateFormat is not thread-safe. For example, "…12:00:01" against "…12:00:00"
     * gives true.
     */
    private boolean cloudIsNewer(HistoryItem cloudItem, HistoryItem localItem) {
        boolean result = false;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date cloudTime = format.parse(cloudItem.publishTime);
            Date localTime = format.parse(localItem.publishTime);

            if (cloudTime.getTime() > localTime.getTime()) {
                result = true;
            }
        } catch (Exception e) {
            LogEx.e(TAG, "error=" + e.getMessage());
        }
        return result;
    }

    private boolean isExist(HistoryItem item) {
        return mHisotryDao.isExist(item);
    }
}
