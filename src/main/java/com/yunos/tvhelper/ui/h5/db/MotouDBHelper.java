/*
 * Opens the motoucommon.db SQLite database at version 1 with the application context and creates
 * the browser_history table when the database is first created.
 */
package com.yunos.tvhelper.ui.h5.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yunos.lego.LegoApp;

public class MotouDBHelper extends SQLiteOpenHelper {

    /**
     * Built when the class loads. It uses the application context so the helper does not hold onto
     * an activity.
     */
    public static MotouDBHelper sInstance = new MotouDBHelper(LegoApp.ctx().getApplicationContext());
    private static final String DB_NAME = "motoucommon.db";
    private static final int DB_VERSION = 1;

    public static MotouDBHelper getInstance() {
        return sInstance;
    }

    public MotouDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key on (url, time) allows the same URL to appear many times at different
        // times.
        db.execSQL("create table if not exists browser_history(url text,title text,favicon text,extra text,time integer, PRIMARY KEY(url,time))");
    }

    /**
     * Does nothing, which is sufficient while DB_VERSION stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
