/*
 * Reads and writes browsing-history rows in the browser_history table of the shared MotouDBHelper
 * database through a single writable handle opened in the constructor. A row is identified by its
 * url and time together. Batch delete wraps the per-item deletes in one transaction, so one failed
 * item rolls back the whole batch. query returns the newest rows first.
 */
package com.yunos.tvhelper.ui.h5.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taobao.motou.share.util.ListUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.h5.history.History;

import java.util.ArrayList;
import java.util.List;

public class BrowserHistoryDBDao {

    private final String TAG = "BrowserHistoryDBDao";
    private MotouDBHelper mHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Created eagerly, so loading the class opens the database.
     */
    private static BrowserHistoryDBDao sInstance = new BrowserHistoryDBDao();

    public static BrowserHistoryDBDao getInstance() {
        return sInstance;
    }

    public BrowserHistoryDBDao() {
        mHelper = MotouDBHelper.getInstance();
        // The first call to getWritableDatabase can create the file and run
        // MotouDBHelper.onCreate.
        mDatabase = mHelper.getWritableDatabase();
    }

    public boolean insert(History item) {
        ContentValues values = getValues(item);
        // SQLiteDatabase.insert returns -1 on error, for example when a row with the same url and
        // time already exists under the primary key.
        long insertCode = mDatabase.insert("browser_history", null, values);
        return insertCode < 0 ? false : true;
    }

    private ContentValues getValues(History item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        values.put("favicon", item.getFavicon());
        values.put("time", item.getTime());
        values.put("extra", item.getExtra());
        return values;
    }

    /**
     * A null or empty list counts as success, and null entries are skipped. It stops at the first
     * item that deletes no row. Without setTransactionSuccessful, endTransaction rolls back the
     * deletes already made. Example: for [a,b,c] where b matches nothing, a's delete is undone and
     * the method returns false.
     */
    public boolean delete(List<History> list) {
        if (ListUtil.isEmpty(list)) {
            LogEx.w(TAG, "item is empty!");
            return true;
        }
        boolean flag = true;
        try {
            mDatabase.beginTransaction();
            for (History item : list) {
                if (item == null) continue;
                boolean itemDeleteResult = delete(item);
                if (!itemDeleteResult) {
                    flag = false;
                    break;
                }
                LogEx.i(TAG, "delete item success:" + itemDeleteResult + "--" + item);
            }
            if (flag) {
                mDatabase.setTransactionSuccessful();
            }
        } finally {
            mDatabase.endTransaction();
        }
        return flag;
    }

    /**
     * Both url and time must match. The time is bound as a string, and success means at least one
     * row was deleted.
     */
    public boolean delete(History item) {
        if (item == null) return false;
        String[] args = {
                item.getUrl(),
                String.valueOf(item.getTime())
        };
        int deleteCode = mDatabase.delete("browser_history", "url=? and time=?", args);
        return deleteCode > 0 ? true : false;
    }

    /**
     * Returns at most num rows, newest first by time. If an exception occurs, it is logged and the
     * rows read so far are returned.
     */
    public List<History> query(int num) {
        List<History> list = new ArrayList<>();
        Cursor c = null;
        try {
            String selectSQL = String.format("select * from browser_history order by time desc  limit %d", num);
            c = mDatabase.rawQuery(selectSQL, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        History item = convertToHistoryItem(c);
                        list.add(item);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            LogEx.e(TAG, ex);
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * Missing columns fall back to "" for text and Long.MIN_VALUE for time.
     */
    private History convertToHistoryItem(Cursor cursor) {
        History item = new History();
        item.setUrl(getString(cursor, "url"));
        item.setTitle(getString(cursor, "title"));
        item.setFavicon(getString(cursor, "favicon"));
        item.setTime(getLong(cursor, "time"));
        item.setExtra(getString(cursor, "extra"));
        return item;
    }

    private String getString(Cursor cursor, String columnName) {
        return getString(cursor, columnName, "");
    }

    private String getString(Cursor cursor, String columnName, String defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        // getColumnIndex gives -1 for an unknown column, so the default is used.
        return index >= 0 ? cursor.getString(index) : defaultValue;
    }

    private int getInt(Cursor cursor, String columnName, int defaultValue) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 ? cursor.getInt(index) : defaultValue;
    }

    private long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 ? cursor.getLong(index) : Long.MIN_VALUE;
    }

    /**
     * Errors on close are logged and not thrown, so the caller's finally block always completes.
     */
    private void close(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            LogEx.w(TAG, ex);
        }
    }

}
