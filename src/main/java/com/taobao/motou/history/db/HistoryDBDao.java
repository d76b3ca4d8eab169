/*
 * Stores and reads a per-account watch history in a local SQLite table, using one writable
 * database opened at construction. The batch update, status, insert and merge methods wrap their
 * work in a transaction and commit only when every step reports success. The NoTranscation helpers
 * run inside a caller's transaction. Every insert path goes through insertNoTranscation, which
 * then trims each account it touched to the rows of its 50 newest video keys and deletes the local
 * image files of the trimmed rows, as delete(HistoryItem) also does before removing rows. Reads
 * funnel through queryInternal, which either groups by video_key with raw SQL templates or runs a
 * plain query, and maps each row with convertToHistoryItem.
 */
package com.taobao.motou.history.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.taobao.motou.history.HistoryUtils;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HistoryDBDao {
    private final String TAG = "HistoryDBDao";
    private HistoryDBHelper mHelper;
    /**
     * Opened writable once in the constructor and shared by every method; no method in this class
     * closes it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Passed as a count to mean no caller limit: getLimitString turns it into a null limit, and on
     * the grouped path queryInternal then falls back to 50 rows.
     */
    public static final int NO_LIMIT = -1;

    /**
     * getWritableDatabase creates or upgrades the file through HistoryDBHelper, so construction
     * does disk work and fails if the database cannot be opened.
     */
    public HistoryDBDao(Context context) {
        mHelper = new HistoryDBHelper(context);
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Gives an empty string only when the cursor has no such column; a SQL NULL in an existing
     * column comes back as null.
     */
    private String getString(Cursor cursor, String key) {
        return getString(cursor, key, "");
    }

    private String getString(Cursor cursor, String key, String defaultValue) {
        int colIndex = cursor.getColumnIndex(key);
        if (colIndex >= 0) {
            return cursor.getString(colIndex);
        }
        return defaultValue;
    }

    private int getInt(Cursor cursor, String key, int defaultValue) {
        int colIndex = cursor.getColumnIndex(key);
        if (colIndex >= 0) {
            return cursor.getInt(colIndex);
        }
        return defaultValue;
    }

    /**
     * Long.MIN_VALUE marks a missing column, and convertToHistoryItem passes it to
     * DateUtil.longToDate unchanged.
     */
    private long getLong(Cursor cursor, String key) {
        int colIndex = cursor.getColumnIndex(key);
        if (colIndex >= 0) {
            return cursor.getLong(colIndex);
        }
        return Long.MIN_VALUE;
    }

    /**
     * Rewrites the columns chosen by getUpdateValue on the row keyed by (account, video_key). An
     * invalid item returns true without touching the table. A valid item that matches no row (for
     * example, one never inserted) returns false, and the batch callers use that false to roll
     * back.
     */
    public boolean update(HistoryItem item) {
        if (!isValidHistroy(item)) {
            LogEx.w(TAG, "invalidate history:" + item);
            return true;
        }
        ContentValues contentValues = getUpdateValue(item);
        boolean success = true;
        String where = "";
        String[] whereArgs = null;
        // isValidHistroy already requires a non-empty videoKey, so at this point this branch is
        // always taken and the where clause is always built.
        if (!TextUtils.isEmpty(item.videoKey)) {
            where += HistoryTable.ACCOUNT + "=? and " + HistoryTable.VIDEO_KEY + "=?";
            whereArgs = new String[] {
                    item.uid,
                    item.videoKey
            };
        }
        if (!TextUtils.isEmpty(where)) {
            // The row count, not an exception, decides the result: zero updated rows counts as
            // failure.
            success &= mDatabase.update(HistoryTable.TABLE_NAME, contentValues, where, whereArgs) > 0;
        }

        return success;
    }

    /**
     * Writes only the status column of the (account, video_key) row. An invalid item returns true
     * untouched; an unmatched row returns false.
     */
    public boolean updateStatus(HistoryItem item) {
        if (!isValidHistroy(item)) {
            LogEx.w(TAG, "invalidate history:" + item);
            return true;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(HistoryTable.STATUS, item.status);
        boolean success = true;
        String where = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(item.videoKey)) {
            where += HistoryTable.ACCOUNT + "=? and " + HistoryTable.VIDEO_KEY + "=?";
            whereArgs = new String[] {
                    item.uid,
                    item.videoKey
            };
        }
        if (!TextUtils.isEmpty(where)) {
            success &= mDatabase.update(HistoryTable.TABLE_NAME, contentValues, where, whereArgs) > 0;
        }

        return success;
    }

    /**
     * Runs update(HistoryItem) for each item in one transaction. The loop keeps going after a
     * false result, but that false leaves the transaction unmarked, so endTransaction rolls back
     * every update in the batch. A null list returns true without opening a transaction.
     */
    public boolean update(List<HistoryItem> items) {
        boolean success = true;
        if (items != null) {
            try {
                mDatabase.beginTransaction();
                for (HistoryItem item : items) {
                    success &= update(item);
                }
                if (success) {
                    mDatabase.setTransactionSuccessful();
                }
            } finally {
                mDatabase.endTransaction();
            }
        }
        return success;
    }

    /**
     * Replaces local rows with a synced set inside one transaction. It deletes all rows of uid and
     * the status-1 rows of uploadUid, then applies updateItems, then inserts insertItems. Each
     * step runs only if the earlier ones succeeded, and the commit happens only when all did, so a
     * failed update or insert also undoes the deletions. When uid is empty and both lists are
     * empty, nothing runs (even if uploadUid is set) and true is returned.
     */
    public boolean merge(String uid, String uploadUid, List<HistoryItem> updateItems,
            List<HistoryItem> insertItems) {
        boolean success = true;
        if (!TextUtils.isEmpty(uid) || !ListUtil.isEmpty(updateItems)
                || !ListUtil.isEmpty(insertItems)) {
            try {
                mDatabase.beginTransaction();
                // 先删除指定用户所有
                success = deleteUidAndUpload(uid, uploadUid);
                if (success) {
                    success = updateNoTranscation(updateItems);
                }
                // 插入新的
                if (success) {
                    success = insertNoTranscation(insertItems);
                }

                if (success) {
                    mDatabase.setTransactionSuccessful();
                }
            } finally {
                mDatabase.endTransaction();
            }
        }
        // 所有操作要么成功，要么失败
        return success;
    }

    /**
     * Expects the caller's open transaction. A null or empty list counts as success.
     */
    private boolean updateNoTranscation(List<HistoryItem> items) {
        boolean success = true;
        if (!ListUtil.isEmpty(items)) {
            for (HistoryItem item : items) {
                success &= update(item);
            }
        }

        return success;
    }

    /**
     * Inserts each item, then trims every distinct non-empty uid seen to the rows whose video_key
     * is among that account's 50 newest keys. Insert failures are collected but stop neither the
     * loop nor the trim. Example: an account holding 52 distinct video keys after the inserts
     * loses the rows and local images of the 2 keys outside the newest 50.
     */
    private boolean insertNoTranscation(List<HistoryItem> items) {
        if (ListUtil.isEmpty(items)) {
            return true;
        }
        boolean success = true;
        // A list with a contains check, so each account is trimmed once even when many items share
        // it.
        List<String> accountUids = new ArrayList<String>();
        for (HistoryItem item : items) {
            if (!TextUtils.isEmpty(item.uid) && !accountUids.contains(item.uid)) {
                accountUids.add(item.uid);
            }
            success &= insert(item);
        }
        if (!ListUtil.isEmpty(accountUids)) {
            try {
                for (String uid : accountUids) {
                    // 多余的需要将图片删除掉
                    String sql = String.format(HistoryTable.SQL_QUERY_OVER_COUNT, HistoryTable.ACCOUNT+"=?",HistoryTable.ACCOUNT+"=?");
                    // Image paths must be read before the rows are deleted, because afterwards the
                    // query finds nothing. deletePiacture also closes this cursor.
                    deletePiacture(mDatabase.rawQuery(sql,new String[]{uid,uid}));//删除图片
                    sql = String.format(HistoryTable.SQL_DELETE_OVER_COUNT, HistoryTable.ACCOUNT+"=?",HistoryTable.ACCOUNT+"=?");
                    mDatabase.execSQL(sql,new String[]{uid,uid});//删除数据库数据
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * One transaction for all status writes. A null or empty list returns true, and any item whose
     * row is missing rolls back the whole batch.
     */
    public boolean updateStatus(List<HistoryItem> items) {
        boolean success = true;
        // 更新状态
        if (!ListUtil.isEmpty(items)) {
            try {
                mDatabase.beginTransaction();
                for (HistoryItem item : items) {
                    success &= updateStatus(item);
                }
                if (success) {
                    mDatabase.setTransactionSuccessful();
                }
            } finally {
                mDatabase.endTransaction();
            }
        }
        return success;
    }

    /**
     * SQLiteDatabase.insert returns -1 on error instead of throwing. So a second item with the
     * same (video_key, account) primary key yields false here. Invalid items are skipped and count
     * as success.
     */
    private boolean insert(HistoryItem item) {
        if (!isValidHistroy(item)) {
            LogEx.w(TAG, "invalidate history:" + item);
            return true;
        }
        ContentValues contentValues = getValues(item);
        boolean success = true;
        success &= mDatabase.insert(HistoryTable.TABLE_NAME, null, contentValues) >= 0;
        return success;
    }

    /**
     * Commits only when every insert and the trim that follows succeeded, so one duplicate key in
     * the list rolls back all items. A null list returns true without a transaction; an empty list
     * commits an empty one.
     */
    public boolean insert(List<HistoryItem> items) {
        boolean success = true;
        if (items != null) {
            try {
                mDatabase.beginTransaction();
                success = insertNoTranscation(items);
                if (success) {
                    mDatabase.setTransactionSuccessful();
                }
            } finally {
                mDatabase.endTransaction();
            }
        }
        return success;
    }

    /**
     * Removes every row of one account without touching image files. An empty uid returns true and
     * deletes nothing, so no delete without a where clause is issued. A SQL error is swallowed and
     * reported as false.
     */
    public boolean delete(String uid) {
        boolean success = false;
        if (!TextUtils.isEmpty(uid)) {
            try {
                mDatabase.delete(HistoryTable.TABLE_NAME, HistoryTable.ACCOUNT + "=?", new String[] {
                        uid
                });
                success = true;
            } catch (Exception e) {
            }

        } else {
            success = true;
        }
        return success;
    }

    /**
     * Clears every row of delUid and the status-1 rows of uploadUid, leaving uploadUid's other
     * rows in place. Either uid may be empty, which skips its step. It returns false only when a
     * delete throws: row counts are not checked, so deleting nothing counts as success.
     */
    private boolean deleteUidAndUpload(String delUid, String uploadUid) {
        boolean success = false;
        String whereStr = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(delUid)) {
            whereStr += HistoryTable.ACCOUNT + "=?";
            whereArgs = new String[] {
                    delUid
            };
        }
        mDatabase.beginTransaction();
        try {
            // With an empty delUid no account is replaced here (an empty where clause would make
            // SQLiteDatabase.delete remove every row in the table).
            if (!TextUtils.isEmpty(delUid)) {
                mDatabase.delete(HistoryTable.TABLE_NAME, whereStr, whereArgs);
            }

            if (!TextUtils.isEmpty(uploadUid)) {
                String[] uploadArgs = null;
                whereStr = "";
                // 先删除account已经上传的
                whereStr += HistoryTable.ACCOUNT + "=? and " + HistoryTable.STATUS + "=1";
                uploadArgs = new String[] {
                        uploadUid
                };
                mDatabase.delete(HistoryTable.TABLE_NAME, whereStr, uploadArgs);
            }
            mDatabase.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            success = false;
        } finally {
            mDatabase.endTransaction();
        }
        return success;
    }

    /**
     * Items without uid or videoKey are skipped. An item that matches no row, e.g. one already
     * removed through an earlier item with the same video key, does not fail the batch. Returns
     * true in every case.
     */
    public boolean delete(List<HistoryItem> items) {
        if (!ListUtil.isEmpty(items)) {
            try {
                mDatabase.beginTransaction();
                for (HistoryItem item : items) {
                    // The log line comes before the check, so skipped items are logged too.
                    LogEx.w(TAG, "delete item=" + item);
                    if (item != null && !TextUtils.isEmpty(item.uid) && !TextUtils.isEmpty(item.videoKey)) {
                        // delete(HistoryItem) matches on video_key only and removes the matched
                        // rows' image files first; its return value is ignored here.
                        delete(item);
                    }
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } else {
            LogEx.w(TAG, "item is empty!");
        }
        return true;
    }

    /**
     * Deletes the rows with this video_key under any account, after deletePiacture removes their
     * local images. A null item or an empty videoKey returns true; a key with no rows returns
     * false.
     */
    public boolean delete(HistoryItem item) {
        boolean success = true;
        if (item != null) {
            String where = "";
            String[] whereArgs = null;
            if (!TextUtils.isEmpty(item.videoKey)) {
                where = HistoryTable.VIDEO_KEY + "=?";
                whereArgs = new String[] {
                        item.videoKey
                };
            }

            if (!TextUtils.isEmpty(where)) {
                // All columns are queried before the delete so that deletePiacture can read
                // image_url from rows that still exist.
                Cursor cursor = mDatabase.query(HistoryTable.TABLE_NAME, null, where, whereArgs, null, null, null);
                deletePiacture(cursor);
                if (!TextUtils.isEmpty(where)) {
                    success &= mDatabase.delete(HistoryTable.TABLE_NAME, where, whereArgs) > 0;
                }
            }
        }
        return success;
    }

    /**
     * Removes the single (account, video_key) row and does no image cleanup. An empty account
     * skips the delete.
     */
    public void delete(String account, String videoKey) {
        if(!TextUtils.isEmpty(account)) {
            mDatabase.delete(HistoryTable.TABLE_NAME, HistoryTable.ACCOUNT
                    + "=? and " + HistoryTable.VIDEO_KEY + "=?", new String[] {
                    account, videoKey
            });
        }
    }

    /**
     * Looks up the primary-key pair (account, video_key), so at most one row matches, and
     * moveToFirst is true exactly when it exists. The item must be non-null.
     */
    public boolean isExist(HistoryItem item) {
        Cursor cursor = mDatabase.query(HistoryTable.TABLE_NAME, null, HistoryTable.ACCOUNT
                + "=? and " + HistoryTable.VIDEO_KEY + "=?", new String[] {
                item.uid, item.videoKey
        }, null, null, null, null);
        boolean exist = cursor.moveToFirst();
        cursor.close();
        return exist;
    }

    /**
     * Same primary-key lookup as isExist, mapped through convertToHistoryItem; returns null when
     * no row matches.
     */
    public HistoryItem getHistoryItem(HistoryItem item) {
        Cursor cursor = mDatabase.query(HistoryTable.TABLE_NAME, null, HistoryTable.ACCOUNT
                + "=? and " + HistoryTable.VIDEO_KEY + "=?", new String[] {
                item.uid, item.videoKey
        }, null, null, null, null);
        HistoryItem result = null;
        if (cursor.moveToFirst()) {
            result = convertToHistoryItem(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * 查询历史记录
     * 
     * @param count
     *            限制最大条数
     * @return 历史记录
     */
    public List<HistoryItem> query(int count) {
        // Passing VIDEO_KEY as the distinct column sends queryInternal to the grouped SQL over all
        // accounts. For example, count 10 gives limit "0,10", and NO_LIMIT falls back to 50.
        return queryInternal(null, null, HistoryTable.VIDEO_KEY, getLimitString(count));
    }

    /**
     * 查询历史记录
     * 
     * @return 历史记录
     */
    public List<HistoryItem> queryAll() {
        // With no distinct column this is a plain query of every row, newest time_stamp first,
        // with no limit and no grouping. A video key can therefore appear once for each account
        // that holds it.
        return queryInternal(null, null, null, null);
    }

    /**
     * 查询历史记录
     * 
     * @param count
     *            限制最大条数
     * @return 历史记录
     */
    public List<HistoryItem> query(String delUid, String uploadUid, int count) {
        String where = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(delUid)) {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + "=? or "
                        + HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        delUid, uploadUid
                };
            } else {
                where = HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        delUid
                };
            }
        } else {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        uploadUid
                };
            }
        }
        return queryInternal(where, whereArgs, HistoryTable.VIDEO_KEY, getLimitString(count));
    }

    /**
     * 查询历史记录
     * 
     * @return 历史记录
     */
    public HistoryItem query(String delUid, String uploadUid, String videoKey) {
        String where = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(delUid)) {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + "=? or "
                        + HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        delUid, uploadUid
                };
            } else {
                where = HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        delUid
                };
            }
        } else {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        uploadUid
                };
            }
        }
        HistoryItem item = null;
        if (!TextUtils.isEmpty(where) && whereArgs != null) {
            where = "(" + where + ") and " + HistoryTable.VIDEO_KEY + "=?";
            String[] newWhereArgs = new String[whereArgs.length + 1];
            for (int i = 0; i < whereArgs.length; i++) {
                newWhereArgs[i] = whereArgs[i];
            }
            newWhereArgs[whereArgs.length] = videoKey;
            // Limit "0,1" keeps only the first row of the grouped, newest-first result.
            List<HistoryItem> items = queryInternal(where, newWhereArgs, HistoryTable.VIDEO_KEY,
                    "0,1");
            if (!ListUtil.isEmpty(items)) {
                item = items.get(0);
            }
        }
        return item;
    }

    /**
     * Finds the newest row with the given vid among the chosen accounts, or among all accounts
     * when both uids are empty. Returns null when the uids and videoId are all empty, or when
     * nothing matches.
     */
    public HistoryItem queryByVid(String delUid, String uploadUid, String videoId) {
        String where = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(delUid)) {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + " in (?,?)";
                whereArgs = new String[] {
                        delUid, uploadUid
                };
            } else {
                where = HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        delUid
                };
            }
        } else {
            if (!TextUtils.isEmpty(uploadUid)) {
                where += HistoryTable.ACCOUNT + "=?";
                whereArgs = new String[] {
                        uploadUid
                };
            }
        }
        if (!TextUtils.isEmpty(where)) {
            where += " and " + HistoryTable.VID + "=?";
            String[] newWhereArgs = new String[whereArgs.length + 1];
            for (int i = 0; i < whereArgs.length; i++) {
                newWhereArgs[i] = whereArgs[i];
            }
            newWhereArgs[whereArgs.length] = videoId;
            whereArgs = newWhereArgs;
        } else {
            if (!TextUtils.isEmpty(videoId)) {
                where = HistoryTable.VID + "=?";
                whereArgs = new String[]{videoId};
            }
        }
        HistoryItem item = null;
        if (!TextUtils.isEmpty(where)) {
            // There is no distinct column, so this is a plain query ordered by time_stamp
            // descending, and "0,1" returns the newest match.
            List<HistoryItem> items = queryInternal(where, whereArgs, null, "0,1");
            if (!ListUtil.isEmpty(items)) {
                item = items.get(0);
            }
        }
        return item;
    }

    /**
     * Builds an offset,count limit: 20 gives "0,20" and NO_LIMIT gives null. Any other value
     * passes through, so 0 gives "0,0" and returns no rows.
     */
    private String getLimitString(int count) {
        return count != NO_LIMIT ? "0," + count : null;
    }

    /**
     * Fetches rows for any of the given video keys across all accounts, newest first, without
     * grouping or a limit. A null or empty list returns an empty list without querying. Example: 3
     * keys produce "video_key=? or video_key=? or video_key=?", bound to the keys in list order.
     */
    public List<HistoryItem> query(List<String> videoKeys) {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        List<String> args = new ArrayList<String>();
        String where = "";
        if (!ListUtil.isEmpty(videoKeys)) {
            int size = videoKeys.size();
            for (int i = 0; i < size; i++) {
                if (i != size - 1) {
                    where += HistoryTable.VIDEO_KEY + "=? or ";
                } else {
                    where += HistoryTable.VIDEO_KEY + "=?";
                }
            }
            args.addAll(videoKeys);
        }
        if (!ListUtil.isEmpty(args)) {
            String[] values = args.toArray(new String[args.size()]);
            items = queryInternal(where, values, null, null);
        }
        return items;
    }

    /**
     * 查询历史记录
     * 
     * @return 历史记录
     */
    public List<HistoryItem> queryAUnuploadHistory() {
        // Selects rows whose account_type is "0" and whose status is 0, newest first and without
        // grouping.
        return queryInternal(HistoryTable.ACCOUNT_TYPE + "=? and " + HistoryTable.STATUS + "=0",
                new String[] {
                    "0"
                }, null, null);
    }

    /**
     * Any non-empty distinctColumn selects the raw templates, which always group by video_key, and
     * an empty limit becomes "50". Otherwise a plain query runs ordered by time_stamp descending.
     * The limit text is pasted into the SQL, so "0,10" gives "limit 0,10". On an error the stack
     * trace is printed and the items read so far are returned.
     */
    private List<HistoryItem> queryInternal(String where, String[] whereArgs,
            String distinctColumn, String limit) {
        Cursor cursor = null;
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        try {
            if (!TextUtils.isEmpty(distinctColumn)) {
                if (TextUtils.isEmpty(limit)) {
                    limit = "50";
                }
                // The where text is formatted into the SQL, and its ? placeholders are bound from
                // whereArgs by rawQuery.
                if (!TextUtils.isEmpty(where)) {
                    String sql = String.format(HistoryTable.SQL_QUERY_NEWEST_WITH_WHERE, where,
                            limit);
                    cursor = mDatabase.rawQuery(sql, whereArgs);
                } else {
                    String sql = String.format(HistoryTable.SQL_QUERY_NEWEST_NO_WHERE, limit);
                    cursor = mDatabase.rawQuery(sql, null);
                }
            } else {
                cursor = mDatabase.query(HistoryTable.TABLE_NAME, null, where, whereArgs,
                        distinctColumn, null, HistoryTable.TIME_STAMP + " desc", limit);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        HistoryItem item = convertToHistoryItem(cursor);
                        // h5需要检查一下是否支持h5cast
                        if (!item.isH5() || 
                            SupportApiBu.api().orange().h5cast().isSupportH5Cast()) {
                            // The H5 filter runs after the SQL limit, so the list can be shorter
                            // than the limit when H5 items are dropped.
                            items.add(item);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Maps the current cursor row onto a new HistoryItem. Absent columns get defaults: empty
     * strings, point 0, seconds -1 and pageType "0". point and seconds live in text columns but
     * are read back as ints and turned into strings again.
     */
    private HistoryItem convertToHistoryItem(Cursor cursor) {
        HistoryItem item = new HistoryItem();
        item.videoId = getString(cursor, HistoryTable.VID);
        item.uid = getString(cursor, HistoryTable.ACCOUNT);
        item.androidUrl = getString(cursor, HistoryTable.SCHEME);
        item.imgUrl = getString(cursor, HistoryTable.IMAGE_URL);
        item.name = getString(cursor, HistoryTable.TITLE);
        item.playUrl = getString(cursor, HistoryTable.PLAY_URL);
        item.site = getString(cursor, HistoryTable.SITE);
        item.siteName = getString(cursor, HistoryTable.SITE_NAME);
        item.siteLogo = getString(cursor, HistoryTable.SITE_LOGO);
        item.point = getInt(cursor, HistoryTable.POINT, 0) + "";
        item.seconds = getInt(cursor, HistoryTable.SECONDS, -1) + "";
        item.publishTime = DateUtil.longToDate(getLong(cursor, HistoryTable.TIME_STAMP));
        item.showId = getString(cursor, HistoryTable.SHOW_ID);
        item.accountType = getString(cursor, HistoryTable.ACCOUNT_TYPE);
        item.videoUniqueKey = getString(cursor, HistoryTable.VIDEO_UNIQUEKEY);
        item.id = getString(cursor, HistoryTable.DELETE_ID);
        item.showVideoType = getString(cursor, HistoryTable.SHOW_VIDEO_TYPE);
        item.category = getString(cursor, HistoryTable.CATEGORY);
        item.videoKey = getString(cursor, HistoryTable.VIDEO_KEY);
        item.status = getInt(cursor, HistoryTable.STATUS, 0);
        item.pageType = getString(cursor, HistoryTable.PAGE_TYPE, "0");
        item.pageUrl = getString(cursor, HistoryTable.PAGE_URL);
        item.extra = getString(cursor, HistoryTable.RESERVE);
        JSONObject reserve = null;
        try {
            reserve = new JSONObject(item.extra);
        } catch (Exception e) {
            // reserve 为空或不是合法的 JSON 时保持 null
        }
        // lang and realVid come from keys inside the reserve JSON rather than from their own
        // columns; lang is given 0 as its default.
        item.lang = HistoryUtils.getExtraByKey(HistoryTable.ReserveKey.LANG_INT, reserve, 0);
        item.realVid = HistoryUtils.getExtraByKey(HistoryTable.ReserveKey.REAL_VID, reserve);
        return item;
    }

    /**
     * Walks every row of the cursor and deletes the image_url files that are absolute local paths
     * (starting with "/"); other values are left alone. Failed File.delete calls are ignored. The
     * cursor is closed here, so callers must not reuse it.
     */
    private void deletePiacture(Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String imgUrl = getString(cursor, HistoryTable.IMAGE_URL);
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("/")) {
                        File file = new File(imgUrl);
                        file.delete();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Builds the full row for an insert. An empty imgUrl is replaced by
     * HistoryUtils.generatePicturePath(item), and deletePiacture later removes that path if it is
     * absolute. publishTime becomes the long in time_stamp, the column every ordering uses.
     * reserve is omitted when getExtra returns empty, so the column stays NULL.
     */
    private ContentValues getValues(HistoryItem item) {
        String imgUrl = item.imgUrl;
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = HistoryUtils.generatePicturePath(item);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(HistoryTable.VID, item.videoId);
        contentValues.put(HistoryTable.ACCOUNT, item.uid);
        contentValues.put(HistoryTable.IMAGE_URL, imgUrl);
        contentValues.put(HistoryTable.PLAY_URL, item.playUrl);
        contentValues.put(HistoryTable.SCHEME, item.androidUrl);
        contentValues.put(HistoryTable.TITLE, item.name);
        contentValues.put(HistoryTable.SITE, item.site);
        contentValues.put(HistoryTable.SITE_NAME, item.siteName);
        contentValues.put(HistoryTable.SITE_LOGO, item.siteLogo);
        contentValues.put(HistoryTable.POINT, item.point);
        contentValues.put(HistoryTable.SECONDS, item.seconds);
        contentValues.put(HistoryTable.TIME_STAMP,
                DateUtil.stringTimeToLong(item.publishTime));
        contentValues.put(HistoryTable.SHOW_ID, item.showId);
        contentValues.put(HistoryTable.ACCOUNT_TYPE, item.accountType);
        contentValues.put(HistoryTable.VIDEO_UNIQUEKEY, item.videoUniqueKey);
        contentValues.put(HistoryTable.DELETE_ID, item.id);
        contentValues.put(HistoryTable.SHOW_VIDEO_TYPE, item.showVideoType);
        contentValues.put(HistoryTable.CATEGORY, item.category);
        contentValues.put(HistoryTable.VIDEO_KEY, item.videoKey);
        contentValues.put(HistoryTable.STATUS, item.status);
        contentValues.put(HistoryTable.PAGE_TYPE, item.pageType);
        contentValues.put(HistoryTable.PAGE_URL, item.pageUrl);
        String historyExtra = HistoryUtils.getExtra(item);
        if (!TextUtils.isEmpty(historyExtra)) {
            contentValues.put(HistoryTable.RESERVE, historyExtra);
        }
        return contentValues;
    }

    /**
     * Builds a partial update: image_url and delete_id only when non-empty, and the other columns
     * only when publishTime is not the "-1" marker. Example: an item with publishTime "-1", an id
     * and an empty imgUrl updates delete_id alone. The stored title is kept unless a non-empty
     * name is given. Unlike getValues, this never writes video_uniquekey, show_video_type,
     * page_type or page_url.
     */
    private ContentValues getUpdateValue(HistoryItem item) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.imgUrl)) {
            values.put(HistoryTable.IMAGE_URL, item.imgUrl);
        }
        if (!TextUtils.isEmpty(item.id)) {
            values.put(HistoryTable.DELETE_ID, item.id);
        }
        if (!"-1".equals(item.publishTime)) {
            values.put(HistoryTable.TIME_STAMP,
                    DateUtil.stringTimeToLong(item.publishTime));
            values.put(HistoryTable.POINT, item.point);
            values.put(HistoryTable.VID, item.videoId);
            values.put(HistoryTable.PLAY_URL, item.playUrl);
            values.put(HistoryTable.SCHEME, item.androidUrl);
            if (!TextUtils.isEmpty(item.name)) {
                values.put(HistoryTable.TITLE, item.name);
            }
            values.put(HistoryTable.SITE, item.site);
            values.put(HistoryTable.SITE_NAME, item.siteName);
            values.put(HistoryTable.SITE_LOGO, item.siteLogo);
            values.put(HistoryTable.SECONDS, item.seconds);
            values.put(HistoryTable.SHOW_ID, item.showId);
            values.put(HistoryTable.ACCOUNT_TYPE, item.accountType);
            values.put(HistoryTable.CATEGORY, item.category);
            values.put(HistoryTable.VIDEO_KEY, item.videoKey);
            values.put(HistoryTable.STATUS, item.status);
            String historyExtra = HistoryUtils.getExtra(item);
            if (!TextUtils.isEmpty(historyExtra)) {
                values.put(HistoryTable.RESERVE, historyExtra);
            }
        }
        return values;
    }

    /**
     * The two required fields make up the table's (video_key, account) primary key; update,
     * updateStatus and insert check this first.
     */
    private boolean isValidHistroy(HistoryItem item) {
        return item != null && !TextUtils.isEmpty(item.videoKey) && !TextUtils.isEmpty(item.uid);
    }

}
