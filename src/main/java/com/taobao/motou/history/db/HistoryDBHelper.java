/*
 * Opens history.db at schema version 2 and defines the history table, which holds one row per
 * (video_key, account) pair. Fresh databases get the full schema from onCreate. Databases created
 * at version 1 gain the page_url and page_type columns in onUpgrade, and rows written before that
 * read those columns as NULL.
 */
package com.taobao.motou.history.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade acts only when the stored version is 1, so moving a version-2 database to a higher
     * number gets no schema change from it.
     */
    private static final int DB_VERSION = 2;
    private static final String DB_NAME = "history.db";

    public HistoryDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate只会在建库和表时用到
        db.execSQL("create table if not exists " + HistoryTable.TABLE_NAME + "(" + 
            HistoryTable.VID + " text," + 
            HistoryTable.TITLE + " text," + 
            HistoryTable.IMAGE_URL + " text," + 
            HistoryTable.ACCOUNT + " text," + 
            HistoryTable.PLAY_URL + " text," + 
            HistoryTable.POINT + " text," + 
            HistoryTable.SECONDS + " text," +
            HistoryTable.SCHEME + " text," + 
            HistoryTable.SITE + " text," + 
            HistoryTable.SITE_NAME + " text," + 
            HistoryTable.SITE_LOGO + " text," +
            HistoryTable.TIME_STAMP + " integer," + 
            HistoryTable.SHOW_ID + " text," + 
            HistoryTable.ACCOUNT_TYPE + " text," + 
            HistoryTable.VIDEO_UNIQUEKEY + " text," + 
            HistoryTable.SHOW_VIDEO_TYPE + " text," +
            HistoryTable.CATEGORY + " text," +
            HistoryTable.VIDEO_KEY + " text," +
            HistoryTable.STATUS + " integer," +
            HistoryTable.DELETE_ID + " text," +
            HistoryTable.RESERVE + " text," +
            HistoryTable.PAGE_TYPE + " text ," +
            HistoryTable.PAGE_URL + " text ," +
            " PRIMARY KEY(" +
            HistoryTable.VIDEO_KEY + "," +
            HistoryTable.ACCOUNT + ")" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade在升级数据库版本时会用到
        if (oldVersion == 1) {
            try {
                // Both columns are added in one transaction, so a version-1 database never ends up
                // with only one of them.
                db.beginTransaction();
                db.execSQL("alter table " + HistoryTable.TABLE_NAME + " add column "
                        + HistoryTable.PAGE_URL + " text ");
                db.execSQL("alter table " + HistoryTable.TABLE_NAME + " add column "
                        + HistoryTable.PAGE_TYPE + " text ");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
